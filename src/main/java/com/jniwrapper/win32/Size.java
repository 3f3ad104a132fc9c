/*
 * Holds a SIZE of two 32-bit fields, cx then cy, passed to init in that order. The int setters and
 * getters go through those fields, and clone builds a new Size from the current values.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * The Windows <code>SIZE</code>: a width and a height.
 */
public class Size extends Structure {
    private final Int32 cx = new Int32();
    private final Int32 cy = new Int32();

    public Size() {
        init(new Parameter[]{cx, cy});
    }

    public Size(int cx, int cy) {
        this();
        setCx(cx);
        setCy(cy);
    }

    public int getCx() {
        return (int) cx.getValue();
    }

    public void setCx(int value) {
        cx.setValue(value);
    }

    public int getCy() {
        return (int) cy.getValue();
    }

    public void setCy(int value) {
        cy.setValue(value);
    }

    public Object clone() {
        return new Size(getCx(), getCy());
    }
}
