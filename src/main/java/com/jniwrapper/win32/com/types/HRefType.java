package com.jniwrapper.win32.com.types;

import com.jniwrapper.UInt32;

/**
 * Maps to the native HREFTYPE: a 32-bit handle of a type description.
 */
public class HRefType extends UInt32 {
    public HRefType() {
    }

    public HRefType(long value) {
        super(value);
    }

    /**
     * Returns an HRefType, not a plain UInt32, so the copy keeps its type.
     */
    public Object clone() {
        return new HRefType(getValue());
    }
}
