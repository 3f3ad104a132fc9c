package com.jniwrapper.win32;

import com.jniwrapper.Pointer;

/**
 * A Windows handle: a pointer-sized value that only the system interprets.
 */
public class Handle extends Pointer.Void {
    public Handle() {
    }

    public Handle(long value) {
        super(value);
    }

    public Object clone() {
        // The copy carries the same value. Nothing is done to the system object.
        return new Handle(getValue());
    }
}
