package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * How IOleObject.getMoniker assigns a moniker (OLEGETMONIKER): 1 only if there, 2 force assign,
 * 3 unassign, 4 temporary for file.
 */
public class OleGetMoniker extends ComEnumeration {
    public OleGetMoniker() {
    }

    public OleGetMoniker(long value) {
        super(value);
    }

    public Object clone() {
        // Copies only the value into a new, separate object of the same class.
        return new OleGetMoniker(getValue());
    }
}
