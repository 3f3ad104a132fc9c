/*
 * Wraps an IStorage pointer so Java code can commit a storage. Clones ask the same object for the
 * interface again.
 */
package com.jniwrapper.win32.stg.impl;

import com.jniwrapper.Function;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.IStorage;
import com.jniwrapper.win32.stg.types.StgCommit;

/**
 * Client of a storage's IStorage interface.
 */
public class IStorageImpl extends IUnknownImpl implements IStorage {
    private static final IID iid = IID.create(IStorage.INTERFACE_IDENTIFIER);

    public IStorageImpl() {
    }

    public IID getIID() {
        return iid;
    }

    public void commit(StgCommit grfCommitFlags) throws ComException {
        // Slot 9 is Commit: IUnknown's three slots plus the six IStorage methods before it.
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION, grfCommitFlags);
    }

    public Object clone() {
        IStorageImpl result = new IStorageImpl();
        // A null wrapper clones to an unconnected one without any COM call.
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
