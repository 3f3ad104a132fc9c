package com.jniwrapper;

/**
 * A block of native memory: either allocated here (and freed on release) or referenced.
 */
class MemoryArea implements NativeResource {
    private long handle;
    private int length;
    private boolean owned;

    synchronized long getHandle() {
        return handle;
    }

    synchronized int getLength() {
        return length;
    }

    synchronized void allocateMemory(int length) {
        // Any owned block is freed first, so replacing it does not leak memory.
        release();
        handle = MemoryManager13.allocate(length);
        this.length = length;
        owned = true;
    }

    /**
     * Refers to memory owned by someone else; it is never freed here.
     */
    synchronized void setReferencedArea(long handle, int length) {
        release();
        this.handle = handle;
        this.length = length;
    }

    /**
     * Takes over a block that was reallocated elsewhere.
     */
    synchronized void setReallocatedArea(long handle, int length) {
        // Unlike the other setters, this does not release the previous block first.
        this.handle = handle;
        this.length = length;
        owned = true;
    }

    synchronized void resize(int newLength) {
        // An owned block is reallocated through MemoryManager13. A referenced block only has its
        // recorded length changed, and nothing is copied. With no block at all, a new owned one is
        // allocated.
        if (owned) {
            handle = MemoryManager13.reallocate(handle, newLength);
            length = newLength;
        } else if (handle == 0) {
            allocateMemory(newLength);
        } else {
            length = newLength;
        }
    }

    public synchronized void release() {
        // Referenced memory is only forgotten, never freed.
        if (owned && handle != 0) {
            MemoryManager13.free(handle);
        }
        handle = 0;
        length = 0;
        owned = false;
    }
}
