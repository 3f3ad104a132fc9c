package com.jniwrapper.win32.automation.types;

import com.jniwrapper.UInt16;

/**
 * Maps to the native VARTYPE: the 16-bit type code of a variant (VT_* values, with the
 * VT_ARRAY (0x2000) and VT_BYREF (0x4000) flags).
 */
public class VarType extends UInt16 {
    public VarType() {
    }

    /**
     * The flags combine with a base code, for example 0x2000 | 3 is an array of VT_I4.
     */
    public VarType(long value) {
        super(value);
    }

    public Object clone() {
        return new VarType(getValue());
    }
}
