package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * The status flags of an object (OLEMISC), as IOleObject.getMiscStatus gives them.
 */
public class OleMisc extends ComEnumeration {
    public OleMisc() {
    }

    public OleMisc(long value) {
        super(value);
    }

    public Object clone() {
        // The copy carries the same flag bits in a separate object.
        return new OleMisc(getValue());
    }
}
