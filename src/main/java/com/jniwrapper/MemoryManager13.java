package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Native memory primitives of the jniwrap library: allocation and copying of byte ranges.
 */
class MemoryManager13 {
    static {
        // Loads jniwrap before any native method of this class is linked.
        Library.ensureNativeCode();
    }

    private MemoryManager13() {
    }

    static native long allocate(int size);

    static native void free(long handle);

    static native long reallocate(long handle, int size);

    static native void writeByteArray(long handle, int offset, byte[] source, int start, int length);

    static native void readByteArray(long handle, int offset, byte[] target, int start, int length);

    static native ByteBuffer newDirectBuffer(long address, int length);

    /**
     * Counts the bytes before the first zero byte.
     */
    static native int strlen(long address);

    /**
     * Counts the 2-byte characters before the terminating zero character.
     */
    static native int wcslen(long address);
}
