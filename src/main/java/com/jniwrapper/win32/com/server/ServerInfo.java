package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The meta-info of the class factories themselves: each IClassFactoryServer is an object answering
 * IUnknown and IClassFactory, through which the COM runtime creates the objects of its class.
 */
public class ServerInfo implements CoClassMetaInfo {
    /**
     * The class factory's default interface, and the key of its IClassFactory vtable.
     */
    private static final IID IID_IClassFactory = new IID(IClassFactory.INTERFACE_IDENTIFIER);

    private final Map vtblMap = new HashMap();
    /**
     * A registered factory stays reachable until its last reference is released.
     */
    private final Map instances = new HashMap();

    public ServerInfo() {
        // Both vtables get this meta-info, so their callbacks look up factories here.
        vtblMap.put(new IID(IUnknown.INTERFACE_IDENTIFIER), new Pointer(new IUnknownVTBL(this)));
        vtblMap.put(IID_IClassFactory, new Pointer(new IClassFactoryVTBL(this)));
    }

    public Class getInstanceClass() {
        return IClassFactoryServer.class;
    }

    public Map getMapIIDToVTBLPointer() {
        return vtblMap;
    }

    public IID getDefaultInterfaceIID() {
        return IID_IClassFactory;
    }

    public synchronized void registerInstance(IUnknownServer instance) {
        // Adds one entry per interface pointer of the factory, all mapping to the same instance,
        // so a call through either interface finds it.
        for (Iterator i = instance.getInterfacePointerMap().values().iterator(); i.hasNext();) {
            Pointer.Void voidPtr = new Pointer.Void();
            ((Pointer) i.next()).asVoidPointer(voidPtr);
            instances.put(voidPtr, instance);
        }
    }

    public synchronized void unregisterInstance(IUnknownServer instance) {
        // Removes every entry of the instance, whichever interface pointer it was registered
        // under.
        instances.values().removeAll(Collections.singleton(instance));
    }

    public synchronized IUnknownServer getInstanceByInterfacePointer(Pointer.Void voidPtr) {
        return (IUnknownServer) instances.get(voidPtr);
    }
}
