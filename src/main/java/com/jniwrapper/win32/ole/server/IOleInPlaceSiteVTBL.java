/*
 * Builds the callback table through which native COM code calls a Java object acting as the site
 * of an in-place active object. Its twelve entries follow IUnknown's in vtable order, with the two
 * IOleWindow methods first. Each returns an HRESULT, so the Java methods report success or failure
 * through it.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Bool;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ui.Wnd;

/**
 * The vtable of IOleInPlaceSite, served by a Java COM object: the IOleWindow methods,
 * canInPlaceActivate(), onInPlaceActivate(), onUIActivate(), getWindowContext(IUnknownImpl frame,
 * IUnknownImpl document, Rect position, Rect clip, Pointer.Void frameInfo) filling its arguments,
 * scroll(LongInt), onUIDeactivate(Bool), onInPlaceDeactivate(), discardUndoState(),
 * deactivateAndUndo(), onPosRectChange(Rect).
 */
public class IOleInPlaceSiteVTBL extends IUnknownVTBL {
    public IOleInPlaceSiteVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // IUnknown holds slots 0 to 2, so getWindow takes slot 3 and onPosRectChange slot 14, and
        // the array order must not change. getWindowContext hands the Java method four
        // out-pointers to fill, two for interfaces and two for Rects, plus a plain pointer to the
        // frame information. onPosRectChange's Rect is Const and is only read.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("getWindow", new HResult(), new Parameter[]{new Pointer.OutOnly(new Wnd())}, 0),
            new VirtualMethodCallback("contextSensitiveHelp", new HResult(), new Parameter[]{new Bool()}),
            new VirtualMethodCallback("canInPlaceActivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onInPlaceActivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onUIActivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("getWindowContext", new HResult(),
                new Parameter[]{new Pointer.OutOnly(unownedInterface(new IUnknownImpl())),
                    new Pointer.OutOnly(unownedInterface(new IUnknownImpl())), new Pointer.OutOnly(new Rect()),
                    new Pointer.OutOnly(new Rect()), new Pointer.Void()}),
            new VirtualMethodCallback("scroll", new HResult(), new Parameter[]{new LongInt()}),
            new VirtualMethodCallback("onUIDeactivate", new HResult(), new Parameter[]{new Bool()}),
            new VirtualMethodCallback("onInPlaceDeactivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("discardUndoState", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("deactivateAndUndo", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onPosRectChange", new HResult(), new Parameter[]{new Pointer.Const(new Rect())})
        });
    }
}
