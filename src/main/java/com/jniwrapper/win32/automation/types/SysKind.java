package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Maps to the native SYSKIND enumeration: the target platform of a type library.
 */
public class SysKind extends ComEnumeration {
    public static final int SYS_WIN16 = 0;
    public static final int SYS_WIN32 = 1;
    public static final int SYS_MAC = 2;
    /**
     * These are the native numbers read from type libraries; keep them unchanged.
     */
    public static final int SYS_WIN64 = 3;

    public SysKind() {
    }

    public SysKind(long value) {
        super(value);
    }
}
