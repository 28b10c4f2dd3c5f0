/*
 * Loads the lines of a raw text resource once, trimmed, when the singleton is first created, then
 * hands out random indexes into that list and lines by index. getRandomSoupId returns -1 when
 * nothing was loaded, and getSoup returns null for that index and for any other index outside the
 * list.
 */
package com.vallenix.android.uni.alarm;

import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AlarmSoupLoader {
	private static volatile AlarmSoupLoader instance;
	private static List<String> soups;
	private static Random random;

	public static AlarmSoupLoader getInstance() {
		if (instance == null) {
			synchronized (AlarmSoupLoader.class) {
				if (instance == null) {
					instance = new AlarmSoupLoader();
					// Loading runs inside the lock, so it happens once and finishes before the
					// instance is returned to callers.
					loadSoupFromRaw();
				}
			}
		}
		return instance;
	}

	/**
	 * On a read error the failure is logged and the lines read so far are kept; the reader is
	 * closed either way.
	 */
	private static void loadSoupFromRaw() {
		random = new Random();
		soups = new ArrayList<String>();
		InputStream inputStream = UniApplication.getInstance().getResources()
				.openRawResource(R.raw.soup);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		String buffer;
		try {
			while ((buffer = reader.readLine()) != null) {
				soups.add(buffer.trim());
			}
		} catch (IOException e) {
			L.e(AlarmSoupLoader.class, "load soup failed");
		} finally {
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
	}

	public int getRandomSoupId() {
		return CollectionUtils.isEmpty(soups) ? -1 : random.nextInt(soups
				.size());
	}

	public String getSoup(int id) {
		if (id < 0 || CollectionUtils.isEmpty(soups) || id >= soups.size()) {
			return null;
		}
		return soups.get(id);
	}
}
