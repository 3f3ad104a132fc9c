package com.jniwrapper;

/**
 * The library of functions made from raw native addresses: it has handle 0 and never loads.
 */
public class NullLibrary extends Library {
    public NullLibrary() {
        super("");
    }

    /**
     * Always 0, so load never runs and nothing is registered with the collector.
     */
    public synchronized int getHandle() {
        return 0;
    }
}
