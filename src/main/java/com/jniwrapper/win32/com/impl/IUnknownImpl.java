package com.jniwrapper.win32.com.impl;

import com.jniwrapper.DataBuffer;
import com.jniwrapper.Function;
import com.jniwrapper.FunctionCall;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client side of a COM interface: a pointer-sized parameter holding the interface pointer, whose
 * methods are called through the object's vtable. Receive an interface into it with
 * <code>new Pointer.OutOnly(iunk)</code>.
 * <p>
 * A wrapper with auto-delete on (the default) releases its interface once it is garbage
 * collected; switch it off, or {@link #setNull()} after {@link #release()}, for references that
 * the wrapper does not own.
 */
public class IUnknownImpl extends Pointer.Void implements IUnknown {
    /**
     * A null pointer argument.
     */
    public static final Pointer.Void PTR_NULL = new Pointer.Void();

    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * E_POINTER, the result of calling a method of a null interface.
     */
    private static final int E_POINTER = 0x80004003;

    /**
     * Keeps the buffer and offset rather than a value, so at collection it reads whatever the
     * wrapper holds then. After setNull that is 0, and nothing is released.
     */
    private final Releaser releaser = new Releaser(getDataBuffer(), getDataBufferOffset());

    /**
     * Creates a wrapper that refers to no object yet.
     */
    public IUnknownImpl() {
        // Every wrapper is registered, including null ones. Their releaser finds 0 and does
        // nothing.
        NativeResourceCollector.getInstance().addNativeResource(this, releaser);
    }

    /**
     * Creates a wrapper over the same object, asking it for this class's interface.
     *
     * @param unknownObject the wrapper of the object
     * @throws ComException if the object has no such interface
     */
    protected IUnknownImpl(IUnknownImpl unknownObject) throws ComException {
        // this() must run first so the releaser is registered before the query fills this
        // wrapper's slot.
        this();
        unknownObject.queryInterface(getIID(), this);
    }

    /**
     * Creates a wrapper over the same object, asking it for this class's interface; the wrapper
     * stays null if the object has no such interface.
     *
     * @param unknownObject the object
     */
    public IUnknownImpl(IUnknown unknownObject) {
        this();
        try {
            unknownObject.queryInterface(getIID(), this);
        } catch (ComException e) {
            // A failed query leaves the wrapper referring to no object, so callers test isNull()
            // instead of catching.
            setNull();
        }
    }

    /**
     * Creates an object of a class and wraps this class's interface of it.
     */
    public IUnknownImpl(CLSID clsid, ClsCtx clsCtx) throws ComException {
        this(clsid, null, clsCtx);
    }

    /**
     * Creates an object of a class, aggregated into <code>unknownObject</code> unless that is
     * <code>null</code>, and wraps this class's interface of it.
     */
    public IUnknownImpl(CLSID clsid, IUnknown unknownObject, ClsCtx clsCtx) throws ComException {
        this();
        // coCreateInstance writes the new interface into this wrapper. The wrapper then owns that
        // reference and releases it at collection if auto-delete stays on.
        ComFunctions.coCreateInstance(clsid, unknownObject, clsCtx, this);
    }

    /**
     * @return the identifier of the interface that this class wraps
     */
    public IID getIID() {
        return iid;
    }

    public void queryInterface(IID riid, IUnknown ppvObject) throws ComException {
        // Slot 0 is QueryInterface. On success the object has already added the reference that
        // ppvObject now owns.
        invokeStandardVirtualMethod(0, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(riid),
                new Pointer.OutOnly((Parameter) ppvObject));
    }

    /**
     * Asks the object for the interface of <code>ppvObject</code>'s class.
     */
    public void queryInterface(IUnknownImpl ppvObject) throws ComException {
        queryInterface(ppvObject.getIID(), ppvObject);
    }

    public UInt32 addRef() {
        UInt32 result = new UInt32();
        // Slot 1 is AddRef. The returned count is informational only.
        invokeVirtualMethod(1, Function.STDCALL_CALLING_CONVENTION, result, new Parameter[0]);
        return result;
    }

    public UInt32 release() {
        UInt32 result = new UInt32();
        // Slot 2 is Release. The wrapper keeps its pointer, so unless setNull follows or
        // auto-delete is off, collection releases it a second time.
        invokeVirtualMethod(2, Function.STDCALL_CALLING_CONVENTION, result, new Parameter[0]);
        return result;
    }

    public boolean isAutoDelete() {
        return releaser.autoDelete;
    }

    /**
     * @param autoDelete whether the interface is released when this wrapper is garbage collected
     */
    public void setAutoDelete(boolean autoDelete) {
        releaser.autoDelete = autoDelete;
    }

    /**
     * Makes this wrapper refer to no object, without releasing it.
     */
    public void setNull() {
        // A zero slot makes isNull() true and makes the releaser skip Release.
        setValue(0);
    }

    /**
     * Sets <code>pointer</code> to the interface pointer.
     */
    public void asVoidPointer(Pointer.Void pointer) {
        pointer.setValue(getValue());
    }

    /**
     * Makes this wrapper refer to the interface at <code>pointer</code>, without adding a reference.
     */
    public void fromVoidPointer(Pointer.Void pointer) {
        // No AddRef happens. With auto-delete on, this wrapper now releases the reference at
        // collection.
        setValue(pointer.getValue());
    }

    /**
     * Calls a method that returns an <code>HRESULT</code>.
     *
     * @param methodIndex the index of the method in the vtable, counting QueryInterface as 0
     * @return the result, a success code
     * @throws ComException if the result is a failure code
     */
    public HResult invokeStandardVirtualMethod(int methodIndex, byte callingConvention, Parameter[] parameters)
            throws ComException {
        HResult result = new HResult();
        invokeVirtualMethod(methodIndex, callingConvention, result, parameters);
        // Throws for failure codes only. Success codes other than S_OK are returned to the caller.
        ComException.checkResult(result);
        return result;
    }

    public HResult invokeStandardVirtualMethod(int methodIndex, byte callingConvention) throws ComException {
        return invokeStandardVirtualMethod(methodIndex, callingConvention, new Parameter[0]);
    }

    public HResult invokeStandardVirtualMethod(int methodIndex, byte callingConvention, Parameter p1)
            throws ComException {
        return invokeStandardVirtualMethod(methodIndex, callingConvention, new Parameter[]{p1});
    }

    public HResult invokeStandardVirtualMethod(int methodIndex, byte callingConvention, Parameter p1, Parameter p2)
            throws ComException {
        return invokeStandardVirtualMethod(methodIndex, callingConvention, new Parameter[]{p1, p2});
    }

    public HResult invokeStandardVirtualMethod(int methodIndex, byte callingConvention, Parameter p1, Parameter p2,
                                               Parameter p3) throws ComException {
        return invokeStandardVirtualMethod(methodIndex, callingConvention, new Parameter[]{p1, p2, p3});
    }

    /**
     * Calls the method at <code>methodIndex</code> of the vtable with this interface pointer
     * as its first argument, followed by <code>parameters</code>.
     *
     * @param returnValue receives the result, or <code>null</code> to ignore it
     * @throws ComException E_POINTER if this wrapper refers to no object
     */
    public void invokeVirtualMethod(int methodIndex, byte callingConvention, Parameter returnValue,
                                    Parameter[] parameters) throws ComException {
        // Checked before the native call so that a null interface gives E_POINTER instead of a
        // call through address 0.
        if (isNull()) {
            throw new ComException(E_POINTER);
        }
        callVirtual(getValue(), methodIndex, callingConvention, returnValue, parameters);
    }

    private static void callVirtual(long object, int methodIndex, byte callingConvention, Parameter returnValue,
                                    Parameter[] parameters) {
        FunctionCall.getSharedInstance().callVirtual(Function.registerPointer(object), methodIndex,
                callingConvention, returnValue, parameters);
    }

    /**
     * @return a wrapper that holds a reference of its own to the same interface
     */
    public Object clone() {
        // Always builds a plain IUnknownImpl, so subclasses override clone to keep their type and
        // IID.
        IUnknownImpl result = new IUnknownImpl();
        if (!isNull()) {
            queryInterface(getIID(), result);
        }
        return result;
    }

    /**
     * Releases the interface held in a wrapper's slot once the wrapper is collected.
     */
    private static class Releaser implements NativeResource {
        private final DataBuffer slot;
        private final int offset;
        private boolean autoDelete = true;

        Releaser(DataBuffer slot, int offset) {
            this.slot = slot;
            this.offset = offset;
        }

        public void release() {
            // Reads the slot at release time. A value of 0 means null or already cleared.
            long object = slot.readPointer(offset);
            if (autoDelete && object != 0) {
                // Calls slot 2 (Release) directly on the stored address, since the wrapper itself
                // may already be gone.
                callVirtual(object, 2, Function.STDCALL_CALLING_CONVENTION, new UInt32(), new Parameter[0]);
            }
        }
    }
}
