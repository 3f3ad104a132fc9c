/*
 * Describes a native structure of an IID pointer, an interface slot and an HRESULT, registered in
 * that order. coCreateInstanceEx sets the IID and passes the structure to the native call. It then
 * queries the interface that the call left in the slot.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

public class MultiQI extends Structure {
    private Pointer iidPointer = new Pointer(new IID());
    private IUnknownImpl unknown = new IUnknownImpl();
    private Int32 hresult = new Int32();

    public MultiQI() {
        init(new Parameter[] {
                iidPointer, unknown, hresult
        });
    }

    /**
     * Returns null when the IID pointer holds no address.
     */
    public IID getIID() {
        if (!iidPointer.isNull()) {
            return (IID) iidPointer.getReferencedObject();
        } else {
            return null;
        }
    }

    public void setIID(IID iid) {
        iidPointer.setReferencedObject(iid);
    }

    public IUnknown getInterface() {
        return unknown;
    }

    public Int32 getHresult() {
        return hresult;
    }
}
