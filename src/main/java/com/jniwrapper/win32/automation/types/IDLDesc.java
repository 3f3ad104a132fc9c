package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * Maps to the native IDLDESC: a reserved pointer-sized word and the IDL flags.
 */
public class IDLDesc extends Structure {
    private Pointer.Void dwReserved = new Pointer.Void();
    private UInt16 wIDLFlags = new UInt16();

    public IDLDesc() {
        init(new Parameter[] {dwReserved, wIDLFlags}, (short) 8);
    }

    /**
     * Copies only the flags; the reserved word keeps the new structure's value, so a clone never
     * carries it over.
     */
    public IDLDesc(IDLDesc copy) {
        this();
        wIDLFlags.setValue(copy.wIDLFlags.getValue());
    }

    public Object clone() {
        return new IDLDesc(this);
    }
}
