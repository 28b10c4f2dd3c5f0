package com.vallenix.android.uni.logic;

import com.vallenix.android.common.logic.FbCacheLogic;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.data.CacheVersion;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.DbStore;
import com.vallenix.android.uni.datasource.KVStore;
import com.vallenix.android.uni.datasource.MemStore;
import com.vallenix.android.uni.util.CacheUtils;

import java.util.List;

/**
 * Keeps the cached data in step with the server. Data cached under cache versions goes stale by
 * itself once a newer version is saved here; the rest is dropped when the version behind it moves
 * or when the user's quiz or records change.
 */
public class CacheLogic extends FbCacheLogic {

	private static volatile CacheLogic instance;

	private CacheLogic() {
	}

	public static CacheLogic getInstance() {
		if (instance == null) {
			synchronized (CacheLogic.class) {
				if (instance == null) {
					instance = new CacheLogic();
				}
			}
		}
		return instance;
	}

	/**
	 * Holds the versions in memory and, for a logged-in user, in the cache version table.
	 */
	public void saveCacheVersion(int courseId, CacheVersion cacheVersion) {
		getMemStore().setCacheVersion(courseId, cacheVersion);
		Integer userId = getMemStore().getLoginUserId();
		if (userId != null) {
			getDbStore().getCacheVersionTable().setCacheVersion(userId, courseId, cacheVersion);
		}
	}

	/**
	 * Takes the course set's versions from the server. A moved switch version tells the screens
	 * to re-read the switches.
	 */
	public void checkCourseSetCache(CacheVersion cacheVersion) {
		CacheVersion local = getMemStore().getCacheVersion(CacheUtils.COURSE_SET_CACHE_ID);
		if (!cacheVersion.equals(local)) {
			saveCacheVersion(CacheUtils.COURSE_SET_CACHE_ID, cacheVersion);
			if (cacheVersion.getSwitchVersion() != local.getSwitchVersion()) {
				((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("update.switch");
			}
		}
	}

	/**
	 * Takes each course's versions from the server. A moved note version drops the notes held in
	 * memory.
	 */
	public void checkCourseCache(List<CacheVersion> cacheVersions) {
		for (CacheVersion cacheVersion : cacheVersions) {
			CacheVersion local = getMemStore().getCacheVersion(cacheVersion.getCourseId());
			if (!cacheVersion.equals(local)) {
				saveCacheVersion(cacheVersion.getCourseId(), cacheVersion);
				if (cacheVersion.getNoteVersion() != local.getNoteVersion()) {
					getMemStore().clearNoteCache();
				}
			}
		}
	}

	/**
	 * The user's quiz changed: what was cached for the user was built for the old quiz, and the
	 * course list held in memory was the old quiz's.
	 */
	public void onQuizUpdate(int userId) {
		getDatasource().clearUserCache();
		CourseLogic.getInstance().clearQuizCourseLocalCache();
	}

	public void onQuizUpdateInProfile() {
		onQuizUpdate(UserLogic.getInstance().getUserIdNotException());
	}

	/**
	 * The user's exercise records were cleared on the server, so their local copies go too.
	 */
	public void onUserClearData() {
		getDbStore().getExerciseTable().clear();
		getDbStore().getExerciseReportTable().clear();
		getDbStore().getExerciseLocalDataTable().clear();
		getDbStore().getHighlightAreasTable().clear();
		getDatasource().clearUserCache();
	}

	/**
	 * Keeps the count of unread messages and tells the screens when it changed.
	 */
	public void updateUnreadMessageCount(Integer count) {
		if (count == null) {
			return;
		}
		if (count != KVStore.getInstance().getInt(CommonLogic.KEY_UNREAD_MESSAGE_COUNT)) {
			KVStore.getInstance().set(CommonLogic.KEY_UNREAD_MESSAGE_COUNT, count);
			((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("update.unread.message.count");
		}
	}

	@Override
	protected DataSource getDatasource() {
		return DataSource.getInstance();
	}

	@Override
	protected MemStore getMemStore() {
		return getDatasource().getMemStore();
	}

	@Override
	protected DbStore getDbStore() {
		return getDatasource().getDbStore();
	}
}
