/*
 * Four-byte signed integer parameter, the same width as Int; copying goes through the value.
 */
package com.jniwrapper;

/**
 * Signed 32-bit integer.
 */
public class Int32 extends IntegerParameter {
    public Int32() {
        this(0);
    }

    public Int32(long value) {
        super(4, true, value);
    }

    public Int32(Int32 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new Int32(this);
    }
}
