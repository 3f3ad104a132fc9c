/*
 * Declares the calls a container's frame and document windows make on an object that is active in
 * place, on top of IOleWindow's getWindow. translateAccelerator gives a keyboard message to the
 * object and returns its HResult for the caller to read. The other calls pass activation, border
 * changes and modeless state on to the object. Each call throws ComException when it fails.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;

/**
 * The object active in place, as its container's frame and document windows talk to it.
 */
public interface IOleInPlaceActiveObject extends IOleWindow {
    String INTERFACE_IDENTIFIER = "{00000117-0000-0000-C000-000000000046}";

    HResult translateAccelerator(Msg lpmsg) throws ComException;

    void onFrameWindowActivate(VariantBool fActivate) throws ComException;

    void onDocWindowActivate(VariantBool fActivate) throws ComException;

    void resizeBorder(Rect prcBorder, IOleInPlaceUIWindow pUIWindow, VariantBool fFrameWindow) throws ComException;

    void enableModeless(VariantBool fEnable) throws ComException;
}
