package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Function;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client of an object's IPersistFile interface: the object kept in a file.
 */
public class IPersistFileImpl extends IUnknownImpl {
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{0000010B-0000-0000-C000-000000000046}";

    /**
     * Built once per class and returned by getIID, which IUnknownImpl's constructors and clone use
     * to pick the interface.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IPersistFileImpl() {
    }

    public IID getIID() {
        return iid;
    }

    /**
     * Saves the object into a file.
     *
     * @param fileName the file
     * @param remember whether the file becomes the object's current file
     */
    public void save(BStr fileName, VariantBool remember) throws ComException {
        // Slot 6 is Save. In the IPersistFile vtable, GetClassID, IsDirty and Load follow
        // IUnknown's three methods and come before Save.
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, fileName, remember);
    }

    /**
     * The copy holds a reference of its own, taken through QueryInterface.
     */
    public Object clone() {
        IPersistFileImpl result = new IPersistFileImpl();
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
