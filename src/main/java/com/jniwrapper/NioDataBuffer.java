/*
 * Maps each accessor onto the absolute get and put methods of a java.nio ByteBuffer, so typed
 * access never moves the buffer's position. The byte order is whatever order the buffer carries.
 * setBuffer lets a subclass swap the buffer, for example after resizing memory.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Data buffer over a java.nio byte buffer in the native byte order.
 */
class NioDataBuffer extends NullBuffer {
    private ByteBuffer buffer;

    public NioDataBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    protected ByteBuffer getBuffer() {
        return buffer;
    }

    protected void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeByte(int offset, byte value) {
        getBuffer().put(offset, value);
    }

    public byte readByte(int offset) {
        return getBuffer().get(offset);
    }

    public void writeShort(int offset, short value) {
        getBuffer().putShort(offset, value);
    }

    public short readShort(int offset) {
        return getBuffer().getShort(offset);
    }

    public void writeInt(int offset, int value) {
        getBuffer().putInt(offset, value);
    }

    public int readInt(int offset) {
        return getBuffer().getInt(offset);
    }

    public void writeLong(int offset, long value) {
        getBuffer().putLong(offset, value);
    }

    public long readLong(int offset) {
        return getBuffer().getLong(offset);
    }

    public void writePointer(int offset, long value) {
        // Pointers are stored as eight-byte longs when PlatformContext reports 8; otherwise they
        // are truncated to four-byte ints.
        if (PlatformContext.getPointerLength() == 8) {
            writeLong(offset, value);
        } else {
            writeInt(offset, (int) value);
        }
    }

    public long readPointer(int offset) {
        return PlatformContext.getPointerLength() == 8 ? readLong(offset) : readInt(offset);
    }

    public void writeByteArray(int offset, byte[] source, int start, int length) {
        // duplicate shares the content but has its own position, so positioning for the bulk put
        // leaves the shared buffer untouched. An offset past the limit, or a length beyond the
        // remaining space, throws.
        ByteBuffer view = getBuffer().duplicate();
        view.position(offset);
        view.put(source, start, length);
    }

    public void readByteArray(int offset, byte[] target, int start, int length) {
        ByteBuffer view = getBuffer().duplicate();
        view.position(offset);
        view.get(target, start, length);
    }
}
