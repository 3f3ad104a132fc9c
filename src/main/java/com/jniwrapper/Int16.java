/*
 * Two-byte signed integer parameter; values are truncated to 16 bits, so 40000 reads back as
 * -25536.
 */
package com.jniwrapper;

/**
 * Signed 16-bit integer.
 */
public class Int16 extends IntegerParameter {
    public Int16() {
        this(0);
    }

    public Int16(long value) {
        super(2, true, value);
    }

    public Int16(Int16 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new Int16(this);
    }
}
