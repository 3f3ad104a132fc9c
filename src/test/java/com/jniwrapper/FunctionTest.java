/*
 * Calls real libc and libm functions through Library and Function and checks the values the Java
 * wrappers get back: integers and longs, doubles and floats, ANSI and wide strings, structures
 * returned by value, arrays, pointer arithmetic, chars, booleans and Const arguments. Each call
 * gets a result object first and reads it after invoke; a null result discards the return value.
 * Function.call is the one-shot form that names library and function together, and a failed lookup
 * raises NoSuchFunctionException carrying the missing name.
 */
package com.jniwrapper;

import junit.framework.TestCase;

/**
 * Native calls into libc and libm through Library and Function (jobs C1 to C5).
 */
public class FunctionTest extends TestCase {
    private final Library libc = new Library("libc.so.6");
    private final Library libm = new Library("libm.so.6");

    public void testIntegerAndPointerCalls() {
        Int abs = new Int();
        libc.getFunction("abs").invoke(abs, new Int(-5));
        assertEquals(5, abs.getValue());
        LongInt labs = new LongInt();
        // -5000000000 does not fit in 32 bits, so the result shows LongInt passes and returns a
        // 64-bit long.
        libc.getFunction("labs").invoke(labs, new LongInt(-5000000000L));
        assertEquals(5000000000L, labs.getValue());
        LongInt length = new LongInt();
        Function.call("libc.so.6", "strlen", length, new AnsiString("hello"));
        assertEquals(5, length.getValue());
        try {
            libc.getFunction("noSuchFunction");
            fail();
        } catch (NoSuchFunctionException e) {
            assertEquals("noSuchFunction", e.getMessage());
        }
    }

    public void testFloatingPoint() {
        DoubleFloat pow = new DoubleFloat();
        libm.getFunction("pow").invoke(pow, new DoubleFloat(2.0), new DoubleFloat(10.0));
        assertEquals(1024.0, pow.getValue(), 0);
        SingleFloat sqrt = new SingleFloat();
        libm.getFunction("sqrtf").invoke(sqrt, new SingleFloat(2.25f));
        assertEquals(1.5, sqrt.getValue(), 0);
    }

    public void testStrings() {
        // A 32-char buffer goes in as a writable char pointer; strcpy and strcat fill it and its
        // Java value is read back afterwards.
        AnsiString buffer = new AnsiString(32);
        libc.getFunction("strcpy").invoke(null, buffer, new AnsiString("abc"));
        libc.getFunction("strcat").invoke(null, buffer, new AnsiString("def"));
        assertEquals("abcdef", buffer.getValue());

        Pointer.Void home = new Pointer.Void();
        libc.getFunction("getenv").invoke(home, new AnsiString("HOME"));
        // getenv returns a char pointer, so the raw address is wrapped to read the C string it
        // points at.
        assertEquals(System.getenv("HOME"), new ExternalStringPointer(home).readString());
        ExternalStringPointer error = new ExternalStringPointer(false);
        // Here the ExternalStringPointer itself receives the returned address; its false argument
        // selects single-byte characters, in contrast to the true used below for wide text.
        libc.getFunction("strerror").invoke(error, new Int(9999));
        assertEquals("Unknown error 9999", error.readString());
        libc.getFunction("strerror").invoke(error, new Int(8888)); // the same buffer, read anew
        assertEquals("Unknown error 8888", error.readString());
        // An address of 0 makes readString return null rather than reading memory.
        error.setValue(0);
        assertNull(error.readString());

        Pointer.Void wide = new Pointer.Void();
        // asVoidPointer stores the wide string's native address in wide; the character outside
        // Latin-1 shows the wide reader keeps full 16-bit characters.
        new Pointer(new WideString("Gr\u00fc\u00dfe \u4e16")).asVoidPointer(wide);
        ExternalStringPointer widePointer = new ExternalStringPointer(true);
        widePointer.setValue(wide.getValue());
        assertEquals("Gr\u00fc\u00dfe \u4e16", widePointer.readString());

        Pointer.Void multi = new Pointer.Void();
        new Pointer(new AnsiString("caf\u00e9\0two\0\0")).asVoidPointer(multi); // steps by bytes, not chars
        ExternalStringArray strings = new ExternalStringArray(multi);
        assertEquals(2, strings.countElements());
        assertEquals("caf\u00e9", strings.getElement(0));
        assertEquals("two", strings.getElement(1));
    }

    public void testStructuresAndArrays() {
        Int quot = new Int();
        Int rem = new Int();
        // div returns a quot and rem pair by value, and a Structure result receives it: 17 / 5
        // gives 3 with remainder 2.
        libc.getFunction("div").invoke(new Structure(new Parameter[]{quot, rem}), new Int(17), new Int(5));
        assertEquals(3, quot.getValue());
        assertEquals(2, rem.getValue());

        Int[] tm = new Int[9];
        for (int i = 0; i < tm.length; i++) {
            tm[i] = new Int();
        }
        // Nine ints, a long and a pointer follow the glibc struct tm layout; index 5 is the year,
        // 2 the hour and 1 the minute.
        Structure time = new Structure(new Parameter[]{tm[0], tm[1], tm[2], tm[3], tm[4], tm[5], tm[6], tm[7], tm[8],
            new LongInt(), new Pointer.Void()});
        // The input is 365 days of seconds plus 3661, which is 1 hour, 1 minute and 1 second, so
        // gmtime_r reports year 71, hour 1 and minute 1.
        libc.getFunction("gmtime_r").invoke(null, new Pointer(new LongInt(86400L * 365 + 3661)), new Pointer(time));
        assertEquals(71, tm[5].getValue()); // years since 1900
        assertEquals(1, tm[2].getValue()); // hour
        assertEquals(1, tm[1].getValue()); // minute

        // Each {Int16, Int64} element is 16 bytes: 2 for the short, 6 of padding, then 8 for the
        // long; the second element's Int64 therefore starts at byte 16 + 8 = 24.
        ComplexArray source = new ComplexArray(new Structure(new Parameter[]{new Int16(), new Int64()}), 2);
        ((Int64) ((Structure) source.getElement(1)).getMember(1)).setValue(42);
        ComplexArray target = new ComplexArray(new Structure(new Parameter[]{new Int16(), new Int64()}), 2);
        libc.getFunction("memcpy").invoke(null, new Pointer(target), new Pointer(source), new LongInt(source.getLength()));
        assertEquals(42, ((Int64) ((Structure) target.getElement(1)).getMember(1)).getValue());
        byte[] pushed = new byte[source.getLength()];
        source.pushViaPointer(DataBufferFactory.getInstance().createArrayBuffer(pushed), 0, true);
        // Byte 24 is the low byte of the second element's Int64, which holds 42 on a little-endian
        // platform.
        assertEquals(42, pushed[24]);
        // A clone of an empty array still knows its element type, so growing it to one element
        // creates an Int32.
        ComplexArray grown = (ComplexArray) new ComplexArray(new Int32(), 0).clone();
        grown.setElementCount(1);
        assertTrue(grown.getElement(0) instanceof Int32);

        PrimitiveArray bytes = new PrimitiveArray(UInt8.class, 4);
        libc.getFunction("memset").invoke(null, new Pointer(bytes), new Int(0xF0), new LongInt(4));
        assertEquals(0xF0, ((UInt8) bytes.getElement(3)).getValue());

        // add(2) moves the address two bytes into "hello", so strlen sees "llo" and returns 3.
        ArithmeticalPointer tail = new ArithmeticalPointer(new AnsiString("hello"));
        tail.add(2);
        LongInt length = new LongInt();
        libc.getFunction("strlen").invoke(length, tail);
        assertEquals(3, length.getValue());

        PrimitiveArray ints = new PrimitiveArray(Int32.class, 3);
        ints.setElement(2, new Int32(7));
        ExternalArrayPointer copy = new ExternalArrayPointer(new PrimitiveArray(Int32.class, 0));
        // memmove returns its destination, which the ExternalArrayPointer receives; readArray(3)
        // then copies three Int32 values from that address, and the 12 bytes moved are those three
        // 4-byte ints.
        libc.getFunction("memmove").invoke(copy, new Pointer(new PrimitiveArray(Int32.class, 3)), new Pointer(ints), new LongInt(12));
        copy.readArray(3);
        assertEquals(7, ((Int32) ((PrimitiveArray) copy.getReferencedObject()).getElement(2)).getValue());
    }

    public void testCharBoolAndConst() {
        Char upper = new Char();
        libc.getFunction("toupper").invoke(upper, new Char('q'));
        assertEquals('Q', upper.getValue());
        Char high = new Char();
        // Byte 0xE9 is outside ASCII, and toupper in the default C locale returns it unchanged.
        libc.getFunction("toupper").invoke(high, new Char((char) 0xE9));
        assertEquals((char) 0xE9, high.getValue());
        Bool alpha = new Bool();
        // The Const-wrapped Int is passed as an ordinary argument; isalpha's nonzero return reads
        // as true in Bool and zero as false.
        libc.getFunction("isalpha").invoke(alpha, new Const(new Int('x')));
        assertTrue(alpha.getValue());
        libc.getFunction("isalpha").invoke(alpha, new Const(new Int('1')));
        assertFalse(alpha.getValue());
    }
}
