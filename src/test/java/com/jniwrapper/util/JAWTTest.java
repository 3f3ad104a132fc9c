/*
 * Shows a Canvas in a Frame on the X display and runs the JAWT cycle twenty times with one info
 * object: get the surface, lock, fill the info, check bounds, clip and X11 data, free the info,
 * unlock and free the surface. The drawable is then mapped back to the canvas, and the canvas is
 * drawn on under the AWT lock. A second test expects the lock to fail for a canvas that was never
 * shown.
 */
package com.jniwrapper.util;

import static org.junit.Assert.*;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;
import org.junit.Test;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * JAWT on the X display that DISPLAY names.
 */
public class JAWTTest {
    /** The caller's platform info: X11's JAWT_X11DrawingSurfaceInfo. */
    static class X11Info extends Structure {
        /**
         * The members keep X11's order and types; ULongInt holds the XIDs, which are unsigned
         * longs.
         */
        ULongInt drawable = new ULongInt();
        Pointer.Void display = new Pointer.Void();
        ULongInt visualID = new ULongInt();
        ULongInt colormapID = new ULongInt();
        Int depth = new Int();

        X11Info() {
            init(new Parameter[] {drawable, display, visualID, colormapID, depth});
        }
    }

    @Test
    public void drawingSurfaceOfShowingCanvas() throws Exception {
        Frame frame = new Frame("JAWTTest");
        Canvas canvas = new Canvas();
        frame.add(canvas);
        frame.setSize(200, 150);
        frame.setVisible(true);
        try {
            // A native window exists only once the canvas is showing.
            while (!canvas.isShowing()) {
                Thread.sleep(20);
            }
            // Waiting for an empty task on the event thread lets pending events finish before JAWT
            // is used.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            X11Info x11 = new X11Info();
            // The info is built over x11, so the platform info it points at is read into x11's
            // members.
            JAWT_DrawingSurfaceInfo info = new JAWT_DrawingSurfaceInfo(x11);
            Pointer infoPointer = new Pointer(info);
            // one info and one pointer for many cycles: the freed info is never written again
            for (int i = 0; i < 20; i++) {
                JAWT_DrawingSurface surface = JAWT.getDrawingSurface(canvas);
                assertEquals(0, surface.lock() & JAWT.JAWT_LOCK_ERROR);
                surface.getDrawingSurfaceInfo(infoPointer);
                // The drawing bounds must match the canvas size.
                assertEquals(canvas.getWidth(), info.getBounds().getWidth());
                assertEquals(canvas.getHeight(), info.getBounds().getHeight());
                assertTrue(info.getClipSize().getValue() >= 1);
                // The first clip rectangle must lie within the canvas width.
                JAWT_Rectangle clip = (JAWT_Rectangle) info.getClip().getElement(0);
                assertTrue(clip.getWidth() > 0 && clip.getWidth() <= canvas.getWidth());
                assertTrue(x11.drawable.getValue() != 0 && !x11.display.isNull());
                surface.freeDrawingSurfaceInfo(infoPointer);
                surface.unlock();
                JAWT.freeDrawingSurface(surface);
            }
            long drawable = x11.drawable.getValue();

            // The drawable from the last cycle must map back to the same canvas.
            assertSame(canvas, JAWT.getComponentFromHandle(new Pointer.Void(drawable)));
            // Unlocked in finally so a failure while drawing does not leave AWT locked.
            JAWT.lockAWT();
            try {
                Graphics g = canvas.getGraphics();
                g.fillRect(0, 0, 10, 10);
                g.dispose();
            } finally {
                JAWT.unlockAWT();
            }
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void lockFailsOnComponentNotShowing() {
        JAWT_DrawingSurface surface = JAWT.getDrawingSurface(new Canvas());
        try {
            // This canvas is never added to a shown container, so the lock must report the error
            // bit.
            assertEquals(JAWT.JAWT_LOCK_ERROR, surface.lock() & JAWT.JAWT_LOCK_ERROR);
        } finally {
            JAWT.freeDrawingSurface(surface);
        }
    }
}
