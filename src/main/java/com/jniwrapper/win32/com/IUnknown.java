package com.jniwrapper.win32.com;

import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.types.IID;

/**
 * The COM interface that every interface extends: reference counting and interface lookup.
 */
public interface IUnknown {
    /**
     * The standard IID of IUnknown. IUnknownImpl builds its IID from this constant, so every
     * wrapper class for another interface overrides getIID. ServerInfo uses it as the key of the
     * IUnknown vtable.
     */
    String INTERFACE_IDENTIFIER = "{00000000-0000-0000-C000-000000000046}";

    /**
     * Asks the object for another of its interfaces.
     *
     * @param riid the identifier of the interface asked for
     * @param ppvObject receives the interface; it must be a parameter such as an
     * {@link com.jniwrapper.win32.com.impl.IUnknownImpl}
     * @throws ComException if the object has no such interface (E_NOINTERFACE)
     */
    void queryInterface(IID riid, IUnknown ppvObject) throws ComException;

    /**
     * Adds a reference to the object.
     *
     * @return the new reference count, which is meant for tests only
     */
    UInt32 addRef();

    /**
     * Releases a reference to the object.
     *
     * @return the new reference count, which is meant for tests only
     */
    UInt32 release();

    /**
     * @return <code>true</code> if this refers to no object
     */
    boolean isNull();

    /**
     * Makes this refer to no object, without releasing it.
     */
    void setNull();
}
