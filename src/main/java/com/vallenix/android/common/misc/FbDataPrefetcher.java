/*
 * Holds parallel arrays of ids and lazily filled data items plus an id-to-position map, and fills
 * empty slots near a requested index. prefetch and tryToGet never wait on the server: misses found
 * in the database are cached, and the rest get a timestamped sentry and go to getFromServerAsync.
 * onQuestionFetched clears sentries, caches results and writes them to the database. get blocks,
 * filling its window from the database and then synchronously from the server. One reentrant
 * read/write lock guards all state, and write-locked methods call read-locked helpers, which that
 * lock allows; taking the write lock while holding only the read lock would deadlock.
 */
package com.vallenix.android.common.misc;

import android.os.Bundle;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.json.IJsonable;
import com.vallenix.android.json.JsonMapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class FbDataPrefetcher<T extends IJsonable> {
	/**
	 * Half-width of the fetch window: index 5 among 100 ids scans positions 0 to 24, since the end
	 * is exclusive.
	 */
	protected static final int PREFETCH_STEP = 20;
	private static final String BUNDLE_DATAS = "DataPrefetcher.datas";
	private static final String BUNDLE_IDS = "DataPrefetcher.ids";
	/**
	 * Sentry lifetime in milliseconds: an id requested within the last 20000 ms is not selected
	 * again; after that it is eligible even if no reply came.
	 */
	private static final long NETWORK_TIMEOUT = 20000;
	/**
	 * prefetch does nothing when every slot within 3 of the index is loaded, e.g. positions 7 to
	 * 13 for index 10.
	 */
	private static final int PREFETCH_MARGIN = 3;

	private Map<Integer, Long> sentries = new HashMap<Integer, Long>();

	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock rLock = lock.readLock();
	private Lock wLock = lock.writeLock();

	/**
	 * datas[i] belongs to ids[i]; a null slot means not yet loaded. The constructor arrays must
	 * have equal length.
	 */
	private T[] datas;
	private int[] ids;
	private Map<Integer, Integer> id2pos;
	private int courseId;

	public FbDataPrefetcher(int courseId, int[] ids, T[] datas) {
		this.courseId = courseId;
		this.ids = ids;
		this.datas = datas;
		buildId2PosIndex();
	}

	private void buildId2PosIndex() {
		wLock.lock();
		try {
			// Duplicate ids keep their last position.
			id2pos = null;
			id2pos = new HashMap<Integer, Integer>();
			for (int i = 0; i < ids.length; i++) {
				id2pos.put(ids[i], i);
			}
		} finally {
			wLock.unlock();
		}
	}

	public void onSaveInstance(Bundle bundle) {
		rLock.lock();
		try {
			bundle.putString(BUNDLE_IDS, JsonMapper.writeValue(ids));
			bundle.putString(BUNDLE_DATAS, JsonMapper.writeValue(datas));
		} finally {
			rLock.unlock();
		}
	}

	public void onRestoreInstance(Bundle bundle, Class<T[]> clazz) {
		wLock.lock();
		try {
			if (bundle.containsKey(BUNDLE_IDS)) {
				// Each key is restored on its own, so a bundle must carry both to keep the arrays
				// parallel.
				ids = JsonMapper.readValue(bundle.getString(BUNDLE_IDS),
						int[].class);
				buildId2PosIndex();
			}
			if (bundle.containsKey(BUNDLE_DATAS)) {
				datas = JsonMapper.readValue(bundle.getString(BUNDLE_DATAS),
						clazz);
			}
		} finally {
			wLock.unlock();
		}
	}

	protected abstract T[] getFromDb(int courseId, int[] ids);

	protected abstract T[] getFromServer(int courseId, int[] ids)
			throws RequestAbortedException, ApiException;

	protected abstract void addToDb(int courseId, T[] datas);

	protected abstract void getFromServerAsync(int courseId, int[] ids);

	private int[] selectFetchId(int arrayIndex) {
		rLock.lock();
		try {
			List<Integer> list = new LinkedList<Integer>();
			int start = arrayIndex - PREFETCH_STEP;
			// Clamping, e.g. index 30 with 40 ids gives start 10 and end 40 instead of 50.
			if (start <= 0) {
				start = 0;
			}
			int end = arrayIndex + PREFETCH_STEP;
			if (end >= ids.length) {
				end = ids.length;
			}

			for (int i = start; i < end; i++) {
				// Loaded slots and ids with a live sentry are skipped.
				if (datas[i] == null && !isWatchedBySentry(ids[i])) {
					list.add(ids[i]);
				}
			}
			return CollectionUtils.toIntArray(list);
		} finally {
			rLock.unlock();
		}
	}

	private boolean isWatchedBySentry(int id) {
		rLock.lock();
		try {
			Long sentry = sentries.get(id);
			return (sentry != null && System.currentTimeMillis() - sentry < NETWORK_TIMEOUT);
		} finally {
			rLock.unlock();
		}
	}

	private void setSentry(int[] ids) {
		wLock.lock();
		try {
			for (int id : ids) {
				sentries.put(id, System.currentTimeMillis());
			}
		} finally {
			wLock.unlock();
		}
	}

	private void clearSentry(int[] ids) {
		wLock.lock();
		try {
			for (int id : ids) {
				sentries.remove(id);
			}
		} finally {
			wLock.unlock();
		}
	}

	private boolean isMarginEnough(int arrayIndex) {
		rLock.lock();
		try {
			int start = arrayIndex - PREFETCH_MARGIN;
			if (start <= 0) {
				start = 0;
			}
			int end = arrayIndex + PREFETCH_MARGIN;
			if (end >= ids.length) {
				// The end is inclusive here; with no ids it becomes -1, the loop never runs and
				// the margin counts as enough.
				end = ids.length - 1;
			}
			for (int i = start; i <= end; i++) {
				if (datas[i] == null) {
					return false;
				}
			}
			return true;
		} finally {
			rLock.unlock();
		}
	}

	/**
	 * 
	 * @param arrayIndex 根据array index预加载题目数据
	 */
	public final void prefetch(int arrayIndex) {
		wLock.lock();
		try {
			if (isMarginEnough(arrayIndex)) {
				return;
			}

			int[] selectedIds = selectFetchId(arrayIndex);
			if (CollectionUtils.isEmpty(selectedIds)) {
				return;
			}

			innerPrefetch(selectedIds);
		} finally {
			wLock.unlock();
		}
	}

	private void innerPrefetch(int[] selectedIds) {
		if (ArrayUtils.isEmpty(selectedIds)) {
			return;
		}

		T[] pods = getFromDb(courseId, selectedIds);
		//无法从数据库中加载的问题id.
		List<Integer> missedIdList = new LinkedList<Integer>();
		for (int i = 0; i < selectedIds.length; i++) {
			// getFromDb must return an array aligned with selectedIds, null for each id it lacks.
			if (pods[i] == null) {
				missedIdList.add(selectedIds[i]);
			}
		}

		//部分数据取到了.
		if (missedIdList.size() < selectedIds.length) {
			cacheData(selectedIds, pods);
		}

		if (missedIdList.size() > 0) {
			int[] missedIds = CollectionUtils.toIntArray(missedIdList);
			// Sentries go in before the async request so overlapping prefetches do not request the
			// same ids again.
			setSentry(missedIds);
			getFromServerAsync(courseId, missedIds);
		}
	}

	private void cacheData(int[] ids, T[] datas) {
		if (!CollectionUtils.isEmpty(ids) || !CollectionUtils.isEmpty(datas)) {
			if (ids.length != datas.length) {
				throw new IllegalArgumentException(
						"id and object array size doesn't match");
			}

			wLock.lock();
			try {
				for (int i = 0; i < ids.length; i++) {
					int knownId = ids[i];
					T knownPodObj = datas[i];
					if (knownPodObj != null) {
						// Every id must still be in the index; an id removed since the request
						// gives -1 and the array write throws.
						int pos = getIndexById(knownId);
						this.datas[pos] = knownPodObj;
					}
				}
			} finally {
				wLock.unlock();
			}
		}
	}

	public final int size() {
		rLock.lock();
		try {
			return ids.length;
		} finally {
			rLock.unlock();
		}
	}

	public void remove(int arrayIndex, Class<T> clazz) {
		wLock.lock();
		try {
			// Later positions shift down by one; the index is rebuilt, and sentries are keyed by
			// id so they stay valid.
			this.ids = CollectionUtils.remove(this.ids, arrayIndex, 1);
			this.datas = CollectionUtils.remove(this.datas, arrayIndex, 1,
					clazz);
			buildId2PosIndex();
		} finally {
			wLock.unlock();
		}
	}

	public int getId(int arrayIndex) {
		rLock.lock();
		try {
			if (arrayIndex < 0 || arrayIndex >= ids.length) {
				// An out-of-range index yields 0 rather than an exception.
				return 0;
			}
			return ids[arrayIndex];
		} finally {
			rLock.unlock();
		}
	}

	public int[] getAllId() {
		rLock.lock();
		try {
			int[] ret = new int[ids.length];
			// A copy is returned so callers cannot change the internal ids.
			System.arraycopy(ids, 0, ret, 0, ids.length);
			return ret;
		} finally {
			rLock.unlock();
		}

	}

	public int getIndexById(int id) {
		rLock.lock();
		try {
			Integer ret = id2pos.get(id);
			if (ret == null) {
				return -1;
			}
			return ret;
		} finally {
			rLock.unlock();
		}
	}

	/**
	 * 
	 * @param arrayIndex 根据arrayIndex获取题目数据对象
	 * @return 如果本地cache中没有arrayIndex对应的题目数据对象, 那么阻塞本线程, 从服务器获取这道题的
	 *         pod数据对象.
	 * @throws ApiException
	 */
	public T get(int arrayIndex) throws ApiException,
			RequestAbortedException {
		rLock.lock();
		try {
			// The read lock is released before the write lock is taken, since a read lock cannot
			// be upgraded.
			if (datas[arrayIndex] != null) {
				return datas[arrayIndex];
			}
		} finally {
			rLock.unlock();
		}

		wLock.lock();
		try {
			int[] selected = selectFetchId(arrayIndex);
			if (!CollectionUtils.isEmpty(selected)) {
				T[] fetched = getFromDb(courseId, selected);
				for (int i = 0; i < selected.length; i++) {
					int id = selected[i];
					T data = fetched[i];
					if (data != null) {
						int pos = getIndexById(id);
						datas[pos] = data;
					}
				}
			}

			// Recomputed after the database pass, so only ids still missing and without a live
			// sentry go to the server.
			selected = selectFetchId(arrayIndex);
			if (!CollectionUtils.isEmpty(selected)) {
				setSentry(selected);
				// If this throws, the sentries stay until the timeout and the exception reaches
				// the caller.
				T[] fetched = getFromServer(courseId, selected);
				onQuestionFetched(selected, fetched);
			}

			// Can still be null: if this index's id already had a live sentry it was never
			// selected, and get does not wait for it.
			return datas[arrayIndex];
		} finally {
			wLock.unlock();
		}
	}

	/**
	 * 非阻塞获取，无数据返回为null
	 * 
	 * @param arrayIndex
	 */
	public T tryToGet(int arrayIndex) {
		// Non-blocking only toward the server: prefetch takes the write lock and may read the
		// database on this thread.
		prefetch(arrayIndex);
		rLock.lock();
		try {
			if (datas[arrayIndex] == null) {
				return null;
			} else {
				return datas[arrayIndex];
			}
		} finally {
			rLock.unlock();
		}
	}

	protected void onQuestionFetched(int[] ids, T[] datas) {
		wLock.lock();
		try {
			clearSentry(ids);
			cacheData(ids, datas);
			addToDb(courseId, datas);
		} finally {
			wLock.unlock();
		}
	}
}
