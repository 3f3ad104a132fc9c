/*
 * Serves as the base data buffer, whose typed and ranged array accessors all throw
 * UnsupportedOperationException. Callback references go through the pointer methods, and the short
 * array helpers go through the ranged ones. A subclass therefore gets those helpers by
 * implementing just the pointer and ranged array methods.
 */
package com.jniwrapper;

/**
 * A data buffer that supports no access at all. Subclasses store a single value and override
 * the accessors they need, accepting offset zero only.
 */
public class NullBuffer implements DataBuffer {
    public NullBuffer() {
    }

    /**
     * Throws IllegalArgumentException for any nonzero offset; single-value subclasses use it to
     * reject offsets.
     */
    protected void assertZero(int offset) {
        if (offset != 0) {
            throw new IllegalArgumentException("Offset must be zero: " + offset);
        }
    }

    /**
     * A fresh exception is built on each call, so its stack trace shows the accessor that was
     * actually used.
     */
    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Operation is not supported by this buffer");
    }

    public void writeByte(int offset, byte value) {
        throw unsupported();
    }

    public byte readByte(int offset) {
        throw unsupported();
    }

    public void writeShort(int offset, short value) {
        throw unsupported();
    }

    public short readShort(int offset) {
        throw unsupported();
    }

    public void writeInt(int offset, int value) {
        throw unsupported();
    }

    public int readInt(int offset) {
        throw unsupported();
    }

    public void writeLong(int offset, long value) {
        throw unsupported();
    }

    public long readLong(int offset) {
        throw unsupported();
    }

    public void writePointer(int offset, long value) {
        throw unsupported();
    }

    public long readPointer(int offset) {
        throw unsupported();
    }

    public void writeCallbackReference(int offset, long value) {
        writePointer(offset, value);
    }

    public long readCallbackReference(int offset) {
        return readPointer(offset);
    }

    public void writeByteArray(int offset, byte[] source, int start, int length) {
        throw unsupported();
    }

    public void readByteArray(int offset, byte[] target, int start, int length) {
        throw unsupported();
    }

    public void writeByteArray(int offset, byte[] source) {
        // The whole array is written; a null source throws NullPointerException when source.length
        // is read.
        writeByteArray(offset, source, 0, source.length);
    }

    public byte[] readByteArray(int offset, int length) {
        // A negative length fails here with NegativeArraySizeException. Otherwise this delegates
        // to the ranged read, which in this base class throws unless a subclass overrides it.
        byte[] result = new byte[length];
        readByteArray(offset, result, 0, length);
        return result;
    }
}
