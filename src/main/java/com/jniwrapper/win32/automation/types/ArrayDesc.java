/*
 * Describes an array type as a structure with alignment 8: the element type, a 16-bit dimension
 * count and an array of bounds. The copy constructor clones every field before laying the
 * structure out, so a copy shares no field objects with its source.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * @exclude
 */
public class ArrayDesc extends Structure {
    private TypeDesc tdescElem = new TypeDesc(); // the element type
    private UInt16 cDims = new UInt16(); // the count of dimensions
    /**
     * Holds exactly one bound entry, whatever value cDims is later given.
     */
    private ComplexArray rgbounds = new ComplexArray(new SafeArrayBound(), 1);

    private void initFields() {
        // The order of this array is the order of the fields in native memory.
        init(new Parameter[] {
                tdescElem,
                cDims,
                rgbounds
        }, (short) 8);
    }

    public ArrayDesc() {
        initFields();
    }

    public ArrayDesc(ArrayDesc arrayDesc) {
        tdescElem = (TypeDesc) arrayDesc.tdescElem.clone();
        cDims = (UInt16) arrayDesc.cDims.clone();
        rgbounds = (ComplexArray) arrayDesc.rgbounds.clone();
        // Must run after the clones are assigned, because init takes the field objects present at
        // the time of the call; calling it first would lay out the default fields instead.
        initFields();
    }

    public TypeDesc getTdescElem() {
        return tdescElem;
    }

    public int getCDims() {
        return (int) cDims.getValue();
    }

    public void setCDims(int cDims) {
        this.cDims.setValue(cDims);
    }

    public ComplexArray getRgbounds() {
        return rgbounds;
    }

    public Object clone() {
        return new ArrayDesc(this);
    }
}
