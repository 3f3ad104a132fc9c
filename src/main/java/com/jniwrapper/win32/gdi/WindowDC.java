package com.jniwrapper.win32.gdi;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.ui.User32;
import com.jniwrapper.win32.ui.Wnd;

/**
 * The device context of a whole window (GetWindowDC), given back with ReleaseDC.
 */
public class WindowDC extends DC {
    private final Wnd window;

    /**
     * @param window the window, a null handle for the whole screen
     */
    public WindowDC(Wnd window) {
        this.window = window;
        // The handle GetWindowDC returns is written straight into this object.
        User32.getInstance().getFunction("GetWindowDC").invoke(this, window);
    }

    /**
     * @return the device context of the window
     */
    public static DC getWindowDC(Wnd window) {
        return new WindowDC(window);
    }

    /**
     * Gives the device context back to the window.
     */
    public void release() {
        // ReleaseDC needs the same window the DC came from, hence the kept field; its result is
        // ignored.
        User32.getInstance().getFunction("ReleaseDC").invoke(new Int32(), window, this);
        setValue(0);
    }
}
