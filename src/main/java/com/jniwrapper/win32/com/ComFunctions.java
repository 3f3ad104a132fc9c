package com.jniwrapper.win32.com;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.WinFunctionCache;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.RegCls;
import com.jniwrapper.win32.ole.OleFunctions;

/**
 * COM utility function wrappers.
 */
public class ComFunctions extends WinFunctionCache {
    private static final String CO_INITIALIZE = "CoInitialize";
    private static final String CO_INITIALIZE_EX = "CoInitializeEx";
    private static final String CO_UNINITIALIZE = "CoUninitialize";
    private static final String CO_CREATE_INSTANCE = "CoCreateInstance";
    private static final String CO_GET_CLASS_OBJECT = "CoGetClassObject";
    private static final String CO_GET_OBJECT = "CoGetObject";
    private static final String GET_ACTIVE_OBJECT = "GetActiveObject";
    private static final String CO_REGISTER_CLASS_OBJECT = "CoRegisterClassObject";
    private static final String CO_REVOKE_CLASS_OBJECT = "CoRevokeClassObject";
    private static final String CO_CREATE_GUID = "CoCreateGuid";
    private static final String GET_CLASS_FILE = "GetClassFile";
    private static final String CO_TASK_MEM_ALLOC = "CoTaskMemAlloc";
    private static final String CO_TASK_MEM_REALLOC = "CoTaskMemRealloc";
    private static final String CO_TASK_MEM_FREE = "CoTaskMemFree";
    private static final String SYS_ALLOC_STRING = "SysAllocString";

    /**
     * Stands in for a null outer or registered unknown, so native calls always receive a parameter
     * object.
     */
    private static final IUnknown defaultUnknown = new IUnknownImpl();

    private static ComFunctions instance;

    private ComFunctions() {
        // The function cache is bound to oleaut32, while lookupFunction resolves names through
        // OleFunctions instead.
        super("oleaut32");
    }

    public static ComFunctions getInstance() {
        // Lazy creation without synchronization, so concurrent first calls may build more than one
        // instance.
        if (instance == null) {
            instance = new ComFunctions();
        }
        return instance;
    }

    private static Function lookupFunction(String functionName) {
        return OleFunctions.getInstance().getFunction(functionName);
    }

    /**
     * Initialize the COM library.
     */
    public static void coInitialize() throws ComException {
        Function coInitialize = lookupFunction(CO_INITIALIZE);

        HResult hResult = new HResult();
        // The empty handle is passed as the reserved argument.
        coInitialize.invoke(hResult, new Handle());
        ComException.checkResult(hResult);
    }

    /**
     * Initialize the COM library.
     */
    public static void coInitializeEx(CoInit coInit) {
        Function coInitializeEx = lookupFunction(CO_INITIALIZE_EX);

        HResult hResult = new HResult();
        // The empty handle fills the reserved slot, and the coInit value goes in as a 32-bit flag
        // word.
        coInitializeEx.invoke(hResult, new Handle(), new UInt32(coInit.getValue()));
        ComException.checkResult(hResult);
    }

    /**
     * Uninitialize the COM library.
     */
    public static void coUninitialize() {
        Function coUninitialize = lookupFunction(CO_UNINITIALIZE);
        // Passing null as the return target ignores any result.
        coUninitialize.invoke(null);
    }

    /**
     * Create instance of COM class specified by CLSID.
     *
     * @param clsid      class wide ID
     * @param outerUnk   aggregated or not object.
     * @param clsContext specify execution context
     * @param iunk       interface for output
     */
    public static void coCreateInstance(CLSID clsid, IUnknown outerUnk, ClsCtx clsContext, IUnknown iunk)
            throws ComException {
        Function coCreateInstance = lookupFunction(CO_CREATE_INSTANCE);

        HResult hResult = new HResult();

        // Argument order follows the native signature: clsid, outer unknown, context, interface
        // id, out interface. The iunk argument must be an IUnknownImpl or the cast fails.
        coCreateInstance.invoke(hResult,
                new Parameter[]{
                    new Pointer.Const(clsid), (outerUnk != null) ?
                    (Parameter) outerUnk : (Parameter) defaultUnknown, new UInt32(clsContext.getValue()),
                    new Pointer.Const(((IUnknownImpl) iunk).getIID()),
                    new Pointer.OutOnly((Parameter) iunk)
                });

        ComException.checkResult(hResult);
    }

    /**
     * Creates implementation of specified CLSID.
     */
    public static void coCreateInstanceEx(CLSID clsid, IUnknown outerUnk, ClsCtx clsContext, CoServerInfo serverInfo,
                                          IUnknownImpl iunk) {
        // A single MultiQI entry asks for the interface id of iunk, matching the count of 1 passed
        // below.
        MultiQI qi = new MultiQI();
        qi.setIID(iunk.getIID());

        Function coCreateInstanceEx = OleFunctions.getInstance().getFunction("CoCreateInstanceEx");

        HResult hResult = new HResult();

        coCreateInstanceEx.invoke(hResult,
                new Parameter[]{new Pointer.Const(clsid),
                                (outerUnk != null) ? (Parameter) outerUnk : (Parameter) defaultUnknown, new UInt32(clsContext.getValue()),
                                (serverInfo != null) ? new Pointer(serverInfo) : new Pointer.Void(0), new UInt32(1), new Pointer(qi)});

        // Only the call's overall HRESULT is checked; the entry's own hresult in qi is not read.
        ComException.checkResult(hResult);

        // Re-queries the returned interface so the caller's iunk receives the reference.
        qi.getInterface().queryInterface(iunk.getIID(), iunk);
    }

    /**
     * Retrieves a reference to the requested COM class object.
     */
    public static void coGetClassObject(CLSID classID, ClsCtx clsContext,
                                        Pointer.Void serverInfo, IUnknown iunk) throws ComException {
        Function coGetClassObject = lookupFunction(CO_GET_CLASS_OBJECT);

        HResult hResult = new HResult();

        // The serverInfo argument is passed through as is, and may point to null.
        coGetClassObject.invoke(hResult,
                new Parameter[]{new Pointer.Const(classID), new UInt32(clsContext.getValue()), serverInfo,
                                new Pointer.Const(((IUnknownImpl) iunk).getIID()),
                                new Pointer.OutOnly((Parameter) iunk)
                });

        ComException.checkResult(hResult);
    }

    public static void coGetObject(String moniker, IUnknownImpl iunk) {
        Function coGetObject = lookupFunction(CO_GET_OBJECT);

        HResult hResult = new HResult();

        // The empty handle is passed where bind options would go.
        coGetObject.invoke(hResult,
                new Parameter[]{new WideString(moniker), new Handle(), new Pointer(iunk.getIID()), new Pointer(iunk)});

        ComException.checkResult(hResult);
    }

    /**
     * Registers the supplied object for a single class in the OLE class table.
     *
     * @param clsid     The CLSID to be registered for the object. COM uses the CLSID as a key
     *                  into the OLE class table to get a pointer to the IClassFactory interface of specified object
     * @param pUnk      A pointer to an IUnknown interface on the class object whose availability
     *                  you want to publish in the OLE class table
     * @param clsCtx    Requested context
     * @param regFlags  registration flags
     * @return cookie that identifies the registered class object
     */
    public static UInt32 coRegisterClassObject(CLSID clsid, IUnknown pUnk, ClsCtx clsCtx, RegCls regFlags)
            throws ComException {
        // On success the cookie holds the value that coRevokeClassObject needs later.
        UInt32 cookie = new UInt32();
        Function coRegisterClassObject = lookupFunction(CO_REGISTER_CLASS_OBJECT);

        HResult hResult = new HResult();

        coRegisterClassObject.invoke(hResult,
                new Parameter[]{new Pointer.Const(clsid), (pUnk != null) ? (Parameter) pUnk : (Parameter) defaultUnknown,
                                new UInt32(clsCtx.getValue()), new UInt32(regFlags.getValue()), new Pointer.OutOnly(cookie)});

        ComException.checkResult(hResult);
        return cookie;
    }

    /**
     * Deregisters a class object previously registered.
     *
     * @param cookie DWORD value that identifies the class object to be revoked. This value was obtained from the successful CoRegisterClassObject function call that initially registered the class object.
     */
    public static void coRevokeClassObject(UInt32 cookie) throws ComException {
        Function coRevokeClassObject = lookupFunction(CO_REVOKE_CLASS_OBJECT);

        HResult hResult = new HResult();

        coRevokeClassObject.invoke(hResult, cookie);

        ComException.checkResult(hResult);
    }

    /**
     * This function is equivalent to coCreateInstance, except that it returns the created object
     * as a return value.
     */
    public static IUnknown coCreateInstance(CLSID clsid, IUnknown unknown, ClsCtx clsContext)
            throws ComException {
        // Wraps the four-argument overload and returns a fresh IUnknownImpl filled by it.
        IUnknownImpl resultUnknown = new IUnknownImpl();
        coCreateInstance(clsid, unknown, clsContext, resultUnknown);
        return resultUnknown;
    }

    /**
     * Creates pseudo-unique global unique identifier.
     */
    public static GUID coCreateGuid() throws ComException {
        GUID guid = new GUID();

        Function coCreateGuid = lookupFunction(CO_CREATE_GUID);

        HResult hResult = new HResult();

        coCreateGuid.invoke(hResult,
                new Pointer.OutOnly(guid));

        ComException.checkResult(hResult);
        return guid;
    }

    public static BStr sysAllocString(BStr source) {
        BStr target = new BStr();
        // Uses the oleaut32 cache directly rather than lookupFunction.
        getInstance().getFunction(SYS_ALLOC_STRING).invoke(target, source);
        return target;
    }

    public static void sysFreeString(BStr bstr) {
        // The string is freed natively, so the BStr must not free it again when collected.
        boolean autoDelete = bstr.isAutoDelete();
        bstr.setAutoDelete(false);
        getInstance().getFunction("SysFreeString").invoke(null, bstr);
        bstr.setValue(null);
        bstr.setAutoDelete(autoDelete);
    }


    public static Pointer.Void coTaskMemAlloc(final ULongInt size) {
        Pointer.Void result = new Pointer.Void();
        // The result may be a null pointer if allocation fails, and the native result is not
        // checked here.
        lookupFunction(CO_TASK_MEM_ALLOC).invoke(result, size);
        return result;
    }

    public static Pointer.Void coTaskMemRealloc(final Pointer.Void ptr, final ULongInt size) {
        Pointer.Void result = new Pointer.Void();
        lookupFunction(CO_TASK_MEM_REALLOC).invoke(result, ptr, size);
        return result;
    }

    public static void coTaskMemFree(final Pointer.Void ptr) {
        lookupFunction(CO_TASK_MEM_FREE).invoke(null, ptr);
    }

    public static CLSID getClassFromFile(String fileName) throws ComException {
        CLSID clsid = new CLSID();
        Function getClassFile = lookupFunction(GET_CLASS_FILE);

        HResult hResult = new HResult();

        // The file name is passed as a BStr.
        getClassFile.invoke(hResult, new BStr(fileName), new Pointer(clsid));
        ComException.checkResult(hResult);
        return clsid;
    }

    public static IUnknown getActiveObject(CLSID clsid) {
        Function getActiveObject = getInstance().getFunction(GET_ACTIVE_OBJECT);
        IUnknownImpl iunk = new IUnknownImpl();

        HResult hResult = new HResult();
        // The empty handle fills the reserved argument.
        getActiveObject.invoke(hResult, new Parameter[]{new Pointer(clsid), new Handle(), new Pointer(iunk)});
        ComException.checkResult(hResult);
        return iunk;
    }

}
