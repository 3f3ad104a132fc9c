package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceObject;

/**
 * Client of an object's IOleInPlaceObject.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IOleWindow -> IOleInPlaceObject -> <b>IOleInPlaceObjectImpl</b>
 */
public class IOleInPlaceObjectImpl extends IOleWindowImpl implements IOleInPlaceObject
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000113-0000-0000-C000-000000000046}";

    /**
     * Parsed once at class load and shared; getIID returns this instance, so never change it.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IOleInPlaceObjectImpl()
    {
    }

    protected IOleInPlaceObjectImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    /**
     * Wraps an existing IUnknown and, unlike the IUnknownImpl constructor, declares no
     * ComException.
     */
    public IOleInPlaceObjectImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    /**
     * Invokes <i>IOleInPlaceObject::InPlaceDeactivate</i>.
     */
    public void inPlaceDeactivate() throws ComException
    {
        // Vtable slot 5: IUnknown's three methods and IOleWindow's two come first.
        invokeStandardVirtualMethod(5, (byte)2);
    }

    /**
     * Invokes <i>IOleInPlaceObject::SetObjectRects</i>: the object's place and clip in its
     * container's window.
     */
    public void setObjectRects(Rect lprcPosRect, Rect lprcClipRect) throws ComException
    {
        // Slot 7, after UIDeactivate at 6. Both rectangles go as read-only pointers in the client
        // coordinates of the container's window.
        invokeStandardVirtualMethod(7, (byte)2, new Pointer.Const(lprcPosRect), new Pointer.Const(lprcClipRect));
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
        IOleInPlaceObjectImpl clone = null;
        try
        {
            clone = new IOleInPlaceObjectImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
