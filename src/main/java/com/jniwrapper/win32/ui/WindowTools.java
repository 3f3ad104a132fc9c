package com.jniwrapper.win32.ui;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.util.JAWT;
import com.jniwrapper.util.JAWT_DrawingSurface;
import com.jniwrapper.util.JAWT_DrawingSurfaceInfo;

import java.awt.Component;

/**
 * Native windows of AWT components.
 */
public class WindowTools {
    private WindowTools() {
    }

    /**
     * Returns the native window of a displayable component, through its JAWT drawing surface:
     * on X11 the drawable, the first member of the platform information.
     *
     * @return the window handle, 0 if the component has no native window (not displayable)
     */
    public static long getWindowHandle(Component component) {
        Pointer.Void drawable = new Pointer.Void();
        JAWT_DrawingSurface surface = JAWT.getDrawingSurface(component);
        try {
            // A lock error means there is no drawing surface to read, as for a component that is
            // not displayable. The outer finally still frees the surface on this early return.
            if ((surface.lock() & JAWT.JAWT_LOCK_ERROR) != 0) {
                return 0;
            }
            try {
                // The platform structure holds drawable as its only member, so the native call
                // writes the window handle straight into drawable.
                Pointer info = new Pointer(new JAWT_DrawingSurfaceInfo(new Structure(new Parameter[]{drawable})));
                surface.getDrawingSurfaceInfo(info);
                // The handle already sits in drawable, so the info can go before the unlock.
                surface.freeDrawingSurfaceInfo(info);
            } finally {
                surface.unlock();
            }
        } finally {
            JAWT.freeDrawingSurface(surface);
        }
        return drawable.getValue();
    }
}
