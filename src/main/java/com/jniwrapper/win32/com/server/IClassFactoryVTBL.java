package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * The vtable of IClassFactory: after IUnknown's methods, CreateInstance and LockServer, calling
 * IClassFactoryServer's <code>createInstance(IUnknown, IID, IUnknown)</code> and
 * <code>lockServer(VariantBool)</code>. The COM runtime creates objects through it.
 */
public class IClassFactoryVTBL extends IUnknownVTBL {
    /**
     * Creates the IClassFactory vtable.
     *
     * @param metaInfo the meta-info of the class factories
     */
    public IClassFactoryVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // These follow QueryInterface, AddRef and Release, so createInstance sits in slot 3 and
        // lockServer in slot 4, matching IClassFactoryImpl. The interface arguments have
        // auto-delete off because the caller owns those references.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("createInstance", new HResult(),
                new Parameter[]{unownedInterface(new IUnknownImpl()), new Pointer.Const(new IID()),
                                new Pointer(unownedInterface(new IUnknownImpl()))}),
            new VirtualMethodCallback("lockServer", new HResult(), new Parameter[]{new VariantBool()})
        });
    }
}
