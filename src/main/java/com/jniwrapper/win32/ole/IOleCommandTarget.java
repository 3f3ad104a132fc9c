package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * Commands sent between an object and its container.
 */
public interface IOleCommandTarget extends IUnknown {
    /**
     * Kept in the braced form that GUID.setValue and IID.create accept.
     */
    String INTERFACE_IDENTIFIER = "{B722BCCB-4E68-101B-A2BC-00AA00404770}";
}
