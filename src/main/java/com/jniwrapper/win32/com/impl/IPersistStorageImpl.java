package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.IStorage;

/**
 * Client of an object's IPersistStorage interface: the object kept in a storage.
 */
public class IPersistStorageImpl extends IUnknownImpl {
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{0000010A-0000-0000-C000-000000000046}";

    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IPersistStorageImpl() {
    }

    /**
     * Asks <code>unknown</code> for its IPersistStorage; stays null if it has none.
     */
    public IPersistStorageImpl(IUnknown unknown) {
        // IUnknownImpl calls this class's getIID, so the query asks for IPersistStorage. A
        // ComException is caught there and leaves the wrapper null instead of propagating.
        super(unknown);
    }

    public IID getIID() {
        return iid;
    }

    /**
     * Makes the object a new one, kept in <code>storage</code>.
     */
    public void initNew(IStorage storage) throws ComException {
        // Slot 5 is InitNew. In the IPersistStorage vtable, GetClassID and IsDirty follow
        // IUnknown's three methods.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, (Parameter) storage);
    }

    /**
     * Tells the object that its save is complete.
     *
     * @param storage the object's new storage, or <code>null</code> to keep its storage
     */
    public void saveCompleted(IStorage storage) throws ComException {
        // Slot 8 is SaveCompleted. A null storage is sent as PTR_NULL.
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION,
                storage != null ? (Parameter) storage : PTR_NULL);
    }

    public Object clone() {
        IPersistStorageImpl result = new IPersistStorageImpl();
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
