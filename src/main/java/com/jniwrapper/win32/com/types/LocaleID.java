/*
 * Wraps a Windows locale identifier as a 32-bit unsigned native value. Its clone copies that
 * number into a new LocaleID.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.UInt32;

/**
 * A Windows locale identifier (<code>LCID</code>).
 */
public class LocaleID extends UInt32 {
    public LocaleID() {
    }

    public LocaleID(long value) {
        super(value);
    }

    public Object clone() {
        return new LocaleID(getValue());
    }
}
