/*
 * An unsigned integer 2 bytes long, the same as UInt16; the copy constructor and clone take the
 * source's value.
 */
package com.jniwrapper;

/**
 * The C <code>unsigned short</code>.
 */
public class UShortInt extends IntegerParameter {
    public UShortInt() {
        this(0);
    }

    public UShortInt(long value) {
        super(2, false, value);
    }

    public UShortInt(UShortInt source) {
        this(source.getValue());
    }

    public Object clone() {
        return new UShortInt(this);
    }
}
