/*
 * Set of objects held only weakly: each element is a key in a WeakHashMap mapped to one shared
 * marker, so an entry vanishes once nothing else reaches the element, and size and iteration can
 * shrink between calls.
 */
package com.vallenix.android.common.misc;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * 弱引用Set <br>
 * 实现原理为弱引用Map
 * 
 * 实现了部分Set的接口
 * 
 * @param <T>
 *            - 泛型签名
 */
public class WeakSet<T> implements Iterable<T> {

    private WeakHashMap<T, Object> wrapWeakMap = new WeakHashMap<T, Object>();

    // just a flag
    private static final Object FLAG = new Object();

    public void put(T obj) {
        wrapWeakMap.put(obj, FLAG);
    }

    public void remove(T obj) {
        wrapWeakMap.remove(obj);
    }

    @Override
    public Iterator<T> iterator() {
        return wrapWeakMap.keySet().iterator();
    }

    public int size() {
        return wrapWeakMap.size();
    }

    public void clear() {
        wrapWeakMap.clear();
    }
}
