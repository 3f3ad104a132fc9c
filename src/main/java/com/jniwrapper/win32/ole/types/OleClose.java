package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Whether an object saves itself when closed (OLECLOSE): 0 save if dirty, 1 no save, 2 prompt save.
 */
public class OleClose extends ComEnumeration {
    public OleClose() {
    }

    public OleClose(long value) {
        super(value);
    }

    public Object clone() {
        // A new object with the same value; nothing is shared.
        return new OleClose(getValue());
    }
}
