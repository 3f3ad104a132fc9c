/*
 * Builds the table of callbacks through which native COM code calls a Java object acting as an OLE
 * client site. Each entry names the Java method to run, declares an HRESULT as its result and
 * gives the types of the arguments to read from the native call.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

/**
 * The vtable of IOleClientSite, served by a Java COM object: saveObject(), getMoniker(UInt32, UInt32)
 * giving the moniker, getContainer() giving the container, showObject(), onShowWindow(Bool),
 * requestNewObjectLayout().
 */
public class IOleClientSiteVTBL extends IUnknownVTBL {
    public IOleClientSiteVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // The entries follow IUnknown's three slots in the order of IOleClientSite's vtable,
        // because callers reach a method by its slot and not its name. The Java methods for
        // getMoniker and getContainer receive out-pointers and fill them with an interface.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("saveObject", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("getMoniker", new HResult(),
                new Parameter[]{new UInt32(), new UInt32(), new Pointer.OutOnly(unownedInterface(new IUnknownImpl()))}),
            new VirtualMethodCallback("getContainer", new HResult(),
                new Parameter[]{new Pointer.OutOnly(unownedInterface(new IUnknownImpl()))}),
            new VirtualMethodCallback("showObject", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onShowWindow", new HResult(), new Parameter[]{new Bool()}),
            new VirtualMethodCallback("requestNewObjectLayout", new HResult(), new Parameter[0])
        });
    }
}
