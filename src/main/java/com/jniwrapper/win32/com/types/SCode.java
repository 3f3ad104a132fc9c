package com.jniwrapper.win32.com.types;

import com.jniwrapper.Int32;

/**
 * Maps to the native SCODE: a 32-bit status code.
 */
public class SCode extends Int32 {
    public SCode() {
    }

    public SCode(long value) {
        super(value);
    }

    /**
     * Keeps the SCode type; Int32 is signed, so codes with the high bit set read negative.
     */
    public Object clone() {
        return new SCode(getValue());
    }
}
