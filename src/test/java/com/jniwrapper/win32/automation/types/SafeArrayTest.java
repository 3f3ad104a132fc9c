/*
 * Checks that SafeArray keeps elements through its index forms, a single int and an int array, in
 * one and two dimensions with chosen lower bounds. It also checks that it reports bounds, counts,
 * raw bytes and variant type. Out-of-range element indices raise a Java exception, while a bad
 * dimension number comes back as a COM error.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import junit.framework.TestCase;

/**
 * SafeArrays (job A3): one and two dimensions, bounds, and indices out of bounds.
 */
public class SafeArrayTest extends TestCase {
    public void testOneDimensionWithLowerBoundOne() {
        // The count comes first, then the lower bound, so the valid indices run from 1 to 5.
        SafeArray array = new SafeArray(5, 1, Int32.class);
        for (int i = 1; i <= 5; i++) {
            array.set(i, new Int32(i * 10));
        }
        assertEquals(30, ((Int32) array.get(3)).getValue());
        assertEquals(50, ((Int32) array.get(new int[] {5})).getValue());
        assertEquals(1, array.getLowerBound());
        assertEquals(5, array.getUpperBound());
        assertEquals(5, array.getCount());
        // Five four-byte Int32 elements give 5 * 4 = 20 bytes.
        assertEquals(20, array.getBytes().length);
        assertEquals(1, array.getDimensions());
        // 3 is VT_I4, the variant type of the four-byte Int32 elements.
        assertEquals(3, array.getVarType());
    }

    public void testIndexAccessGoesThroughTheArray() {
        SafeArray array = new SafeArray(10, Int32.class);
        array.set(6, new Int32(42));
        // In a zero-based Int32 array, index 6 starts at byte 6 * 4 = 24, and on little-endian
        // Windows the low byte comes first, so a small value shows up whole in that byte.
        assertEquals(42, array.getBytes()[24]);
        array.set(new int[] {6}, new Int32(-9));
        assertEquals(-9, ((Int32) array.get(6)).getValue());
        assertEquals(-9, array.getBytes()[24]);
        array.set(5, new Int32(777));
        assertEquals(777, ((Int32) array.get(new int[] {5})).getValue());
    }

    public void testInterfacesPutByValue() {
        SafeArray array = new SafeArray(2, IUnknownImpl.class);
        array.set(0, new IUnknownImpl());
        array.set(new int[] {1}, new IUnknownImpl());
        // Both stored wrappers hold no interface, so element 1 reads back as a null wrapper; the
        // array keeps the pointer value, not the Java object.
        assertTrue(((IUnknownImpl) array.get(1)).isNull());
    }

    public void testTwoDimensionsOfStringsByIndices() {
        // The first dimension has two elements from 1 (rows 1 and 2), and the second has three
        // from 0; getLowerBound, getUpperBound and getCount take a one-based dimension number.
        SafeArray array = new SafeArray(new SafeArrayBound[] {new SafeArrayBound(2, 1), new SafeArrayBound(3)}, BStr.class);
        for (int row = 1; row <= 2; row++) {
            for (int column = 0; column < 3; column++) {
                array.set(new int[] {row, column}, new BStr(row + ":" + column));
            }
        }
        assertEquals("2:1", ((BStr) array.get(new int[] {2, 1})).getValue());
        assertEquals("1:2", ((BStr) array.get(new int[] {1, 2})).getValue());
        assertEquals(2, array.getDimensions());
        assertEquals(1, array.getLowerBound(1));
        assertEquals(2, array.getUpperBound(2));
        assertEquals(3, array.getCount(2));
    }

    public void testIndexOutOfBounds() {
        // Two dimensions of two elements each with the default lower bound, so index 2 in the
        // second dimension is one past its end.
        SafeArray array = new SafeArray(new int[] {2, 2}, Int32.class);
        try {
            array.get(new int[] {0, 2});
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        try {
            // A dimension number past the two that exist is reported as a ComException, not a Java
            // index exception.
            array.getLowerBound(3);
            fail();
        } catch (ComException e) {
            assertEquals(0x8002000B, e.getHResult());  // DISP_E_BADINDEX
        }
    }
}
