package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * Notifications of an object to its container: data and view changes, save, rename and close.
 */
public interface IAdviseSink extends IUnknown {
    /**
     * Same text as IAdviseSinkImpl.INTERFACE_IDENTIFIER; change both together.
     */
    String INTERFACE_IDENTIFIER = "{0000010F-0000-0000-C000-000000000046}";
}
