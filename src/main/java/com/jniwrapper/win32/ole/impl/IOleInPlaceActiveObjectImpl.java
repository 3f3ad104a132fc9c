package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Parameter;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceActiveObject;
import com.jniwrapper.win32.ole.IOleInPlaceUIWindow;

/**
 * The IOleInPlaceActiveObject interface manages communication with the top-level frame window and its associated document
 * window of the object application during in-place editing of an embedded object.
 * </p>
 *
 * Inheritance:
 * </br> IOleWindowImpl -> IOleInPlaceActiveObjectImpl
 *
 * @see IOleWindowImpl
 */

public class IOleInPlaceActiveObjectImpl extends IOleWindowImpl implements IOleInPlaceActiveObject
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000117-0000-0000-C000-000000000046}";

    /**
     * The IOleInPlaceActiveObject interface IID
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * Default constructor
     */
    public IOleInPlaceActiveObjectImpl()
    {
    }

    /**
     * The method allows an inheritor from this class to invoke particular <code>super</code> constructor and create the
     * proper type of the object (that can differ from <code>IUnknownImpl</code>).
     *
     * @param unknownObj an object to be actually created and wrapped by the constructed object
     */
    protected IOleInPlaceActiveObjectImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    /**
     * Connects to the given <code>IUnknown</code> object.
     *
     * @param pUnk represents the object that will be connected to this object
     */
    public IOleInPlaceActiveObjectImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    /**
     * Constructs <code>IUnknown</code> object.
     *
     * @param clsid the object class identifier
     * @param clsCtx the object class context
     * @throws ComException win32 native exception
     */
    public IOleInPlaceActiveObjectImpl(CLSID clsid, ClsCtx clsCtx) throws ComException
    {
        super(clsid, clsCtx);
    }

    /**
     * Constructs <code>IUnknown</code> object.
     *
     * @param clsid the object class identifier
     * @param pUnk the controlling unknown
     * @param clsCtx the object class context
     * @throws ComException win32 native exception
     */
    public IOleInPlaceActiveObjectImpl(CLSID clsid, IUnknown pUnk, ClsCtx clsCtx) throws ComException
    {
        super(clsid, pUnk, clsCtx);
    }

    public HResult translateAccelerator(Msg lpmsg) throws ComException
    {
        // Slot 5, because IOleWindow occupies slots 3 and 4 after IUnknown. The result is returned as
        // HResult so callers can tell S_OK from S_FALSE. A null message becomes a null pointer.
        return invokeStandardVirtualMethod(5, (byte)2, (lpmsg != null ) ? new com.jniwrapper.Pointer.Const(lpmsg) : PTR_NULL );
    }

    public void onFrameWindowActivate(VariantBool fActivate) throws ComException
    {
        // Slot 6 takes the flag by value.
        invokeStandardVirtualMethod(6, (byte)2, fActivate);
    }

    public void onDocWindowActivate(VariantBool fActivate) throws ComException
    {
        invokeStandardVirtualMethod(7, (byte)2, fActivate);
    }

    public void resizeBorder(Rect prcBorder, IOleInPlaceUIWindow pUIWindow, VariantBool fFrameWindow) throws ComException
    {
        // A null rectangle or UI window becomes a null pointer. The window is wrapped in Const so
        // the native side receives the interface pointer itself, not a pointer to it.
        invokeStandardVirtualMethod(8, (byte)2, (prcBorder != null)? new com.jniwrapper.Pointer.Const(prcBorder) : PTR_NULL,
                (pUIWindow != null) ? new com.jniwrapper.Const((Parameter)pUIWindow) : PTR_NULL, fFrameWindow);
    }

    public void enableModeless(VariantBool fEnable) throws ComException
    {
        // Slot 9 is the last method of this interface.
        invokeStandardVirtualMethod(9, (byte)2, fEnable);
    }

    /**
     * Returns the IID of the interface supported by this class.
     *
     * @return the IID of the interface supported by this class
     */
    public IID getIID()
    {
        return iid;
    }

    /**
     * {@inheritDoc}
     * </p>
     *
     * Invokes <code>protected IOleInPlaceActiveObjectImpl</code> constructor. New IOleInPlaceActiveObjectImpl object will be connected to the same
     * physical object as original one (i.e. both original and cloned objects will reference the same native physical objects).
     * Also ensures that the object referenced by the clone is of same type as the original one.
     *
     * @see IUnknownImpl#IUnknownImpl(IUnknownImpl)
     */
    public Object clone()
    {
        // Null is returned when the copy constructor throws.
        IOleInPlaceActiveObjectImpl clone = null;
        try
        {
            clone = new IOleInPlaceActiveObjectImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }

}
