/*
 * Describes one dimension of a SafeArray as a native structure: an unsigned element count followed
 * by a signed lower bound. SafeArray passes arrays of these to SafeArrayCreate and uses one as the
 * element of its own bounds field. Every constructor ends up in the two-argument form, which sets
 * up both fields before assigning their values.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class SafeArrayBound extends Structure {
    /**
     * Count of elements in this dimension
     */
    private UInt32 count;
    /**
     * Lower bound of this dimension
     */
    private Int32 lowerBound;

    public SafeArrayBound() {
        this(0, 0);
    }

    public SafeArrayBound(int elementsCount) {
        this(elementsCount, 0);
    }

    /**
     * A negative count is rejected before the fields are set up, while the lower bound may be any
     * int; new SafeArrayBound(5, 1) covers indices 1 through 5.
     */
    public SafeArrayBound(int elementsCount, int lowerBound) {
        count = new UInt32();
        this.lowerBound = new Int32();

        if (elementsCount < 0) {
            throw new IllegalArgumentException();
        }

        // The order of this array fixes the native layout, with the count first and the lower
        // bound second.
        Parameter[] fields = {count, this.lowerBound};
        init(fields, (short)8);
        count.setValue(elementsCount);
        this.lowerBound.setValue(lowerBound);
    }

    /**
     * Starts from a zero bound so the fields are set up, then copies both values; clone returns a
     * copy built this way.
     */
    SafeArrayBound(SafeArrayBound copy) {
        this();

        count.setValue(copy.count.getValue());
        this.lowerBound.setValue(copy.lowerBound.getValue());
    }

    public int getCount() {
        return (int)count.getValue();
    }

    public void setCount(long count) {
        this.count.setValue(count);
    }

    public int getLowerBound() {
        return (int)lowerBound.getValue();
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound.setValue(lowerBound);
    }

    public Object clone() {
        return new SafeArrayBound(this);
    }
}
