package com.jniwrapper.win32.ole;

/**
 * The frame window of a container: menus, status text and accelerators of an object active in place.
 */
public interface IOleInPlaceFrame extends IOleInPlaceUIWindow {
    /**
     * A frame is also a document window: it extends IOleInPlaceUIWindow, then IOleWindow.
     */
    String INTERFACE_IDENTIFIER = "{00000116-0000-0000-C000-000000000046}";
}
