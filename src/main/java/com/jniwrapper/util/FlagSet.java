package com.jniwrapper.util;

/**
 * A set of bit flags held in one <code>long</code> value.
 */
public class FlagSet {
    private long flags;

    /**
     * Creates an empty set.
     */
    public FlagSet() {
    }

    /**
     * Creates a set holding the given flags.
     */
    public FlagSet(long flags) {
        this.flags = flags;
    }

    /**
     * Returns the flags as one value.
     */
    public long getFlags() {
        return flags;
    }

    /**
     * Returns whether all bits of <code>flag</code> are set.
     */
    public boolean contains(long flag) {
        // True only if every bit of flag is set, so contains(0) is always true.
        return (flags & flag) == flag;
    }

    /**
     * Clears the bits of <code>flag</code>.
     */
    public void remove(long flag) {
        // Bits outside flag stay as they are: 0b110 after removing 0b010 is 0b100.
        flags &= ~flag;
    }
}
