package com.jniwrapper;

import java.nio.ByteOrder;

/**
 * Facts about the platform that native data layouts depend on.
 */
public class PlatformContext {
    /**
     * The pointer length is 4 only when sun.arch.data.model is "32". Any other value, or no value
     * at all, gives 8.
     */
    private static final int pointerLength = "32".equals(System.getProperty("sun.arch.data.model")) ? 4 : 8;
    private static final boolean windows = System.getProperty("os.name").startsWith("Windows");

    private PlatformContext() {
    }

    public static int getPointerLength() {
        return pointerLength;
    }

    /**
     * @return the length of the C <code>long</code>: 4 on Windows, else as long as a pointer
     */
    public static int getLongLength() {
        return windows ? 4 : pointerLength;
    }

    /**
     * @return the length of <code>Bool</code>, the Windows <code>BOOL</code> (a C int)
     */
    public static int getBoolLength() {
        return 4;
    }

    public static int getCharLength() {
        return 1;
    }

    public static int getWideCharLength() {
        return 2;
    }

    public static boolean isLittleEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    }

    /**
     * @return <code>true</code> where the system's strings are wide (Windows)
     */
    public static boolean isUnicode() {
        return windows;
    }

    public static byte getDefaultCallingConvention() {
        // Windows uses stdcall by default and every other system uses cdecl.
        return windows ? Function.STDCALL_CALLING_CONVENTION : Function.CDECL_CALLING_CONVENTION;
    }

    /**
     * @return the length every argument slot is a multiple of
     */
    public static short getParameterAlignment() {
        return (short) pointerLength;
    }

    /**
     * @return the length of a parameter's argument slot: a structure or array passed by value
     * takes its length rounded up to the parameter alignment, any other parameter one slot
     */
    public static int getAlignedParameterLength(Parameter parameter) {
        int align = getParameterAlignment();
        // A structure or array passed by value takes its own length. Anything else takes one slot,
        // which is then rounded below.
        int length = CallbackLayout.getParameterType(parameter) == CallbackLayout.TYPE_COMPLEX ? parameter.getLength() : align;
        // This rounds up to whole slots. With 8-byte slots a 12-byte structure takes (12 + 7) / 8
        // * 8 = 16, and an int takes 8.
        return (length + align - 1) / align * align;
    }

    public static int strlen(long address) {
        return MemoryManager13.strlen(address);
    }

    /**
     * @return the number of 2-byte characters before the terminating zero
     */
    public static int wcslen(long address) {
        return MemoryManager13.wcslen(address);
    }
}
