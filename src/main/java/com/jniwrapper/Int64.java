/*
 * Eight-byte signed integer parameter; setValue skips truncation at this length, so every long is
 * kept.
 */
package com.jniwrapper;

/**
 * Signed 64-bit integer.
 */
public class Int64 extends IntegerParameter {
    public Int64() {
        this(0);
    }

    public Int64(long value) {
        super(8, true, value);
    }

    public Int64(Int64 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new Int64(this);
    }
}
