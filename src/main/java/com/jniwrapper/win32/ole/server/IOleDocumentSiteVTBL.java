/*
 * Builds the callback table through which native COM code calls a Java object acting as a document
 * site. Its one entry comes after IUnknown's, takes the view's interface pointer and returns an
 * HRESULT.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

/**
 * The vtable of IOleDocumentSite, served by a Java COM object: activateMe(IUnknownImpl view).
 */
public class IOleDocumentSiteVTBL extends IUnknownVTBL {
    public IOleDocumentSiteVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        addMembers(new Parameter[]{
            new VirtualMethodCallback("activateMe", new HResult(),
                new Parameter[]{unownedInterface(new IUnknownImpl())})
        });
    }
}
