/*
 * One-byte signed integer parameter; values are truncated to 8 bits, so 200 reads back as -56.
 */
package com.jniwrapper;

/**
 * Signed 8-bit integer.
 */
public class Int8 extends IntegerParameter {
    public Int8() {
        this(0);
    }

    public Int8(long value) {
        super(1, true, value);
    }

    public Int8(Int8 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new Int8(this);
    }
}
