/*
 * Supplies java.nio-based buffers: byte arrays become NioDataBuffer views, and native memory is
 * allocated or wrapped at an address through NioMemoryBuffers.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class BufferFactory14 extends DataBufferFactory {
    public BufferFactory14() {
    }

    public DataBuffer createArrayBuffer(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Native order makes multi-byte values in the wrapped array match the layout native code
        // reads.
        buffer.order(ByteOrder.nativeOrder());
        return new NioDataBuffer(buffer);
    }

    public MemoryBuffer allocateMemoryBuffer(int size) {
        return NioMemoryBuffers.allocate(size);
    }

    public MemoryBuffer createExternMemoryBuffer(long address, int size) {
        return NioMemoryBuffers.createExternMemorySource(address, size);
    }
}
