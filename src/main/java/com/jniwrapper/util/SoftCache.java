package com.jniwrapper.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values the garbage collector may clear when memory runs short.
 */
public class SoftCache {
    private final Map map = new HashMap();

    public synchronized Object get(Object key) {
        SoftReference reference = (SoftReference) map.get(key);
        // Null both for a missing key and for a value the collector has already cleared.
        return reference == null ? null : reference.get();
    }

    public synchronized void put(Object key, Object value) {
        // Replaces any earlier reference held for the key.
        map.put(key, new SoftReference(value));
    }
}
