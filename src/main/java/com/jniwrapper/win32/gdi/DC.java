package com.jniwrapper.win32.gdi;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.WinFunctionCache;

/**
 * A device context (HDC) of gdi32.
 */
public class DC extends Handle {
    /**
     * One cache for every DC, with the functions looked up by name.
     */
    private static final WinFunctionCache gdi32 = new WinFunctionCache("gdi32");

    /**
     * Creates a null handle, to be filled by a function that returns a device context.
     */
    public DC() {
    }

    /**
     * @param index the capability, e.g. 88 (LOGPIXELSX) for the horizontal dots per inch
     * @return the value of the capability
     */
    public int getDeviceCaps(int index) {
        Int32 result = new Int32();
        gdi32.getFunction("GetDeviceCaps").invoke(result, this, new Int32(index));
        return (int) result.getValue();
    }

    /**
     * Cuts the clip region down to a rectangle.
     *
     * @return the kind of region left: 1 empty, 2 a rectangle, 0 for an error
     */
    public int intersectClipRect(int left, int top, int right, int bottom) {
        Int32 result = new Int32();
        // Coordinates are logical units; the right and bottom edges lie outside the rectangle.
        gdi32.getFunction("IntersectClipRect").invoke(result,
                new Parameter[]{this, new Int32(left), new Int32(top), new Int32(right), new Int32(bottom)});
        return (int) result.getValue();
    }

    /**
     * Deletes the device context.
     */
    public void release() {
        // DeleteDC suits created DCs; a DC from GetWindowDC goes back through ReleaseDC, as
        // WindowDC does. The Bool result is ignored.
        gdi32.getFunction("DeleteDC").invoke(new Bool(), this);
        // Zeroed, so a second release passes a null handle.
        setValue(0);
    }
}
