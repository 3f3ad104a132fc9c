/*
 * An unsigned integer whose length comes from PlatformContext.getLongLength(): 4 bytes on Windows,
 * otherwise the pointer length.
 */
package com.jniwrapper;

/**
 * The C <code>unsigned long</code>.
 */
public class ULongInt extends IntegerParameter {
    public ULongInt() {
        this(0);
    }

    public ULongInt(long value) {
        super(PlatformContext.getLongLength(), false, value);
    }

    public ULongInt(ULongInt source) {
        this(source.getValue());
    }

    public Object clone() {
        return new ULongInt(this);
    }
}
