package com.jniwrapper.win32.ui;

import com.jniwrapper.Bool;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.Handle;

import java.awt.Component;

/**
 * A window handle (HWND) and the user32 functions of a window.
 */
public class Wnd extends Handle {
    /**
     * Creates a null handle.
     */
    public Wnd() {
    }

    public Wnd(long value) {
        super(value);
    }

    /**
     * Creates the handle of a displayable component's native window.
     *
     * @see WindowTools#getWindowHandle(Component)
     */
    public Wnd(Component component) {
        // A component that is not displayable gives 0, so this constructs a null handle.
        super(WindowTools.getWindowHandle(component));
    }

    /**
     * @return the window that has the keyboard focus in the calling thread's input
     */
    public static Wnd getFocus() {
        Wnd result = new Wnd();
        // GetFocus takes no arguments. The result is a null handle when no window of this thread's
        // input has the focus.
        User32.getInstance().getFunction("GetFocus").invoke(result);
        return result;
    }

    /**
     * @return the parent window, a null handle for a top window
     */
    public Wnd getParent() {
        Wnd result = new Wnd();
        User32.getInstance().getFunction("GetParent").invoke(result, this);
        return result;
    }

    /**
     * @return the identifier of the thread that made the window, 0 if it is no window
     */
    public int getThreadId() {
        UInt32 result = new UInt32();
        // Only the thread id, which is the return value, is used. The Pointer.Void fills the
        // process-id argument.
        User32.getInstance().getFunction("GetWindowThreadProcessId").invoke(result, this, new Pointer.Void());
        // The cast keeps the low 32 bits, so ids above Integer.MAX_VALUE come out negative.
        return (int) result.getValue();
    }

    /**
     * Puts a message in the queue of the window's thread.
     *
     * @return whether the message was posted
     */
    public boolean postMessage(int message, int wParam, int lParam) {
        Bool result = new Bool();
        // The message is masked to its unsigned 32-bit value. wParam goes as an unsigned and
        // lParam as a signed pointer-sized value, as WPARAM and LPARAM are.
        User32.getInstance().getFunction("PostMessageW").invoke(result,
                new Parameter[]{this, new UInt32(message & 0xFFFFFFFFL), new ULongInt(wParam), new LongInt(lParam)});
        return result.getValue();
    }

    public Object clone() {
        // Only the handle value is copied. Both objects name the same window.
        return new Wnd(getValue());
    }
}
