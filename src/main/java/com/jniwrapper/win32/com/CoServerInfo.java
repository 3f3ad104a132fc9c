/*
 * Describes a native structure of a reserved value, a pointer to a wide server name, a handle to
 * authentication data and a second reserved value. The auth data travels only as that handle.
 * setAuthInfo points the handle at a CoAuthInfo, and getAuthInfo reads it back through a new
 * CoAuthInfo.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.Handle;

public class CoServerInfo extends Structure {
    private UInt32 reserved1 = new UInt32();
    private Pointer name = new Pointer(new WideString());
    private Handle authInfo = new Handle();
    private UInt32 reserved2 = new UInt32();
    private Pointer authInfoPointer;

    public CoServerInfo() {
        init(new Parameter[]{reserved1, name, authInfo, reserved2});
    }

    public CoServerInfo(String name) {
        // Runs the no-argument constructor first, so the members are registered before the name is
        // written.
        this();
        setName(name);
    }


    public int getReserved1() {
        return (int) reserved1.getValue();
    }

    public void setReserved1(int value) {
        reserved1.setValue(value);
    }

    public String getName() {
        return ((WideString) name.getReferencedObject()).getValue();
    }

    public void setName(String value) {
        ((WideString) name.getReferencedObject()).setValue(value);
    }

    public CoAuthInfo getAuthInfo() {
        CoAuthInfo result = null;
        if (authInfo != null) {
            // Builds a fresh CoAuthInfo on each call and hands a pointer to it to asTypedPointer
            // on the handle. It does not return the object that was passed to setAuthInfo.
            result = new CoAuthInfo();
            Pointer pointer = new Pointer(result);
            authInfo.asTypedPointer(pointer);
        }

        return result;
    }

    public void setAuthInfo(CoAuthInfo value) {
        if (value != null) {
            authInfoPointer = new Pointer(value);  // kept: it owns the native copy the handle points at
            authInfoPointer.asVoidPointer(authInfo);
        }
    }

    public UInt32 getReserved2() {
        return reserved2;
    }

    public void setReserved2(UInt32 value) {
        reserved2 = value;
    }
}
