/*
 * Checks the data layouts the library builds without calling native functions: natural alignment
 * and 1-byte packing of structures, writing and reading pointer slots, null pointers, union
 * members sharing bytes, string truncation and termination, and integer wrapping to each type's
 * width.
 */
package com.jniwrapper;

import junit.framework.TestCase;

/**
 * The rules that native data layouts rest on: structure alignment, pointers, unions, strings.
 */
public class LayoutTest extends TestCase {
    public void testStructureAlignment() {
        Structure aligned = new Structure(new Parameter[]{new Char(), new Int32(), new Int64(), new Char()});
        // Default alignment: char at 0, Int32 at 4, Int64 at 8, char at 16, and the total padded
        // from 17 to 24, a multiple of the largest member's 8.
        assertEquals(24, aligned.getLength());
        assertEquals(8, aligned.getMemberOffset(2));
        Structure packed = new Structure(new Parameter[]{new Char(), new Int32(), new Int64(), new Char()}, (short) 1);
        // With packing 1 nothing is padded: 1 + 4 + 8 + 1 = 14, and the Int64 sits right after the
        // char and Int32 at 5.
        assertEquals(14, packed.getLength());
        assertEquals(5, packed.getMemberOffset(2));
        Structure nested = new Structure(new Parameter[]{new Char(), aligned});
        // A nested structure is aligned like its largest member, so after the char at 0 it starts
        // at 8.
        assertEquals(8, nested.getMemberOffset(1));
    }

    public void testPointerWriteAndRead() {
        Int32 value = new Int32(0x12345678);
        Pointer pointer = new Pointer(value);
        byte[] slot = new byte[8];
        pointer.write(slot, 0);
        Pointer.Void address = new Pointer.Void();
        address.read(slot, 0);
        assertTrue(address.getValue() != 0);

        Int32 copy = new Int32();
        // asTypedPointer reads through the stored address into copy, showing the slot held the
        // real address of value.
        address.asTypedPointer(new Pointer(copy));
        assertEquals(0x12345678, copy.getValue());

        // A pointer created null writes 0 into its slot.
        Pointer empty = new Pointer(new Int32(), true);
        empty.write(slot, 0);
        address.read(slot, 0);
        assertEquals(0, address.getValue());
        // Cleared first so the following read of eight zero bytes is what sets the null flag back.
        empty.setNull(false);
        empty.read(new byte[8], 0);
        assertTrue(empty.isNull());
    }

    public void testUnionSwitchesMembers() {
        Int64 wide = new Int64();
        Int32 narrow = new Int32();
        Union union = new Union(new Parameter[]{wide, narrow});
        // A union is as long as its longest member, here the 8-byte Int64.
        assertEquals(8, union.getLength());
        wide.setValue(0x100000007L);
        // Switching the active member reads the shared bytes: the low 32 bits of 0x100000007 are 7
        // on a little-endian platform.
        union.setActiveMember(narrow, true);
        assertEquals(7, narrow.getValue());
    }

    public void testStringsAreTruncatedAndTerminated() {
        AnsiString shortString = new AnsiString("hello", 3);
        // The length 3 counts the terminating NUL, so only two characters are kept.
        assertEquals("he", shortString.getValue());
        WideString wide = new WideString("\u00e9t\u00e9", 8);
        byte[] bytes = new byte[wide.getLength()];
        wide.write(bytes, 0);
        // The first UTF-16 unit, U+00E9, is written low byte first, giving 0xE9.
        assertEquals((byte) 0xE9, bytes[0]);
        WideString back = new WideString(8);
        back.read(bytes, 0);
        assertEquals("\u00e9t\u00e9", back.getValue());
    }

    public void testIntegersKeepTheirWidth() {
        // -1 wraps to 255 in eight unsigned bits, 0xFFFF to -1 in sixteen signed bits, and -1 to
        // 0xFFFFFFFF in thirty-two unsigned bits.
        assertEquals(255, new UInt8(-1).getValue());
        assertEquals(-1, new Int16(0xFFFF).getValue());
        assertEquals(0xFFFFFFFFL, new UInt32(-1).getValue());
        Char c = new Char();
        c.read(new byte[]{(byte) 0xFF}, 0);
        // The byte 0xFF becomes char 0xFF, not a sign-extended value.
        assertEquals((char) 0xFF, c.getValue());
    }
}
