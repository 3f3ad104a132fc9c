package com.jniwrapper;

/**
 * Random access to a block of bytes in the native byte order: a Java byte array, or native memory.
 * Parameters are written to and read from data buffers at a byte offset.
 */
public interface DataBuffer {
    void writeByte(int offset, byte value);

    byte readByte(int offset);

    void writeShort(int offset, short value);

    short readShort(int offset);

    void writeInt(int offset, int value);

    int readInt(int offset);

    void writeLong(int offset, long value);

    long readLong(int offset);

    /**
     * Writes a native pointer, {@link PlatformContext#getPointerLength()} bytes long.
     */
    void writePointer(int offset, long value);

    /**
     * Reads PlatformContext.getPointerLength() bytes and widens them to long.
     */
    long readPointer(int offset);

    /**
     * Writes the address of a native function made for a {@link Callback}.
     */
    void writeCallbackReference(int offset, long value);

    /**
     * Reads back what writeCallbackReference wrote at the same offset.
     */
    long readCallbackReference(int offset);

    void writeByteArray(int offset, byte[] source, int start, int length);

    void readByteArray(int offset, byte[] target, int start, int length);

    /**
     * Writes the whole of source, from its first byte.
     */
    void writeByteArray(int offset, byte[] source);

    byte[] readByteArray(int offset, int length);
}
