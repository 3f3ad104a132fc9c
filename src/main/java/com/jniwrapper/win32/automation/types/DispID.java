/*
 * A signed 32-bit member identifier; clone copies its value into a new DispID, so the copy keeps
 * its type.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;

/**
 * An automation member identifier (<code>DISPID</code>).
 */
public class DispID extends Int32 {
    public DispID() {
    }

    public DispID(long value) {
        super(value);
    }

    public Object clone() {
        return new DispID(getValue());
    }
}
