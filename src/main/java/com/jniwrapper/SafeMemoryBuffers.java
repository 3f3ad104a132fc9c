/*
 * Each buffer sits on a native block held by a MemoryArea, which is either newly allocated or
 * refers to memory at a given address. Every byte-array read and write checks the offset and
 * length against the block's length, then copies through MemoryManager13. Each buffer is
 * registered with NativeResourceCollector together with its area.
 */
package com.jniwrapper;

/**
 * Memory buffers that copy every access through the native library and check it against the
 * bounds of the block first.
 */
class SafeMemoryBuffers {
    private SafeMemoryBuffers() {
    }

    public static MemoryBuffer allocate(int size) {
        SafeMemoryBuffer buffer = new SafeMemoryBuffer();
        buffer.area.allocateMemory(size);
        return buffer;
    }

    public static MemoryBuffer createExternMemorySource(long address, int size) {
        SafeMemoryBuffer buffer = new SafeMemoryBuffer();
        buffer.area.setReferencedArea(address, size);
        return buffer;
    }

    private static class SafeMemoryBuffer extends ByteArrayBuffer implements MemoryBuffer {
        private final MemoryArea area = new MemoryArea();

        SafeMemoryBuffer() {
            super(null);
            // Registration pairs the buffer with its area, so the native resource is handed to the
            // collector rather than managed here.
            NativeResourceCollector.getInstance().addNativeResource(this, area);
        }

        private void checkBounds(int offset, int length) {
            // Written as offset > length - length, not offset + length > length, so that large
            // values cannot overflow int. For example, with a 16-byte block, offset 12 and length
            // 8 give 12 > 8, which throws.
            if (offset < 0 || length < 0 || offset > area.getLength() - length) {
                throw new MemoryAccessViolationException("Access to " + length + " bytes at offset " + offset
                    + " is outside the memory block of " + area.getLength() + " bytes");
            }
        }

        public void writeByteArray(int offset, byte[] source, int start, int length) {
            checkBounds(offset, length);
            MemoryManager13.writeByteArray(area.getHandle(), offset, source, start, length);
        }

        public void readByteArray(int offset, byte[] target, int start, int length) {
            checkBounds(offset, length);
            MemoryManager13.readByteArray(area.getHandle(), offset, target, start, length);
        }

        public long getHandle() {
            return area.getHandle();
        }

        public int getLength() {
            return area.getLength();
        }

        public void resize(int newSize) {
            // Resizing goes to the area, and later bounds checks use its new length.
            area.resize(newSize);
        }

        public void setupReallocation(long oldHandle, int oldLength) {
            area.setReallocatedArea(oldHandle, oldLength);
        }
    }
}
