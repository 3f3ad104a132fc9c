package com.jniwrapper.win32.stg.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * How a storage commits its changes (STGC): 0 default, 1 overwrite, 2 only if current,
 * 4 dangerously commit merely to disk cache.
 */
public class StgCommit extends ComEnumeration {
    public StgCommit() {
    }

    public StgCommit(long value) {
        super(value);
    }

    public Object clone() {
        return new StgCommit(getValue());
    }
}
