/*
 * An unsigned integer 4 bytes long, built from a long value, with clones copying that value.
 */
package com.jniwrapper;

/**
 * The C <code>unsigned int</code>.
 */
public class UInt extends IntegerParameter {
    public UInt() {
        this(0);
    }

    public UInt(long value) {
        super(4, false, value);
    }

    public UInt(UInt source) {
        this(source.getValue());
    }

    public Object clone() {
        return new UInt(this);
    }
}
