package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The site of an embedded object in its container.
 */
public interface IOleClientSite extends IUnknown {
    /**
     * Same text as IOleClientSiteImpl.INTERFACE_IDENTIFIER; change both together.
     */
    String INTERFACE_IDENTIFIER = "{00000118-0000-0000-C000-000000000046}";
}
