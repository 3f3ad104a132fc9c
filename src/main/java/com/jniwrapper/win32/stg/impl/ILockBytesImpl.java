package com.jniwrapper.win32.stg.impl;

import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client of an ILockBytes interface: the byte array under a storage.
 */
public class ILockBytesImpl extends IUnknownImpl {
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{0000000A-0000-0000-C000-000000000046}";

    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public ILockBytesImpl() {
    }

    public IID getIID() {
        return iid;
    }

    public Object clone() {
        ILockBytesImpl result = new ILockBytesImpl();
        // A null wrapper clones to a null one; otherwise queryInterface fills result with a new
        // reference to the same object.
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
