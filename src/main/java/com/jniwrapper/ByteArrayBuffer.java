/*
 * Stores native values in a byte array, building and splitting multi-byte values one byte at a
 * time in the platform's order. The typed accessors all go through readValue and writeValue, which
 * reach storage only through the ranged array methods.
 */
package com.jniwrapper;

/**
 * Data buffer over a Java byte array, without java.nio. Every access goes through
 * {@link #readByteArray(int, byte[], int, int)} and {@link #writeByteArray(int, byte[], int, int)},
 * so a subclass that overrides those two reaches other storage.
 */
class ByteArrayBuffer extends NullBuffer {
    /**
     * The byte order is read once, when the class loads, and is used by every access after that.
     */
    private static final boolean littleEndian = PlatformContext.isLittleEndian();

    private byte[] data;

    public ByteArrayBuffer(byte[] data) {
        this.data = data;
    }

    /**
     * Builds the result starting with the most significant byte, without sign extension; callers
     * cast it down to restore the sign. For example, little-endian bytes {0x34, 0x12} of length 2
     * give index 1 and then index 0, which yields 0x1234.
     */
    private long readValue(int offset, int length) {
        byte[] bytes = readByteArray(offset, length);
        long result = 0;
        for (int i = 0; i < length; i++) {
            int index = littleEndian ? length - 1 - i : i;
            result = (result << 8) | (bytes[index] & 0xFF);
        }
        return result;
    }

    /**
     * Takes the least significant byte first and stores it at index i on little-endian, or at the
     * far end otherwise, so 0x1234 of length 2 becomes {0x34, 0x12} on little-endian.
     */
    private void writeValue(int offset, long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = littleEndian ? i : length - 1 - i;
            bytes[index] = (byte) (value >>> (8 * i));
        }
        writeByteArray(offset, bytes, 0, length);
    }

    public void writeByte(int offset, byte value) {
        writeValue(offset, value, 1);
    }

    public byte readByte(int offset) {
        return (byte) readValue(offset, 1);
    }

    public void writeShort(int offset, short value) {
        writeValue(offset, value, 2);
    }

    public short readShort(int offset) {
        return (short) readValue(offset, 2);
    }

    public void writeInt(int offset, int value) {
        writeValue(offset, value, 4);
    }

    public int readInt(int offset) {
        return (int) readValue(offset, 4);
    }

    public void writeLong(int offset, long value) {
        writeValue(offset, value, 8);
    }

    public long readLong(int offset) {
        return readValue(offset, 8);
    }

    public void writePointer(int offset, long value) {
        writeValue(offset, value, PlatformContext.getPointerLength());
    }

    public long readPointer(int offset) {
        return readValue(offset, PlatformContext.getPointerLength());
    }

    public void writeByteArray(int offset, byte[] source, int start, int length) {
        // There is no bounds check beyond arraycopy's own, which throws IndexOutOfBoundsException
        // for ranges outside either array.
        System.arraycopy(source, start, data, offset, length);
    }

    public void readByteArray(int offset, byte[] target, int start, int length) {
        System.arraycopy(data, offset, target, start, length);
    }
}
