package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Maps to the native FUNCKIND enumeration: how a function is reached.
 */
public class FuncKind extends ComEnumeration {
    public static final int FUNC_VIRTUAL = 0;
    public static final int FUNC_PUREVIRTUAL = 1;
    public static final int FUNC_NONVIRTUAL = 2;
    public static final int FUNC_STATIC = 3;
    /**
     * Members of a dispatch interface, reached through IDispatch::Invoke rather than a vtable
     * slot.
     */
    public static final int FUNC_DISPATCH = 4;

    public FuncKind() {
    }

    public FuncKind(long value) {
        super(value);
    }
}
