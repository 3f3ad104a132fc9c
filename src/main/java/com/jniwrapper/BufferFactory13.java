/*
 * Supplies buffers without java.nio: byte arrays are wrapped by ByteArrayBuffer, and native memory
 * is allocated or wrapped at an address through SafeMemoryBuffers.
 */
package com.jniwrapper;

class BufferFactory13 extends DataBufferFactory {

    public BufferFactory13() {
    }

    public DataBuffer createArrayBuffer(byte[] data) {
        return new ByteArrayBuffer(data);
    }

    public MemoryBuffer allocateMemoryBuffer(int size) {
        return SafeMemoryBuffers.allocate(size);
    }

    public MemoryBuffer createExternMemoryBuffer(long address, int size) {
        return SafeMemoryBuffers.createExternMemorySource(address, size);
    }
}
