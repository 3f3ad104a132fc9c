package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Maps to the native VARKIND enumeration: the kind of a variable.
 */
public class VarKind extends ComEnumeration {
    public static final int VAR_PERINSTANCE = 0;
    public static final int VAR_STATIC = 1;
    public static final int VAR_CONST = 2;
    /**
     * These are the native numbers; keep them unchanged, since native values are compared with
     * them.
     */
    public static final int VAR_DISPATCH = 3;

    public VarKind() {
    }

    public VarKind(long value) {
        super(value);
    }
}
