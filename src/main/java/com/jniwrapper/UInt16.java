/*
 * An unsigned integer 2 bytes long; the copy constructor and clone build a new one from the
 * source's value.
 */
package com.jniwrapper;

/**
 * Unsigned 16-bit integer.
 */
public class UInt16 extends IntegerParameter {
    public UInt16() {
        this(0);
    }

    public UInt16(long value) {
        super(2, false, value);
    }

    public UInt16(UInt16 source) {
        this(source.getValue());
    }

    public Object clone() {
        return new UInt16(this);
    }
}
