/*
 * Creates memory buffers that keep their native block in a MemoryArea and view it through a direct
 * ByteBuffer made by MemoryManager13. Allocating, referencing an external address, resizing, or
 * taking over a reallocated block each change the area first and then call update, which rebuilds
 * the view to match the area's current address and length.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Memory buffers whose native memory is reached through direct java.nio byte buffers.
 */
class NioMemoryBuffers {
    private NioMemoryBuffers() {
    }

    public static MemoryBuffer allocate(int size) {
        NioMemoryBuffer buffer = new NioMemoryBuffer();
        buffer.area.allocateMemory(size);
        buffer.update();
        return buffer;
    }

    public static MemoryBuffer createExternMemorySource(long address, int size) {
        NioMemoryBuffer buffer = new NioMemoryBuffer();
        buffer.area.setReferencedArea(address, size);
        buffer.update();
        return buffer;
    }

    private static class NioMemoryBuffer extends NioDataBuffer implements MemoryBuffer {
        private final MemoryArea area = new MemoryArea();

        NioMemoryBuffer() {
            super(null);
            // The area is registered with the buffer as its owner. Once the buffer is collected,
            // the area is released, which frees the memory only if the area allocated it.
            NativeResourceCollector.getInstance().addNativeResource(this, area);
        }

        private void update() {
            // A zero handle gets an empty heap buffer, so any access throws instead of touching
            // address zero.
            ByteBuffer buffer = area.getHandle() == 0 ? ByteBuffer.allocate(0)
                : MemoryManager13.newDirectBuffer(area.getHandle(), area.getLength());
            // A new ByteBuffer starts big-endian, so native order has to be set on every rebuilt
            // view.
            buffer.order(ByteOrder.nativeOrder());
            setBuffer(buffer);
        }

        public long getHandle() {
            return area.getHandle();
        }

        public int getLength() {
            return area.getLength();
        }

        public void resize(int newSize) {
            area.resize(newSize);
            update();
        }

        public void setupReallocation(long oldHandle, int oldLength) {
            area.setReallocatedArea(oldHandle, oldLength);
            update();
        }
    }
}
