package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * The vtable of IUnknown: QueryInterface, AddRef and Release, calling the IUnknownServer methods
 * <code>queryInterface(IID, Pointer.Void)</code>, <code>addRef()</code> and <code>release()</code>.
 * The vtable of a derived interface extends this class and appends its own methods with
 * {@link #addMembers}, in the order of the interface's declaration.
 */
public class IUnknownVTBL extends CoInterfaceVTBL {
    /**
     * Creates the IUnknown vtable of the COM class described by <code>metaInfo</code>.
     *
     * @param metaInfo the class whose objects the callbacks call
     */
    public IUnknownVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // Starts from an empty member list so that the first addMembers call has an array to
        // append to.
        init(new Parameter[0]);
        // Order fixes the slots: queryInterface 0, addRef 1, release 2. Derived vtables rely on
        // these three coming first.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("queryInterface", new HResult(),
                new Parameter[]{new Pointer.Const(new IID()), new Pointer.OutOnly(new Pointer.Void())}),
            new VirtualMethodCallback("addRef", new UInt32(), new Parameter[0]),
            new VirtualMethodCallback("release", new UInt32(), new Parameter[0])
        });
    }

    /**
     * Appends methods to the vtable.
     *
     * @param methods the VirtualMethodCallbacks of the methods, in vtable order
     */
    protected void addMembers(Parameter[] methods) {
        // Rebuilds the whole member list on each call. Calling order decides slot numbers, so a
        // derived constructor must append its methods in declaration order after super.
        Parameter[] members = getMembers();
        Parameter[] result = new Parameter[members.length + methods.length];
        System.arraycopy(members, 0, result, 0, members.length);
        System.arraycopy(methods, 0, result, members.length, methods.length);
        init(result);
    }

    /**
     * Returns an interface parameter for a vtable method: a wrapper that never releases the
     * interface it last held, since the reference belongs to the caller.
     *
     * @param wrapper the wrapper
     * @return the wrapper, with auto-delete off
     */
    protected static IUnknownImpl unownedInterface(IUnknownImpl wrapper) {
        // Auto-delete is off so that collecting the parameter wrapper never releases a reference
        // that native code handed in.
        wrapper.setAutoDelete(false);
        return wrapper;
    }
}
