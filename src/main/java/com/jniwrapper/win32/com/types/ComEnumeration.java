package com.jniwrapper.win32.com.types;

import com.jniwrapper.Int32;

/**
 * A COM enumeration or flag set: a 32-bit integer value.
 */
public class ComEnumeration extends Int32 {
    public ComEnumeration() {
    }

    /**
     * Flag sets such as ClsCtx pass OR-ed constants, e.g. 1 | 4 = 5.
     */
    public ComEnumeration(long value) {
        super(value);
    }
}
