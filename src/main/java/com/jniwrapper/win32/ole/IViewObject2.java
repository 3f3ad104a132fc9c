package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

/**
 * The drawing of an object and its extent.
 */
public interface IViewObject2 extends IUnknown {
    /**
     * Braced form, as IID.create accepts. For getExtent, lindex is -1 for the whole object.
     */
    String INTERFACE_IDENTIFIER = "{00000127-0000-0000-C000-000000000046}";

    /**
     * @return the extent of the aspect in HIMETRIC units (0.01 mm)
     */
    Size getExtent(DvAspect dwDrawAspect, Int32 lindex, DvTargetDevice ptd) throws ComException;
}
