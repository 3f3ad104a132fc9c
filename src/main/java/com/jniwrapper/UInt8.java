/*
 * An unsigned integer 1 byte long; the copy constructor and clone copy the source's value.
 */
package com.jniwrapper;

/**
 * Unsigned 8-bit integer.
 */
public class UInt8 extends IntegerParameter {
    public UInt8() {
        this(0);
    }

    public UInt8(long value) {
        super(1, false, value);
    }

    public UInt8(UInt8 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new UInt8(this);
    }
}
