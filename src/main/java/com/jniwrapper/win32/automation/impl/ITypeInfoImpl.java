/*
 * Wraps an ITypeInfo interface pointer and supplies its interface identifier from one shared
 * static IID. clone returns a null wrapper for a null one, and otherwise one filled by
 * queryInterface.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.win32.automation.ITypeInfo;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client side of <code>ITypeInfo</code>.
 */
public class ITypeInfoImpl extends IUnknownImpl implements ITypeInfo {
    private static final IID iid = IID.create(ITypeInfo.INTERFACE_IDENTIFIER);

    public ITypeInfoImpl() {
    }

    public IID getIID() {
        return iid;
    }

    public Object clone() {
        ITypeInfoImpl result = new ITypeInfoImpl();
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
