/*
 * Holds a type library's attribute record as a native structure: GUID, locale, target system kind,
 * major and minor version numbers, and library flags, in that order. The constructor creates each
 * field and then registers them through initFields. The getters for the GUID, locale and system
 * kind return the field objects themselves, so changing them changes this structure. The three
 * 16-bit numbers are read and written as plain ints.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.LocaleID;

public class TLibAttr extends Structure {
    private GUID guid;
    // LCID of this library.
    private LocaleID lcid;
    // Target hardware for the type library.
    private SysKind sysKind;
    // Major version number
    private UInt16 majorVersion;
    // Minor version number
    private UInt16 minorVersion;
    // Library flags
    private UInt16 libFlags;


    public TLibAttr() {
        guid = new GUID();
        lcid = new LocaleID();
        sysKind = new SysKind();
        majorVersion = new UInt16();
        minorVersion = new UInt16();
        libFlags = new UInt16();

        initFields();
    }

    /**
     * The order of this array sets the native field order, so it must match the record being
     * filled; fields created after this call would not be part of the structure.
     */
    private void initFields() {
        Parameter[] fields = {guid, lcid, sysKind, majorVersion, minorVersion, libFlags};
        init(fields, (short)8);
    }

    public GUID getGuid() {
        return guid;
    }

    public LocaleID getLcid() {
        return lcid;
    }

    public SysKind getSyskind() {
        return sysKind;
    }

    /**
     * The unsigned 16-bit value is widened to an int, so the result is never negative.
     */
    public int getWMajorVerNum() {
        return (int)majorVersion.getValue();
    }

    public void setWMajorVerNum(int wMajorVerNum) {
        majorVersion.setValue(wMajorVerNum);
    }

    public int getWMinorVerNum() {
        return (int)minorVersion.getValue();
    }

    public void setWMinorVerNum(int wMinorVerNum) {
        minorVersion.setValue(wMinorVerNum);
    }

    public int getWLibFlags() {
        return (int)libFlags.getValue();
    }

    public void setWLibFlags(int wLibFlags) {
        libFlags.setValue(wLibFlags);
    }
}
