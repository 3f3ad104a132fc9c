package com.jniwrapper.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;

/**
 * The Windows <code>MSG</code>: a message of a thread's message queue, with its window, its
 * parameters, its time and the cursor position.
 */
public class Msg extends Structure {
    private final Handle hwnd = new Handle();
    private final UInt32 message = new UInt32();
    private final ULongInt wParam = new ULongInt();
    private final LongInt lParam = new LongInt();
    private final UInt32 time = new UInt32();
    /**
     * The cursor position as two 32-bit ints, x then y.
     */
    private final Structure point = new Structure(new Parameter[]{new Int32(), new Int32()});

    public Msg() {
        // This order is the native MSG layout.
        init(new Parameter[]{hwnd, message, wParam, lParam, time, point});
    }

    /**
     * @return the window the message is for, 0 for a message of the thread
     */
    public Handle getHwnd() {
        return hwnd;
    }

    /**
     * @return the message identifier
     */
    public UInt32 getMessage() {
        return message;
    }

    public Object clone() {
        Msg result = new Msg();
        // Copies through the bytes of this message, so the clone gets every field, the point
        // included.
        result.read(toByteArray(this), 0);
        return result;
    }
}
