package com.jniwrapper.win32.com;

import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.types.IID;

/**
 * The COM interface that creates the objects of a class.
 */
public interface IClassFactory extends IUnknown {
    /**
     * The standard COM identifier of IClassFactory; lockServer locks are counted, so each true
     * call needs a later false one.
     */
    String INTERFACE_IDENTIFIER = "{00000001-0000-0000-C000-000000000046}";

    /**
     * Creates an object of the class.
     *
     * @param pUnkOuter the controlling unknown when the object is aggregated, or <code>null</code>
     * @param riid the interface asked for
     * @param ppvObject receives the interface
     * @throws ComException if the object cannot be created
     */
    void createInstance(IUnknown pUnkOuter, IID riid, IUnknown ppvObject) throws ComException;

    /**
     * Keeps the class's server in memory, or lets it go.
     */
    void lockServer(VariantBool fLock) throws ComException;
}
