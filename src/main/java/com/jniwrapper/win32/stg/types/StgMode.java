package com.jniwrapper.win32.stg.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * The access mode flags of a storage or stream (STGM), e.g. 0x12 read-write with exclusive share, 0x1000 create.
 */
public class StgMode extends ComEnumeration {
    public StgMode() {
    }

    public StgMode(long value) {
        super(value);
    }

    public Object clone() {
        return new StgMode(getValue());
    }
}
