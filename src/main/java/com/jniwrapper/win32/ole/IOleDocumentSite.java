package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The site of a document object, which activates it.
 */
public interface IOleDocumentSite extends IUnknown {
    /**
     * Kept in the braced form that GUID.setValue and IID.create accept.
     */
    String INTERFACE_IDENTIFIER = "{B722BCC7-4E68-101B-A2BC-00AA00404770}";
}
