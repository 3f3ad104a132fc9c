/*
 * Keeps the four edges of a RECT as 32-bit fields passed to init in the order left, top, right,
 * bottom. The constructors fill them through setValue, and clone copies the edges into a new Rect.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

import java.awt.Rectangle;

/**
 * The Windows <code>RECT</code>: left, top, right and bottom edges.
 */
public class Rect extends Structure {
    private final Int32 left = new Int32();
    private final Int32 top = new Int32();
    private final Int32 right = new Int32();
    private final Int32 bottom = new Int32();

    public Rect() {
        init(new Parameter[]{left, top, right, bottom});
    }

    public Rect(long left, long top, long right, long bottom) {
        this();
        this.left.setValue(left);
        this.top.setValue(top);
        this.right.setValue(right);
        this.bottom.setValue(bottom);
    }

    /**
     * @param rectangle an AWT rectangle: its right edge is x + width, its bottom y + height
     */
    public Rect(Rectangle rectangle) {
        // AWT keeps a width and a height, while RECT keeps the far edges: x 10, y 20, width 30 and
        // height 40 give right 40 and bottom 60.
        this(rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
    }

    public Rect(Rect source) {
        this(source.getLeft(), source.getTop(), source.getRight(), source.getBottom());
    }

    public long getLeft() {
        return left.getValue();
    }

    public long getTop() {
        return top.getValue();
    }

    public long getRight() {
        return right.getValue();
    }

    public long getBottom() {
        return bottom.getValue();
    }

    /**
     * The AsInt getters narrow the long edge values with a plain cast.
     */
    public int getLeftAsInt() {
        return (int) getLeft();
    }

    public int getTopAsInt() {
        return (int) getTop();
    }

    public int getRightAsInt() {
        return (int) getRight();
    }

    public int getBottomAsInt() {
        return (int) getBottom();
    }

    public Object clone() {
        return new Rect(this);
    }
}
