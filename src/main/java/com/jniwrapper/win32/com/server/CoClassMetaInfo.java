package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.types.IID;

import java.util.Map;

/**
 * What the vtables of a COM class served from Java know of it: the Java class of its objects, the
 * vtable of each interface it answers, and the object behind each interface pointer that native
 * code calls through.
 */
public interface CoClassMetaInfo {
    /**
     * Returns the class whose methods the vtable callbacks call.
     *
     * @return class of the objects
     */
    Class getInstanceClass();

    /**
     * Returns the vtables of the class: the IID of each interface mapped to a Pointer to its vtable.
     *
     * @return map from IID to vtable pointer
     */
    Map getMapIIDToVTBLPointer();

    /**
     * Returns the IID of the interface that is asked for when none is named.
     *
     * @return default interface IID
     */
    IID getDefaultInterfaceIID();

    /**
     * Maps every interface pointer of the object to it, so that its vtable callbacks find it.
     *
     * @param instance the object
     */
    void registerInstance(IUnknownServer instance);

    /**
     * Forgets an object whose last reference is released.
     *
     * @param instance the object
     */
    void unregisterInstance(IUnknownServer instance);

    /**
     * Returns the object that owns an interface pointer.
     *
     * @param voidPtr the interface pointer
     * @return the object, or null if none is registered for it
     */
    IUnknownServer getInstanceByInterfacePointer(Pointer.Void voidPtr);
}
