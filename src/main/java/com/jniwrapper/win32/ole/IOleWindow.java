package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ui.Wnd;

/**
 * A window of an object or of its container.
 */
public interface IOleWindow extends IUnknown {
    /**
     * Every in-place interface here extends IOleWindow, so getWindow follows IUnknown's three
     * methods.
     */
    String INTERFACE_IDENTIFIER = "{00000114-0000-0000-C000-000000000046}";

    /**
     * @return the window
     */
    Wnd getWindow() throws ComException;
}
