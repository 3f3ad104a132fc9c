/*
 * Checks that a BStr made from Java reads back its text, that sysAllocString makes a native copy,
 * and that sysFreeString leaves that copy null until a new value is set.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Library;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComFunctions;

import junit.framework.TestCase;

/**
 * BSTR strings (job A1).
 */
public class BStrTest extends TestCase {
    public void testAllocateReadLengthFree() {
        BStr hello = new BStr("Hello");
        assertEquals("Hello", hello.getValue());
        BStr copy = ComFunctions.sysAllocString(hello);
        assertEquals("Hello", copy.getValue());
        UInt32 length = new UInt32();
        // SysStringLen is called straight from oleaut32 and writes its count into the UInt32;
        // "Hello" gives 5 characters.
        new Library("oleaut32").getFunction("SysStringLen").invoke(length, copy);
        assertEquals(5, length.getValue());
        ComFunctions.sysFreeString(copy);
        assertTrue(copy.isNull());
        copy.setValue("again");  // allocated from Java: its own, freed when collected
        assertTrue(copy.isAutoDelete());
    }
}
