/*
 * Loads the bundled city.txt asset on its own thread, turning each comma-separated line of code
 * and name into a Place typed as province, city or county by its code. Places are written to the
 * database in chunks of 1000, each chunk inside one batch task. Only after the final chunk is
 * written is the city-initialised preference flag set, so an IOException (which is only printed)
 * leaves the flag unset.
 */
package com.vallenix.android.uni.synchronize;

import android.content.Context;

import com.vallenix.android.common.util.IOUtils;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.storage.table.Place;
import com.vallenix.truman.datasource.DbHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class CityListParser extends Thread {
    private Context context;

    public CityListParser(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        parseCities();
    }

    private void parseCities() {
        InputStream is = null;
        try {
            ArrayList<Place> cacheData = new ArrayList<Place>();

            is = context.getAssets().open("city.txt");
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                // Column 0 must parse as an integer and column 1 is the name; extra columns are
                // ignored, and a line with no comma or a non-numeric code throws a runtime
                // exception that the IOException handler does not catch.
                String[] cols = line.split(",");
                Integer code = Integer.valueOf(cols[0]);
                Place place = new Place(code, cols[1]);
                if (Place.isProvince(code)) {
                    place.setType(Place.TYPE_PROVINCE);
                } else if (Place.isCity(code)) {
                    place.setType(Place.TYPE_CITY);
                } else {
                    place.setType(Place.TYPE_COUNTY);
                }
                cacheData.add(place);
                // Flushing at 1000 and clearing afterwards keeps at most 1000 places in memory and
                // writes each place once; for example, 2345 lines give two full batches here and
                // 345 at the end.
                if (cacheData.size() == 1000) {
                    dumpPlaces(cacheData);
                    cacheData.clear();
                }
            }
            // Writes the remainder, which may be empty; dumpPlaces ignores an empty list.
            dumpPlaces(cacheData);
            PrefStore.getInstance().setCityInited();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    private void dumpPlaces(final ArrayList<Place> places) {
        if (places == null || places.size() == 0) {
            return;
        }
        final RuntimeExceptionDao<Place, Integer> dao = DbHelper.createDao(Place.class);
        // createOrUpdate updates a row whose id already exists, so parsing the file again does not
        // duplicate places.
        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Place place : places) {
                    dao.createOrUpdate(place);
                }
                return null;
            }
        });
    }
}
