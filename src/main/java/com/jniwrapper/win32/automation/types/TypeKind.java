/*
 * Names the numeric kinds of a type description as int constants, running 0 to 7 in the order of
 * the native enumeration. Each instance holds one such value through the base enumeration class.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Maps to the native TYPEKIND enumeration: the kind of a type description.
 */
public class TypeKind extends ComEnumeration {
    public static final int TKIND_ENUM = 0;
    public static final int TKIND_RECORD = 1;
    public static final int TKIND_MODULE = 2;
    public static final int TKIND_INTERFACE = 3;
    public static final int TKIND_DISPATCH = 4;
    public static final int TKIND_COCLASS = 5;
    public static final int TKIND_ALIAS = 6;
    public static final int TKIND_UNION = 7;

    public TypeKind() {
    }

    public TypeKind(long value) {
        super(value);
    }
}
