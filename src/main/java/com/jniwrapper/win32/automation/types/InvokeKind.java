package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Maps to the native INVOKEKIND enumeration: how a member is invoked.
 */
public class InvokeKind extends ComEnumeration {
    /**
     * One bit each, so kinds can be tested with masks; they match the wFlags bits of
     * IDispatch::Invoke.
     */
    public static final int INVOKE_FUNC = 1;
    public static final int INVOKE_PROPERTYGET = 2;
    public static final int INVOKE_PROPERTYPUT = 4;
    public static final int INVOKE_PROPERTYPUTREF = 8;

    public InvokeKind() {
    }

    public InvokeKind(long value) {
        super(value);
    }
}
