/*
 * Wraps a native boolean in a per-instance BoolStorage buffer of PlatformContext.getBoolLength()
 * bytes. setValue writes 1 or 0 into the byte selected by platform endianness, and getValue treats
 * any nonzero byte as true. read and write copy that whole byte block to and from an outside
 * DataBuffer.
 */
package com.jniwrapper;

import java.util.Arrays;

/**
 * Bool wrapps the Java type <code>boolean</code>.
 *
 * @see Boolean
 * @see Parameter
 */
public class Bool extends Parameter {
    public static final Bool FALSE = new Bool(false);
    public static final Bool TRUE = new Bool(true);

    /**
     * Selects the least significant byte: index 0 on little-endian, otherwise the last index, e.g.
     * index 3 when the native bool is 4 bytes on a big-endian platform.
     */
    private static final int byteIndex = PlatformContext.isLittleEndian() ? 0 : PlatformContext.getBoolLength() - 1;

    public Bool() {
        super(new BoolStorage(), 0);
    }

    public Bool(boolean value) {
        this();
        setValue(value);
    }

    public Bool(Bool source) {
        this(source.getValue());
    }

    public boolean getValue() {
        byte[] bytes = getDataBuffer().readByteArray(getDataBufferOffset(), getLength());
        // Every byte is checked, so a native value such as 2, or one set in a byte other than
        // byteIndex, still reads as true.
        for (int i = 0; i < getLength(); i++) {
            if (bytes[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public void setValue(boolean value) {
        byte[] bytes = new byte[getLength()];
        Arrays.fill(bytes, 0, 0 + getLength(), (byte) 0);
        // Only this byte can become nonzero, so the written block equals the native integer 1 or 0
        // in platform byte order.
        bytes[byteIndex] = (byte) (value ? 1 : 0);
        getDataBuffer().writeByteArray(getDataBufferOffset(), bytes);
    }

    public int getLength() {
        return PlatformContext.getBoolLength();
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        dataBuffer.writeByteArray(offset, getDataBuffer().readByteArray(getDataBufferOffset(), getLength()));
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        getDataBuffer().writeByteArray(getDataBufferOffset(), dataBuffer.readByteArray(offset, getLength()));
    }

    public Object clone() {
        return new Bool(this);
    }

    public Boolean toBoolean() {
        return new Boolean(getValue());
    }

    /**
     * Compares by truth value; against an IntegerParameter any nonzero integer equals a true Bool,
     * and other types fall back to Parameter.equals.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Bool) {
            return getValue() == ((Bool) obj).getValue();
        }
        if (obj instanceof IntegerParameter) {
            return getValue() == (((IntegerParameter) obj).getValue() != 0);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // Uses the same constants as java.lang.Boolean.hashCode, so equal Bool values hash alike.
        return getValue() ? 1231 : 1237;
    }

    /**
     * Accepts only offset zero; readByteArray ignores the requested length and returns the
     * internal array itself, and writeByteArray copies exactly getBoolLength() bytes, so the
     * source array must be at least that long.
     */
    static class BoolStorage extends NullBuffer {
        byte[] bytes;

        public BoolStorage() {
            bytes = new byte[PlatformContext.getBoolLength()];
        }

        public void writeByteArray(int offset, byte[] data) {
            assertZero(offset);
            System.arraycopy(data, 0, bytes, 0, bytes.length);
        }

        public byte[] readByteArray(int offset, int length) {
            assertZero(offset);
            return bytes;
        }
    }

    public String getDebugInfo() {
        return new StringBuffer()
            .append(getClass().getName()).append(" value: ")
            .append(String.valueOf(getValue()))
            .toString();
    }

    public String toString() {
        return Boolean.toString(getValue());
    }
}
