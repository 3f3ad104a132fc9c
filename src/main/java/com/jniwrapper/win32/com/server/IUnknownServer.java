package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A COM object implemented in Java. It has one interface pointer for each interface that its
 * class registers (native memory holding the address of that interface's vtable), a reference
 * count, and answers QueryInterface over those interfaces. Native code calls it through the
 * vtables; Java code may call the same methods directly.
 */
public class IUnknownServer implements IUnknown {
    // E_NOINTERFACE
    private static final int E_NOINTERFACE = 0x80004002;
    // CLASS_E_NOAGGREGATION
    private static final int CLASS_E_NOAGGREGATION = 0x80040110;

    private final CoClassMetaInfo metaInfo;
    private final Map interfacePointers = new HashMap();
    private int refCount = 0;

    /**
     * Creates the object with an interface pointer for each interface of its class.
     *
     * @param metaInfo the class of the object
     */
    public IUnknownServer(CoClassMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
        Map vtbls = metaInfo.getMapIIDToVTBLPointer();
        for (Iterator i = vtbls.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Each object gets its own slot holding the vtable's address. The slot's address is
            // therefore an interface pointer unique to this object, which registerInstance maps
            // back to it.
            interfacePointers.put(entry.getKey(), new Pointer((Pointer) entry.getValue()));
        }
    }

    /**
     * Returns the interface pointers of the object: each IID mapped to a Pointer to the vtable
     * pointer, whose address is the interface pointer that native code receives.
     *
     * @return map from IID to interface pointer
     */
    public Map getInterfacePointerMap() {
        return interfacePointers;
    }

    /**
     * Makes the object known to its class and hands out its first reference.
     *
     * @param pUnkOuter    the controlling unknown; aggregation is not supported, so it must be null
     * @param requiredIID  the interface asked for, null for the class's default interface
     * @param ppvObject    receives the interface
     * @throws ComException CLASS_E_NOAGGREGATION, or E_NOINTERFACE if the class lacks the interface
     */
    public void create(IUnknown pUnkOuter, IID requiredIID, IUnknown ppvObject) throws ComException {
        // A wrapper that refers to no object counts as no outer unknown, the same as null.
        if (pUnkOuter != null && !pUnkOuter.isNull()) {
            throw new ComException(CLASS_E_NOAGGREGATION);
        }
        // The lookup comes first, so a missing interface throws before the object is registered or
        // counted.
        Pointer.Void ptr = getInterfacePointer(requiredIID == null ? metaInfo.getDefaultInterfaceIID() : requiredIID);
        metaInfo.registerInstance(this);
        // The order is register, then assign, then addRef. Native callbacks can find the object as
        // soon as the pointer is handed out, and the count reaches 1 for that first reference.
        assign(ppvObject, ptr);
        addRef();
    }

    /**
     * Returns the address of this object's slot for the IID. That address is the interface
     * pointer, not the vtable address.
     */
    private Pointer.Void getInterfacePointer(IID iid) throws ComException {
        Pointer ptr = (Pointer) interfacePointers.get(iid);
        if (ptr == null) {
            throw new ComException(E_NOINTERFACE);
        }
        Pointer.Void result = new Pointer.Void();
        ptr.asVoidPointer(result);
        return result;
    }

    /**
     * The target must be an IUnknownImpl. No reference is added here, so each caller adds one.
     */
    private static void assign(IUnknown target, Pointer.Void value) {
        ((IUnknownImpl) target).fromVoidPointer(value);
    }

    /**
     * QueryInterface as native code calls it: writes the interface pointer, or null if the object
     * lacks the interface.
     *
     * @param riid      the interface asked for
     * @param ppvObject receives the interface pointer
     * @throws ComException E_NOINTERFACE if the object lacks the interface
     */
    public void queryInterface(IID riid, Pointer.Void ppvObject) throws ComException {
        // Cleared first, so on E_NOINTERFACE the caller's out pointer is null, as COM requires.
        ppvObject.setValue(0);
        ppvObject.setValue(getInterfacePointer(riid).getValue());
        addRef();
    }

    public void queryInterface(IID riid, IUnknown ppvObject) throws ComException {
        assign(ppvObject, getInterfacePointer(riid));
        addRef();
    }

    public synchronized UInt32 addRef() {
        return new UInt32(++refCount);
    }

    /**
     * Releases a reference; the last one unregisters the object from its class, which lets it go.
     */
    public UInt32 release() {
        // Decremented under the lock but unregistered outside it. Only the call that brings the
        // count to exactly 0 unregisters.
        int count;
        synchronized (this) {
            count = --refCount;
        }
        if (count == 0) {
            metaInfo.unregisterInstance(this);
        }
        return new UInt32(count);
    }

    public boolean isNull() {
        // A live server object always counts as non-null.
        return false;
    }

    /**
     * Does nothing: the object itself can not refer to no object.
     */
    public void setNull() {
    }
}
