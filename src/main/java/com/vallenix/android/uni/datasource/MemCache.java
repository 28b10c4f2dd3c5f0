package com.vallenix.android.uni.datasource;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.util.IOUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A key-value cache whose entries expire after the duration given when they are added. A cache
 * with a name is also kept in a file of that name, so it outlives the process; mapType() must then
 * give the exact type of its map for reading the file back.
 */
public class MemCache<K, V> {
    private final String name;
    private Map<String, CacheItem<V>> map;

    public MemCache() {
        this(null);
    }

    public MemCache(String name) {
        this.name = name;
    }

    /**
     * The type of the map held, HashMap<String, CacheItem<V>>, with V spelled out.
     */
    protected Type mapType() {
        return new TypeToken<HashMap<String, CacheItem<Object>>>(){}.getType();
    }

    /**
     * Keeps value under key for duration milliseconds, -1 for ever. A null value is kept too: a hit
     * with no data, such as a question known not to be collected.
     */
    public synchronized boolean add(String key, V value, long duration) {
        long expireTime = duration == -1 ? -1 : System.currentTimeMillis() + duration;
        getMap().put(key, new CacheItem<V>(value, expireTime));
        save();
        return true;
    }

    /**
     * Never null: a miss, or an expired entry, gives a result with hit false and data null.
     */
    public synchronized CacheResult<V> get(String key) {
        CacheItem<V> item = getMap().get(key);
        if (item == null) {
            return new CacheResult<V>(null, false);
        }
        if (item.isExpired(System.currentTimeMillis())) {
            getMap().remove(key);
            save();
            return new CacheResult<V>(null, false);
        }
        return new CacheResult<V>(item.data, true);
    }

    /**
     * One result per key, in the order of keys.
     */
    public synchronized List<CacheResult<V>> get(String[] keys) {
        List<CacheResult<V>> results = new ArrayList<CacheResult<V>>(keys.length);
        for (String key : keys) {
            results.add(get(key));
        }
        return results;
    }

    public synchronized void delete(String key) {
        if (getMap().remove(key) != null) {
            save();
        }
    }

    public synchronized void clear() {
        getMap().clear();
        save();
    }

    private Map<String, CacheItem<V>> getMap() {
        if (map == null) {
            map = load();
        }
        return map;
    }

    private File getFile() {
        return new File(FbApplication.getInstance().getFilesDir(), "memcache_" + name + ".json");
    }

    /**
     * An unreadable file counts as an empty cache.
     */
    private Map<String, CacheItem<V>> load() {
        Map<String, CacheItem<V>> loaded = null;
        if (name != null && getFile().exists()) {
            Reader reader = null;
            try {
                reader = new InputStreamReader(new FileInputStream(getFile()), "UTF-8");
                loaded = JsonMapper.getDeserializer().fromJson(reader, mapType());
            } catch (Exception e) {
                L.e(this, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
        return loaded == null ? new HashMap<String, CacheItem<V>>() : loaded;
    }

    private void save() {
        if (name == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getFile()), "UTF-8");
            JsonMapper.getSerializer().toJson(map, mapType(), writer);
        } catch (IOException e) {
            L.e(this, e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }
}
