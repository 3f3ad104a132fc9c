package com.jniwrapper.win32.stg;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.stg.impl.ILockBytesImpl;
import com.jniwrapper.win32.stg.impl.IStorageImpl;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.system.GlobalMemoryBlock;

/**
 * The structured storage functions of ole32.
 */
public class StorageFunctions {
    private StorageFunctions() {
    }

    /**
     * Every function here returns an HRESULT; checkResult turns a failure into a ComException, so
     * out values reach callers only on success.
     */
    private static void call(String name, Parameter[] arguments) throws ComException {
        HResult result = new HResult();
        OleFunctions.getInstance().getFunction(name).invoke(result, arguments);
        ComException.checkResult(result);
    }

    /**
     * Makes a byte array over a global memory block.
     *
     * @param global the block, a null handle for a new one
     * @param deleteOnRelease whether releasing the byte array frees the block
     */
    public static ILockBytesImpl createILockBytesOnHGlobal(GlobalMemoryBlock global, boolean deleteOnRelease)
            throws ComException {
        ILockBytesImpl result = new ILockBytesImpl();
        call("CreateILockBytesOnHGlobal",
                new Parameter[]{global, new Bool(deleteOnRelease), new Pointer.OutOnly(result)});
        return result;
    }

    /**
     * @return the global memory block under a byte array made by {@link #createILockBytesOnHGlobal}
     */
    public static GlobalMemoryBlock getGlobalFromILockBytes(ILockBytesImpl lockBytes) throws ComException {
        GlobalMemoryBlock result = new GlobalMemoryBlock();
        // Gives the block itself, not a copy; who frees it was decided at creation.
        call("GetHGlobalFromILockBytes", new Parameter[]{lockBytes, new Pointer.OutOnly(result)});
        return result;
    }

    /**
     * Makes a new storage on a byte array.
     */
    public static IStorage stgCreateDocfileOnILockBytes(ILockBytesImpl lockBytes, StgMode mode, Int32 reserved)
            throws ComException {
        IStorageImpl result = new IStorageImpl();
        // reserved must be 0; the new storage fills result through the out pointer.
        call("StgCreateDocfileOnILockBytes", new Parameter[]{lockBytes, mode, reserved, new Pointer.OutOnly(result)});
        return result;
    }

    /**
     * Opens the storage kept in a byte array.
     *
     * @param priority a storage opened before, or <code>null</code>
     * @param exclude the names of elements to leave out (SNB), or <code>null</code>
     */
    public static IStorage stgOpenStorageOnILockBytes(ILockBytesImpl lockBytes, IStorage priority, StgMode mode,
                                                      Parameter exclude, Int32 reserved) throws ComException {
        IStorageImpl result = new IStorageImpl();
        // A null priority or exclude goes out as a null pointer; the cast gives the conditional
        // one type.
        call("StgOpenStorageOnILockBytes", new Parameter[]{lockBytes,
                priority != null ? (Parameter) priority : IUnknownImpl.PTR_NULL, mode,
                exclude != null ? exclude : IUnknownImpl.PTR_NULL, reserved, new Pointer.OutOnly(result)});
        return result;
    }
}
