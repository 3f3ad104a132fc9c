package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Maps to the native CALLCONV enumeration: the calling convention of a function.
 */
public class CallConv extends ComEnumeration {
    /**
     * These are the native numbers; keep them unchanged, since native values are compared with
     * them.
     */
    public static final int CC_FASTCALL = 0;
    public static final int CC_CDECL = 1;
    public static final int CC_PASCAL = 3;
    public static final int CC_STDCALL = 4;

    public CallConv() {
    }

    public CallConv(long value) {
        super(value);
    }
}
