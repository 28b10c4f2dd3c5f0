/*
 * Keeps in-process caches of the logged-in user, per-course cache versions, and small lookups
 * keyed by course and question or keypoint. The user and user info are read lazily from PrefStore
 * and held in fields. Cache versions are loaded from the database for the current user on first
 * access and held in a concurrent map. Question metadata, collects, notes, keypoint details and
 * miscellaneous flags each live in a MemCache keyed by genKey or a fixed string. clearMemCache
 * empties all of these except the question-metadata cache.
 */
package com.vallenix.android.uni.datasource;

import com.vallenix.android.common.dataSource.FbMemStore;
import com.vallenix.android.uni.data.CacheVersion;
import com.vallenix.android.uni.data.Collect;
import com.vallenix.android.uni.data.KeypointDetail;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.pay.Product;
import com.vallenix.android.uni.data.question.note.Note;
import com.vallenix.android.uni.data.question.solution.QuestionMeta;
import com.vallenix.android.uni.logic.CacheLogic;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Title: MemStore
 * @Description: 内存缓存
 */
public class MemStore extends FbMemStore {

    public static final String KEY_MKDS_CHECK = "mkds.check";
    private static final String KEY_QUESTION_META = "question.meta";
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_BANNER_CLOSE = "banner.close";
    /**
     * Equals 240000. It is passed as the keep duration for notes, keypoint details and products,
     * while the other entries are added with -1L.
     */
    private static final long DURATION_CACHE_KEEP_DEFAULT = 4 * 60 * 1000;

    private static volatile MemStore me;

    /**
     * Filled lazily from PrefStore. Setting it to null makes the next getLoginUser read
     * preferences again.
     */
    private User loginUser;

    private UserInfo loginUserInfo;

    /**
     * Maps course id to its version. It stays null until first use and is then built by
     * initCacheVersion.
     */
    private Map<Integer, CacheVersion> cacheVersionCache;

    private final MemCache<String, QuestionMeta> questionMetaCache = new MemCache<String, QuestionMeta>(KEY_QUESTION_META) {
        @Override
        protected Type mapType() {
            return new TypeToken<HashMap<String, CacheItem<QuestionMeta>>>(){}.getType();
        }
    };

    private final MemCache<String, Collect> collectCache = new MemCache<String, Collect>() {
        @Override
        protected Type mapType() {
            return new TypeToken<HashMap<String, CacheItem<Boolean>>>(){}.getType();
        }
    };

    private final MemCache<String, Note> noteCache = new MemCache<String, Note>() {
        @Override
        protected Type mapType() {
            return new TypeToken<HashMap<String, CacheItem<Note>>>(){}.getType();
        }
    };

    private final MemCache<String, KeypointDetail> keypointDetailCache = new MemCache<String, KeypointDetail>() {
        @Override
        protected Type mapType() {
            return new TypeToken<HashMap<String, CacheItem<KeypointDetail>>>(){}.getType();
        }
    };

    /**
     * Holds values of mixed types under string keys, such as the product list and boolean flags.
     */
    @SuppressWarnings("rawtypes")
    private final MemCache<String, Object> commonCache = new MemCache();


    private MemStore() {
    }

    static MemStore getInstance() {
        if (me == null) {
            synchronized (MemStore.class) {
                if (me == null) {
                    me = new MemStore();
                }
            }
        }
        return me;
    }

    /**
     * A null result from preferences is not remembered, so every call retries the read until a
     * user is stored.
     */
    public User getLoginUser() {
        if (loginUser == null) {
            loginUser = getPrefStore().getLoginUser();
        }
        return loginUser;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Never returns null. When nothing is stored it returns a new empty UserInfo, which is not
     * kept in the field.
     */
    public UserInfo getLoginUserInfo() {
        if (loginUserInfo == null) {
            loginUserInfo = getPrefStore().getLoginUserInfo();
        }
        return loginUserInfo == null ? new UserInfo() : loginUserInfo;
    }

    public void setLoginUserInfo(UserInfo loginUserInfo) {
        this.loginUserInfo = loginUserInfo;
    }

    public Integer getLoginUserId() {
        User user = getLoginUser();
        return user != null ? Integer.valueOf(user.getId()) : null;
    }

    /**
     * When the course has no entry, a fresh CacheVersion is handed to CacheLogic to save. The map
     * is then read again for the result instead of returning the new object directly.
     */
    public CacheVersion getCacheVersion(int courseId) {
        CacheVersion cacheVersion = getAllCacheVersions().get(courseId);
        if (cacheVersion == null) {
            CacheVersion newCacheVersion = new CacheVersion(courseId);
            CacheLogic.getInstance().saveCacheVersion(courseId, newCacheVersion);
        }
        return getAllCacheVersions().get(courseId);
    }

    @SuppressWarnings("unchecked")
    private Map<Integer,CacheVersion> getAllCacheVersions(){
        if(null == cacheVersionCache){
            initCacheVersion();
        }
        return cacheVersionCache;
    }

    @SuppressWarnings("unchecked")
    public void setCacheVersion(int courseId, CacheVersion cacheVersion) {

        if(null == cacheVersionCache){
            initCacheVersion();
        }
        getAllCacheVersions().put(courseId, cacheVersion);
    }

    /**
     * Replaces the map with an empty concurrent one, locking only around that assignment. With a
     * logged-in user it loads that user's saved versions keyed by course id. With no user it
     * instead clears both the new map and the whole version table.
     */
    private void initCacheVersion(){
        synchronized (CacheVersion.class) {
            cacheVersionCache = new ConcurrentHashMap<Integer, CacheVersion>();;
        }
        Integer userId = getLoginUserId();
        if(userId != null){
            List<CacheVersion> cacheVersions = DbStore.getInstance().getCacheVersionTable().getCacheVersion(userId);
            for(CacheVersion cacheVersion : cacheVersions){
                cacheVersionCache.put(cacheVersion.getCourseId(),cacheVersion);
            }
        }else{
            clearCacheVersionCache();
        }

    }

    /**
     * Clears the in-memory map when it exists and always empties the database table too.
     */
    public void clearCacheVersionCache() {
        if (cacheVersionCache != null) {
            cacheVersionCache.clear();
        }
        DbStore.getInstance().getCacheVersionTable().clear();
    }

    public MemCache<String, QuestionMeta> questionMetaCache() {
        return questionMetaCache;
    }

    public boolean saveQuestionMeta(int courseId, int questionId, QuestionMeta questionMeta) {
        String key = genKey(courseId, questionId);
        return questionMetaCache.add(key, questionMeta, -1L);
    }

    public QuestionMeta getQuestionMeta(int courseId, int questionId) {
        String key = genKey(courseId, questionId);
        CacheResult<QuestionMeta> cache = questionMetaCache.get(key);
        // A miss returns null rather than whatever data the cache result carries.
        return cache.hit ? cache.data : null;
    }

    public boolean saveCollect(int courseId, int questionId, Collect collect) {
        String key = genKey(courseId, questionId);
        return collectCache.add(key, collect, -1L);
    }

    /**
     * Builds one key per question id in input order, so the results line up with questionIds.
     */
    public List<CacheResult<Collect>> getCollectResult(int courseId, int[] questionIds) {
        String[] keys = new String[questionIds.length];
        for (int i = 0; i < questionIds.length; i++) {
            keys[i] = genKey(courseId, questionIds[i]);
        }
        return collectCache.get(keys);
    }

    public CacheResult<Collect> getCollectResult(int courseId, int questionId) {
        String key = genKey(courseId, questionId);
        return collectCache.get(key);
    }

    public void deleteNote(int courseId, int questionId) {
        String key = genKey(courseId, questionId);
        noteCache.delete(key);
    }

    public boolean saveNote(int courseId, Note note) {
        String key = genKey(courseId, note.getQuestionId());
        return noteCache.add(key, note, DURATION_CACHE_KEEP_DEFAULT);
    }

    public Note getNote(int courseId, int questionId) {
        String key = genKey(courseId, questionId);
        return noteCache.get(key).data;
    }

    public KeypointDetail getKeypointDetail(int courseId, int keypointId) {
        String key = genKey(courseId, keypointId);
        return keypointDetailCache.get(key).data;
    }

    public void saveKeypointDetail(int courseId, int keypointId, KeypointDetail keypointDetail) {
        String key = genKey(courseId, keypointId);
        keypointDetailCache.add(key, keypointDetail, DURATION_CACHE_KEEP_DEFAULT);
    }

    @SuppressWarnings("unchecked")
    public List<Product> getProducts() {
        return (List<Product>) commonCache.get(KEY_PRODUCTS).data;
    }

    public void saveProducts(List<Product> products) {
        commonCache.add(KEY_PRODUCTS, products, DURATION_CACHE_KEEP_DEFAULT);
    }

    /**
     * The stored value is read through its string form, so only a value whose text is "true" (in
     * any case) counts as closed. An absent entry gives false.
     */
    public boolean isBannerClose() {
        CacheResult<Object> result = commonCache.get(KEY_BANNER_CLOSE);
        if (result != null && result.data != null) {
            return Boolean.valueOf(result.data.toString());
        }
        return false;
    }

    public void setBannerClose() {
        commonCache.add(KEY_BANNER_CLOSE, true, -1L);
    }

    public boolean getCommonBool(String key) {
        CacheResult<Object> result = commonCache.get(key);
        if (result != null && result.data != null) {
            return Boolean.valueOf(result.data.toString());
        }
        return false;
    }

    public void setCommon(String key, boolean value) {
        commonCache.add(key, value, -1L);
    }

    public void clearNoteCache() {
        noteCache.clear();
    }

    /**
     * Clears the inherited caches and the collect, note, keypoint-detail and common caches. The
     * question-metadata cache is not cleared here.
     */
    @Override
    public void clearMemCache() {
        super.clearMemCache();
        collectCache.clear();
        noteCache.clear();
        keypointDetailCache.clear();
        commonCache.clear();
    }

    @Override
    protected PrefStore getPrefStore() {
        return (PrefStore) super.getPrefStore();
    }

    /**
     * Puts the second id first: course 5 with question 12 gives the key "12-5".
     */
    private static String genKey(int courseId, int key) {
        return key + "-" + courseId;
    }
}
