package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Which moniker of an object (OLEWHICHMK): 1 container, 2 object relative, 3 object full.
 */
public class OleWhichMk extends ComEnumeration {
    public OleWhichMk() {
    }

    public OleWhichMk(long value) {
        super(value);
    }

    public Object clone() {
        // The clone is a separate object with an equal value.
        return new OleWhichMk(getValue());
    }
}
