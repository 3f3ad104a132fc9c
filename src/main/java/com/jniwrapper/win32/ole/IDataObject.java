package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The data of an object in its formats.
 */
public interface IDataObject extends IUnknown {
    /**
     * Same text as IDataObjectImpl.INTERFACE_IDENTIFIER; change both together.
     */
    String INTERFACE_IDENTIFIER = "{0000010E-0000-0000-C000-000000000046}";
}
