/*
 * Downloads material files for episodes on one background thread and reports each one through
 * local broadcasts. download skips a material that is already in the downloader map or already on
 * disk. Otherwise it broadcasts an add, records an HttpDownloader under the material id and queues
 * it. The queued task broadcasts success or failure and then removes the entry, and stopDownload
 * and stopAllDownload stop downloads through that same map. Files live at <store
 * dir>/materials/<episodeId>/<materialId>, and scan adds up the file sizes in each episode folder.
 */
package com.vallenix.truman.logic.download.material;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.logic.download.episode.HttpDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MaterialManager {
	private static volatile MaterialManager instance;
	private static final String LOG_TAG = MaterialManager.class.getName();
	/**
	 * A single thread means queued downloads run one at a time, in the order download was called.
	 */
	private ExecutorService executors = Executors.newFixedThreadPool(1);
	/**
	 * Holds only materials that are queued or running, keyed by material id; the task's finally
	 * block removes each entry.
	 */
	private ConcurrentHashMap<String, HttpDownloader> downloaders = new ConcurrentHashMap<String, HttpDownloader>();

	private MaterialManager() {
	}

	public static MaterialManager getInstance() {
		if (instance == null) {
			synchronized (MaterialManager.class) {
				if (instance == null) {
					instance = new MaterialManager();
				}
			}
		}

		return instance;
	}

	public void download(final int episodeId, final String materialId)
			throws NoSdcardException {
		// A second call for an id that is still queued or running, or whose file already exists,
		// returns without doing anything or sending a broadcast.
		if (!downloaders.containsKey(materialId) && !isExists(episodeId, materialId)) {
			notifyAdd(materialId);

			String destPath = getMaterialPath(episodeId, materialId);
			final HttpDownloader downloader = new HttpDownloader(
					TrumanUrl.materialUrl(materialId), destPath, true, null);

			downloaders.put(materialId, downloader);

			executors.execute(new Runnable() {
				@Override
				public void run() {
					try {
						int ret = downloader.download();
						// A return of 1 broadcasts success, 2 sends nothing, and any other value
						// or a thrown exception broadcasts failure.
						if (ret == 1) {
							notifySucc(materialId);
						} else if (ret != 2) {
							notifyFail(materialId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						notifyFail(materialId);
					} finally {
						// Removing the entry in finally lets the same material be requested again
						// later, for example after a failure.
						downloaders.remove(materialId);
					}
				}
			});
		}
	}

	public void stopDownload(String materialId) {
		try {
			HttpDownloader d = downloaders.get(materialId);
			if (d != null) {
				d.stop();
			}
		} catch (Exception e) {
			L.e(LOG_TAG, e.getMessage());
		}
	}

	public void stopAllDownload() {
		// This is the live key set of a ConcurrentHashMap, so tasks can remove entries during the
		// loop without a ConcurrentModificationException.
		Set<String> keys = downloaders.keySet();
		for (String k : keys) {
			stopDownload(k);
		}
	}

	public boolean isExists(int episodeId, String materialId) {
		boolean exists = false;
		try {
			// With no SD card this returns false instead of throwing.
			String path = getMaterialPath(episodeId, materialId);			
			File file = new File(path);
			exists = file.exists() ? true : false;
		} catch (NoSdcardException e) {
			e.printStackTrace();
			exists = false;
		}

		return exists;
	}

	public String getMaterialPath(int episodeId, String materialId)
			throws NoSdcardException {
		// For example, episode 12 and material "m1" give "<store dir>/materials/12/m1".
		return String.format("%s/%d/%s", getMaterialDir(), episodeId, materialId);
	}
	
	public String getEpisodePath(int episodeId) throws NoSdcardException {
		return String.format("%s/%d", getMaterialDir(), episodeId);
	}

	/**
	 * Returns a map from episode id to the summed length of the files in that episode's folder.
	 * Folders that are empty or cannot be listed are left out, and with no SD card the map is
	 * empty.
	 */
	public HashMap<Integer, Integer> scan() {
		HashMap<Integer, Integer> materials = new HashMap<Integer, Integer>();
		try {
			String materialDirPath = getMaterialDir();

			File materialDir = new File(materialDirPath);

			if (materialDir.exists()) {
				File[] episodeArr = materialDir.listFiles();
				for (File episodeDir : episodeArr) {
					File[] materialList = episodeDir.listFiles();
					if (materialList == null
							|| materialList.length == 0) {
						continue;
					}

					int size = 0;
					for (File f : materialList) {
						size += f.length();
					}
					
					// The folder name is read as the episode id, which matches the layout
					// getMaterialPath builds.
					int episodeId = Integer.valueOf(episodeDir.getName());
					materials.put(episodeId, size);
				}
			}
		} catch (NoSdcardException e) {
			e.printStackTrace();
		}

		return materials;
	}

	private String getMaterialDir() throws NoSdcardException {
		if (!DeviceConfig.getInstance().hasSdCard()) {
			throw new NoSdcardException();
		}

		return String.format("%s/materials", DeviceConfig.getInstance()
				.getStoreDir());
	}

	private void notifyAdd(String materialId) {
		sendBroadcast(materialId,
				"action.download.material.add");
	}

	private void notifyFail(String materialId) {
		sendBroadcast(materialId,
				"action.download.material.fail");
	}

	private void notifySucc(String materialId) {
		sendBroadcast(materialId,
				"action.download.material.succ");
	}

	/**
	 * Every broadcast carries the material id under "key.episode.material". It is sent through
	 * LocalBroadcastManager, so only receivers inside this process get it.
	 */
	private void sendBroadcast(String materialId, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("key.episode.material",
				materialId);
		LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(UniApplication.getInstance().getBaseContext());
		manager.sendBroadcast(intent);
	}
}
