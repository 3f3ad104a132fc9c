package com.jniwrapper.win32.com.types;

import com.jniwrapper.Int64;

/**
 * Maps to the native CY (currency): a 64-bit integer holding the amount times 10000.
 */
public class CY extends Int64 {
    public CY() {
    }

    public CY(long value) {
        super(value);
    }

    /**
     * Returns the 64-bit value.
     */
    public long getInt64() {
        // The scaled value: an amount of 12.34 is held as 123400.
        return getValue();
    }

    /**
     * Sets the 64-bit value.
     */
    public void setInt64(long value) {
        setValue(value);
    }

    public Object clone() {
        return new CY(getValue());
    }
}
