package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IViewObject2;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

/**
 * Client of an object's IViewObject2.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IViewObject2 -> <b>IViewObject2Impl</b>
 */
public class IViewObject2Impl extends IUnknownImpl implements IViewObject2
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000127-0000-0000-C000-000000000046}";

    /**
     * Parsed once and shared by every wrapper of this class.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IViewObject2Impl()
    {
    }

    protected IViewObject2Impl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    public IViewObject2Impl(IUnknown pUnk)
    {
        super(pUnk);
    }

    /**
     * Invokes <i>IViewObject2::GetExtent</i>.
     *
     * @param ptd the target device, <code>null</code> for the screen
     */
    public Size getExtent(DvAspect dwDrawAspect, Int32 lindex, DvTargetDevice ptd) throws ComException
    {
        Size result = new Size();
        // Slot 9 follows IUnknown in slots 0 to 2 and the six IViewObject methods in slots 3 to 8.
        // A null device goes out as a null pointer, not as a pointer to an empty structure; the
        // cast gives both branches one type.
        invokeStandardVirtualMethod(9, (byte)2, new Parameter[]{dwDrawAspect, lindex,
                ptd != null ? (Parameter)new Pointer.Const(ptd) : PTR_NULL, new Pointer.OutOnly(result)});
        return result;
    }

    public IID getIID()
    {
        return iid;
    }

    /**
     * Returns a wrapper connected to the same object, or <code>null</code> if that fails.
     */
    public Object clone()
    {
        IViewObject2Impl clone = null;
        try
        {
            // On ComException the clone stays null.
            clone = new IViewObject2Impl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
