package com.jniwrapper;

/**
 * A native resource (memory, a function, a library) that is released when the Java object that
 * owns it is collected. See {@link NativeResourceCollector}.
 */
public interface NativeResource {
    /**
     * Called from the collector thread; any Throwable is logged there and dropped.
     */
    void release() throws Throwable;
}
