/*
 * Calls an IClassFactory object through its vtable. createInstance and lockServer use slots 3 and
 * 4, which follow IUnknown's three, and a failure HRESULT becomes a ComException.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client side of <code>IClassFactory</code>.
 */
public class IClassFactoryImpl extends IUnknownImpl implements IClassFactory {
    private static final IID iid = IID.create(IClassFactory.INTERFACE_IDENTIFIER);

    public IClassFactoryImpl() {
    }

    public IID getIID() {
        return iid;
    }

    public void createInstance(IUnknown pUnkOuter, IID riid, IUnknown ppvObject) throws ComException {
        // A null outer unknown is passed as a null pointer, and ppvObject is cast to Parameter so
        // it can receive the new interface.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION,
                pUnkOuter != null ? (Parameter) pUnkOuter : PTR_NULL, new Pointer.Const(riid),
                new Pointer.OutOnly((Parameter) ppvObject));
    }

    public void lockServer(VariantBool fLock) throws ComException {
        invokeStandardVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, fLock);
    }

    public Object clone() {
        IClassFactoryImpl result = new IClassFactoryImpl();
        // A null wrapper clones to a null one; otherwise the query gives the clone a reference of
        // its own.
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
