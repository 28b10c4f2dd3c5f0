package com.vallenix.android.uni.logic;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.vallenix.android.uni.storage.table.Place;
import com.vallenix.truman.datasource.DbHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Provinces, cities and counties from the place table that CityListParser fills. A city's code
 * lies within the 10000 codes of its province, a county's within the 100 codes of its city. The
 * lists are in code order; a failed query gives null.
 */
public class CityLogic extends BaseLogic {

	private static final String COLUMN_ID = "id";

	private static volatile CityLogic instance;

	private CityLogic() {
	}

	public static CityLogic getInstance() {
		if (instance == null) {
			synchronized (CityLogic.class) {
				if (instance == null) {
					instance = new CityLogic();
				}
			}
		}
		return instance;
	}

	public List<Place> getProvinces() {
		try {
			return getDao().queryBuilder().orderBy(COLUMN_ID, true).where()
					.eq(Place.COLUMN_TYPE, Place.TYPE_PROVINCE).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Place getProvince(String name) {
		return getPlace(Place.TYPE_PROVINCE, name);
	}

	public List<Place> getCities(Integer provinceId) {
		return getPlacesUnder(Place.TYPE_CITY, provinceId, 10000);
	}

	public Place getCity(String name) {
		return getPlace(Place.TYPE_CITY, name);
	}

	public List<Place> getCountries(Integer cityId) {
		return getPlacesUnder(Place.TYPE_COUNTY, cityId, 100);
	}

	private List<Place> getPlacesUnder(int type, Integer parentId, int range) {
		try {
			return getDao().queryBuilder().orderBy(COLUMN_ID, true).where()
					.eq(Place.COLUMN_TYPE, type).and()
					.between(COLUMN_ID, parentId, parentId + range - 1).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Place getPlace(int type, String name) {
		try {
			return getDao().queryBuilder().where().eq(Place.COLUMN_TYPE, type).and()
					.eq(Place.COLUMN_NAME, name).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	private RuntimeExceptionDao<Place, Integer> getDao() {
		return DbHelper.createDao(Place.class);
	}
}
