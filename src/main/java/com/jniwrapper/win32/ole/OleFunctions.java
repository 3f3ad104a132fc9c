package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.WinFunctionCache;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IPersistStorageImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.DC;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleRender;
import com.jniwrapper.win32.stg.IStorage;

/**
 * The functions of the ole32 library: the COM runtime that
 * {@link com.jniwrapper.win32.com.ComFunctions} looks up here, and OLE.
 */
public class OleFunctions extends WinFunctionCache {
    /**
     * Created with the class, so every wrapper shares one cache of ole32 entry points.
     */
    private static final OleFunctions instance = new OleFunctions();

    private OleFunctions() {
        super("ole32");
    }

    /**
     * @return the shared function cache of ole32
     */
    public static OleFunctions getInstance() {
        return instance;
    }

    /**
     * The wrappers drop the HResult, so checkResult is the only place a failing call is noticed.
     */
    private static HResult call(String name, Parameter[] arguments) throws ComException {
        HResult result = new HResult();
        instance.getFunction(name).invoke(result, arguments);
        ComException.checkResult(result);
        return result;
    }

    /**
     * A null optional argument stays in place as a null pointer, keeping the argument order fixed.
     * A non-null value that is not a Parameter throws ClassCastException.
     */
    private static Parameter orNull(Object parameter) {
        return parameter != null ? (Parameter) parameter : IUnknownImpl.PTR_NULL;
    }

    /**
     * Initializes OLE on the calling thread.
     */
    public static void oleInitialize() throws ComException {
        // Call on each thread before the Ole functions below; the single argument is reserved.
        call("OleInitialize", new Parameter[]{new Pointer.Void()});
    }

    /**
     * Creates an embedded object of a class, kept in <code>storage</code>.
     *
     * @param formatEtc the format to cache for the object's presentation, or <code>null</code>
     * @param object receives the interface <code>iid</code> of the object
     */
    public static void oleCreate(CLSID clsid, IID iid, OleRender render, Parameter formatEtc,
                                 IOleClientSite clientSite, IStorage storage, IUnknown object) throws ComException {
        // clsid and iid travel as read-only pointers; the object wrapper is written back through
        // Pointer.OutOnly.
        call("OleCreate", new Parameter[]{new Pointer.Const(clsid), new Pointer.Const(iid), render,
                orNull(formatEtc), orNull(clientSite), (Parameter) storage, new Pointer.OutOnly((Parameter) object)});
    }

    /**
     * Creates an embedded object from the contents of a file, kept in <code>storage</code>.
     *
     * @param clsid must be the null class: the class comes from the file
     */
    public static void oleCreateFromFile(CLSID clsid, BStr fileName, IID iid, OleRender render, Parameter formatEtc,
                                         IOleClientSite clientSite, IStorage storage, IUnknown object)
            throws ComException {
        // The order is ole32's: fileName comes after clsid and before iid.
        call("OleCreateFromFile", new Parameter[]{new Pointer.Const(clsid), fileName, new Pointer.Const(iid), render,
                orNull(formatEtc), orNull(clientSite), (Parameter) storage, new Pointer.OutOnly((Parameter) object)});
    }

    /**
     * Loads the object kept in a storage.
     *
     * @param clientSite the site of the object, or <code>null</code>
     * @return the interface <code>iid</code> of the object
     */
    public static IUnknown oleLoad(IStorage storage, IID iid, IOleClientSite clientSite) throws ComException {
        IUnknownImpl result = new IUnknownImpl();
        // The wrapper is an IUnknownImpl whatever interface iid asks for.
        call("OleLoad", new Parameter[]{(Parameter) storage, new Pointer.Const(iid), orNull(clientSite),
                new Pointer.OutOnly(result)});
        return result;
    }

    /**
     * Saves an object into a storage: its class, then its data.
     *
     * @param sameAsLoad whether <code>storage</code> is the one the object was loaded from
     */
    public static void oleSave(IPersistStorageImpl persistStorage, IStorage storage, VariantBool sameAsLoad)
            throws ComException {
        call("OleSave", new Parameter[]{persistStorage, (Parameter) storage, sameAsLoad});
    }

    /**
     * Puts an object into the running state.
     */
    public static void oleRun(IUnknown object) throws ComException {
        call("OleRun", new Parameter[]{(Parameter) object});
    }

    /**
     * Locks a running object in the running state, or unlocks it.
     */
    public static void oleLockRunning(IUnknown object, VariantBool lock, VariantBool lastUnlockCloses)
            throws ComException {
        // A lock keeps the object running until the matching unlock; lastUnlockCloses decides
        // whether that unlock closes it.
        call("OleLockRunning", new Parameter[]{(Parameter) object, lock, lastUnlockCloses});
    }

    /**
     * Tells an object that it is embedded (1) or not (0).
     */
    public static void oleSetContainedObject(IUnknown object, Int32 contained) throws ComException {
        call("OleSetContainedObject", new Parameter[]{(Parameter) object, contained});
    }

    /**
     * Draws an object into a device context.
     */
    public static void oleDraw(IUnknown object, DvAspect aspect, DC dc, Rect bounds) throws ComException {
        // bounds goes as a pointer to a read-only rectangle in the logical units of the DC.
        call("OleDraw", new Parameter[]{(Parameter) object, aspect, dc, new Pointer.Const(bounds)});
    }

    /**
     * Cuts the remote connections to an object.
     */
    public static void coDisconnectObject(IUnknown object) throws ComException {
        // The second argument is reserved and must be 0, which new Int32() supplies.
        call("CoDisconnectObject", new Parameter[]{(Parameter) object, new Int32()});
    }
}
