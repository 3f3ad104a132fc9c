package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * The presentation cached for a new object (OLERENDER): 0 none, 1 draw, 2 format, 3 as is.
 */
public class OleRender extends ComEnumeration {
    public OleRender() {
    }

    public OleRender(long value) {
        super(value);
    }

    public Object clone() {
        // Returns a separate object holding the same value as this one.
        return new OleRender(getValue());
    }
}
