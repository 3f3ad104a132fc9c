package com.jniwrapper;

/**
 * The C <code>long</code>: as long as a pointer on these platforms.
 */
public class LongInt extends IntegerParameter {
    public LongInt() {
        this(0);
    }

    public LongInt(long value) {
        // The length follows PlatformContext.getLongLength(), so the truncation width depends on
        // the platform.
        super(PlatformContext.getLongLength(), true, value);
    }

    public LongInt(LongInt source) {
        this(source.getValue());
    }

    public Object clone() {
        return new LongInt(this);
    }
}
