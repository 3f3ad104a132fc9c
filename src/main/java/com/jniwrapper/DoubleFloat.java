/*
 * Converts a C double to and from its eight bytes in native order through java.nio byte buffers,
 * passing length 8 to AbstractFloat.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The C <code>double</code>.
 */
public class DoubleFloat extends AbstractFloat {
    public DoubleFloat() {
        this(0);
    }

    public DoubleFloat(double value) {
        super(value, 8);
    }

    public DoubleFloat(DoubleFloat source) {
        this(source.getValue());
    }

    protected double convertToDouble(byte[] bytes) {
        // Reads the first eight bytes; a shorter array throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getDouble();
    }

    protected byte[] convertToBytes(double value) {
        return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putDouble(value).array();
    }

    public Object clone() {
        return new DoubleFloat(this);
    }
}
