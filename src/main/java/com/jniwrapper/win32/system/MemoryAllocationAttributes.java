package com.jniwrapper.win32.system;

import com.jniwrapper.util.FlagSet;

/**
 * The flags of a global memory allocation (GMEM_*).
 */
public class MemoryAllocationAttributes extends FlagSet {
    /** A block fixed in memory (GMEM_FIXED). */
    public static final MemoryAllocationAttributes FIXED = new MemoryAllocationAttributes(0x0000);
    /** A block that may move; lock it to reach its bytes (GMEM_MOVEABLE). */
    public static final MemoryAllocationAttributes MOVEABLE = new MemoryAllocationAttributes(0x0002);
    /** A block whose bytes start as zeros (GMEM_ZEROINIT). */
    public static final MemoryAllocationAttributes ZEROINIT = new MemoryAllocationAttributes(0x0040);

    /**
     * Flags holds the raw GMEM bits: MOVEABLE with ZEROINIT is 0x0042, and FIXED, being 0, just
     * means the MOVEABLE bit is clear.
     */
    public MemoryAllocationAttributes(long flags) {
        super(flags);
    }
}
