/*
 * Four-byte signed integer parameter; the copy constructor and clone copy the value into a new
 * instance.
 */
package com.jniwrapper;

/**
 * The C <code>int</code>.
 */
public class Int extends IntegerParameter {
    public Int() {
        this(0);
    }

    public Int(long value) {
        super(4, true, value);
    }

    public Int(Int source) {
        this(source.getValue());
    }

    public Object clone() {
        return new Int(this);
    }
}
