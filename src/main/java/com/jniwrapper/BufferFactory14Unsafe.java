package com.jniwrapper;

/**
 * Buffer factory that reaches native memory through sun.misc.Unsafe ({@link NativeMemoryBuffer}).
 */
class BufferFactory14Unsafe extends BufferFactory14 {
    public BufferFactory14Unsafe() {
    }

    /**
     * Both methods hand their work to NativeMemoryBuffer; this class only picks that
     * implementation.
     */
    public MemoryBuffer allocateMemoryBuffer(int size) {
        return NativeMemoryBuffer.allocate(size);
    }

    public MemoryBuffer createExternMemoryBuffer(long address, int size) {
        return NativeMemoryBuffer.createExternMemoryBuffer(address, size);
    }
}
