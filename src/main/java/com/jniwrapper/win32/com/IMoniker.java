package com.jniwrapper.win32.com;

/**
 * The COM interface of a moniker: a name that identifies an object.
 */
public interface IMoniker extends IUnknown {
    /**
     * The standard COM identifier of IMoniker; it must not change.
     */
    String INTERFACE_IDENTIFIER = "{0000000F-0000-0000-C000-000000000046}";
}
