/*
 * Holds the C float as 4 bytes in the platform's native byte order, converted to and from the
 * double value kept by AbstractFloat.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The C <code>float</code>.
 */
public class SingleFloat extends AbstractFloat {
    public SingleFloat() {
        this(0);
    }

    public SingleFloat(float value) {
        super(value, 4);
    }

    public SingleFloat(SingleFloat source) {
        this((float) source.getValue());
    }

    protected double convertToDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getFloat();
    }

    protected byte[] convertToBytes(double value) {
        // The cast to float can lose precision or overflow to infinity for doubles outside the
        // float range.
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putFloat((float) value).array();
    }

    public Object clone() {
        return new SingleFloat(this);
    }
}
