package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * The aspect of an object to draw or measure (DVASPECT): 1 content, 2 thumbnail, 4 icon, 8 print.
 */
public class DvAspect extends ComEnumeration {
    public DvAspect() {
    }

    public DvAspect(long value) {
        super(value);
    }

    public Object clone() {
        // The copy is a separate object holding the same value.
        return new DvAspect(getValue());
    }
}
