/*
 * An unsigned integer 4 bytes long; the copy constructor and clone build a new one from the
 * source's value.
 */
package com.jniwrapper;

/**
 * Unsigned 32-bit integer.
 */
public class UInt32 extends IntegerParameter {
    public UInt32() {
        this(0);
    }

    public UInt32(long value) {
        super(4, false, value);
    }

    public UInt32(UInt32 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new UInt32(this);
    }
}
