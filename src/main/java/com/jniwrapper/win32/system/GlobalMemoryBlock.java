package com.jniwrapper.win32.system;

import com.jniwrapper.Bool;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.Handle;

/**
 * A global memory block (HGLOBAL) of kernel32.
 */
public class GlobalMemoryBlock extends Handle {
    /**
     * Creates a null handle, to be filled by a function that returns a block.
     */
    public GlobalMemoryBlock() {
    }

    /**
     * Allocates a block; the handle is null if there is no memory for it.
     *
     * @param size the size in bytes
     * @param attributes the allocation flags, e.g. {@link MemoryAllocationAttributes#MOVEABLE}
     */
    public GlobalMemoryBlock(int size, MemoryAllocationAttributes attributes) {
        // The returned handle is written into this object itself, so failure leaves it null.
        Kernel32.getInstance().getFunction("GlobalAlloc").invoke(this, new UInt32(attributes.getFlags()),
                new ULongInt(size));
    }

    /**
     * @return the size of the block in bytes, 0 for an invalid handle
     */
    public int size() {
        ULongInt result = new ULongInt();
        Kernel32.getInstance().getFunction("GlobalSize").invoke(result, this);
        return (int) result.getValue();
    }

    /**
     * Locks the block in place.
     *
     * @return the address of the block's bytes
     */
    public Handle lock() {
        Handle result = new Handle();
        // Each lock of a moveable block raises its lock count and needs a matching unlock; the
        // address is null on failure.
        Kernel32.getInstance().getFunction("GlobalLock").invoke(result, this);
        return result;
    }

    /**
     * Undoes one {@link #lock()}.
     */
    public void unlock() {
        Kernel32.getInstance().getFunction("GlobalUnlock").invoke(new Bool(), this);
    }

    /**
     * Frees the block; the handle becomes null.
     */
    public void free() {
        Kernel32.getInstance().getFunction("GlobalFree").invoke(new Handle(), this);
        // Cleared so a second free passes a null handle instead of the freed one.
        setValue(0);
    }
}
