/*
 * A structure of four C ints. The constructor passes them to init in the order x, y, width,
 * height, and that order sets their layout.
 */
package com.jniwrapper.util;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * The JAWT rectangle: x, y, width and height as C ints.
 */
public class JAWT_Rectangle extends Structure {
    private Int x = new Int();
    private Int y = new Int();
    private Int width = new Int();
    private Int height = new Int();

    public JAWT_Rectangle() {
        init(new Parameter[] {x, y, width, height});
    }

    /**
     * Copies the values of the four fields instead of sharing the source's Int objects, so the
     * copy and the source change independently.
     */
    public JAWT_Rectangle(JAWT_Rectangle source) {
        this();
        x.setValue(source.x.getValue());
        y.setValue(source.y.getValue());
        width.setValue(source.width.getValue());
        height.setValue(source.height.getValue());
    }

    public int getWidth() {
        return (int) width.getValue();
    }

    public int getHeight() {
        return (int) height.getValue();
    }

    public Object clone() {
        return new JAWT_Rectangle(this);
    }
}
