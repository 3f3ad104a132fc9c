/*
 * Builds the callback table through which native COM code calls a Java object acting as an
 * in-place frame window. Its twelve entries follow IUnknown's in vtable order: the two IOleWindow
 * methods, then the four IOleInPlaceUIWindow methods, then the six frame methods. Each one returns
 * an HRESULT to the native caller.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ui.Wnd;

/**
 * The vtable of IOleInPlaceFrame, served by a Java COM object: the IOleWindow methods; of
 * IOleInPlaceUIWindow getBorder(Rect) filling it, requestBorderSpace(Rect), setBorderSpace(Rect),
 * setActiveObject(IUnknownImpl object, Pointer.Void name); insertMenus(Handle, Pointer.Void),
 * setMenu(Handle, Handle, Wnd), removeMenus(Handle), setStatusText(Pointer.Void),
 * enableModeless(Bool), translateAccelerator(Pointer.Void message, UInt16 command).
 */
public class IOleInPlaceFrameVTBL extends IUnknownVTBL {
    public IOleInPlaceFrameVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // Slots count on from IUnknown's three, so getWindow sits in slot 3 and
        // translateAccelerator in slot 14. Adding, dropping or reordering an entry shifts every
        // later slot and sends callers to the wrong method. Out-only entries, such as getBorder's
        // Rect, are for the Java method to fill, while Const ones are only read.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("getWindow", new HResult(), new Parameter[]{new Pointer.OutOnly(new Wnd())}, 0),
            new VirtualMethodCallback("contextSensitiveHelp", new HResult(), new Parameter[]{new Bool()}),
            new VirtualMethodCallback("getBorder", new HResult(), new Parameter[]{new Pointer.OutOnly(new Rect())}),
            new VirtualMethodCallback("requestBorderSpace", new HResult(),
                new Parameter[]{new Pointer.Const(new Rect())}),
            new VirtualMethodCallback("setBorderSpace", new HResult(), new Parameter[]{new Pointer.Const(new Rect())}),
            new VirtualMethodCallback("setActiveObject", new HResult(),
                new Parameter[]{unownedInterface(new IUnknownImpl()), new Pointer.Void()}),
            new VirtualMethodCallback("insertMenus", new HResult(), new Parameter[]{new Handle(), new Pointer.Void()}),
            new VirtualMethodCallback("setMenu", new HResult(), new Parameter[]{new Handle(), new Handle(), new Wnd()}),
            new VirtualMethodCallback("removeMenus", new HResult(), new Parameter[]{new Handle()}),
            new VirtualMethodCallback("setStatusText", new HResult(), new Parameter[]{new Pointer.Void()}),
            new VirtualMethodCallback("enableModeless", new HResult(), new Parameter[]{new Bool()}),
            new VirtualMethodCallback("translateAccelerator", new HResult(),
                new Parameter[]{new Pointer.Void(), new UInt16()})
        });
    }
}
