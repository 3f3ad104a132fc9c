package com.jniwrapper;

/**
 * A data buffer over a block of native memory.
 */
public interface MemoryBuffer extends DataBuffer {
    /**
     * @return the address of the memory block
     */
    long getHandle();

    /**
     * The length in bytes, as allocated, referenced or last resized.
     */
    int getLength();

    /**
     * Reallocates the memory block; the contents are kept up to the smaller of both lengths.
     */
    void resize(int newSize);

    /**
     * Takes over a block that native code has reallocated, freeing it when this buffer is released.
     */
    void setupReallocation(long oldHandle, int oldLength);
}
