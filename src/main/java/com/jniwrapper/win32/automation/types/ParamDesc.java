/*
 * Mirrors the native PARAMDESC layout as a pointer followed by 16-bit flags, and exposes the flags
 * as an int. The copy constructor and clone carry both fields over.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * Maps to the native PARAMDESC: a pointer to the default value description and the parameter
 * flags.
 */
public class ParamDesc extends Structure {
    private Pointer.Void pparamdescex = new Pointer.Void();
    private UInt16 wParamFlags = new UInt16();

    public ParamDesc() {
        init(new Parameter[] {pparamdescex, wParamFlags}, (short) 8);
    }

    public ParamDesc(ParamDesc copy) {
        this();
        // Only the pointer value is copied, so the copy and the source point at the same
        // default-value description.
        pparamdescex.setValue(copy.pparamdescex.getValue());
        wParamFlags.setValue(copy.wParamFlags.getValue());
    }

    public int getWParamFlags() {
        return (int) wParamFlags.getValue();
    }

    public void setWParamFlags(int flags) {
        wParamFlags.setValue(flags);
    }

    public Object clone() {
        return new ParamDesc(this);
    }
}
