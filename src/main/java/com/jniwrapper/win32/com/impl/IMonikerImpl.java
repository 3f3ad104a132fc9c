/*
 * Wraps an IMoniker interface pointer, adding its interface identifier and a clone that queries
 * the same object for IMoniker, so the copy holds its own reference.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client side of <code>IMoniker</code>.
 */
public class IMonikerImpl extends IUnknownImpl implements IMoniker {
    private static final IID iid = IID.create(IMoniker.INTERFACE_IDENTIFIER);

    public IMonikerImpl() {
    }

    public IID getIID() {
        return iid;
    }

    public Object clone() {
        IMonikerImpl result = new IMonikerImpl();
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
