/*
 * Wraps a native COM interface pointer and forwards startPrintPreview, endPrintPreview and
 * queryStatus to vtable slots 3, 4 and 5, which follow the three IUnknown slots. Constructors
 * attach to an existing interface, share another wrapper's native object, or create one from a
 * CLSID, optionally under an outer IUnknown. Every call goes through invokeStandardVirtualMethod
 * with the same (byte)2 argument.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IInPlacePrintPreview;
import com.jniwrapper.win32.ole.IPreviewCallback;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

/**
 * Inheritance:
 * </br> IUnknown -> IInPlacePrintPreview -> <b>IInPlacePrintPreviewImpl</b>
 * </p>
 *
 * @see com.jniwrapper.win32.com.impl.IUnknownImpl
 */

public class IInPlacePrintPreviewImpl extends IUnknownImpl implements IInPlacePrintPreview
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{B722BCD4-4E68-101B-A2BC-00AA00404770}"; //$NON-NLS-1$

    /**
     * Built once from the identifier string and shared by all instances; getIID returns it.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IInPlacePrintPreviewImpl()
    {
    }

    public IInPlacePrintPreviewImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    public IInPlacePrintPreviewImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    public IInPlacePrintPreviewImpl(CLSID classIdentifier, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, clsCtx);
    }

    public IInPlacePrintPreviewImpl(CLSID classIdentifier, IUnknown pUnkOuter, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, pUnkOuter, clsCtx);
    }

    public void startPrintPreview(Int32 dwFlags, DvTargetDevice ptd, IPreviewCallback pPreviewCallback, Int32 iPageNum)
    {
        // A null target device or callback is sent as PTR_NULL; the device structure goes as a
        // const pointer, while the callback is passed as its own interface parameter.
        invokeStandardVirtualMethod(3, (byte)2, new Parameter[]{dwFlags, ptd == null ? PTR_NULL : new com.jniwrapper.Pointer.Const(ptd), pPreviewCallback == null ? PTR_NULL : (Parameter)pPreviewCallback, iPageNum});
    }

    public void endPrintPreview(VariantBool fCancelPreview)
    {
        invokeStandardVirtualMethod(4, (byte)2, new Parameter[]{fCancelPreview});
    }

    public void queryStatus()
    {
        // Passes an empty parameter array, so the native call gets no arguments besides the
        // interface pointer.
        invokeStandardVirtualMethod(5, (byte)2, new Parameter[]{});
    }

    public IID getIID()
    {
        return iid;
    }

    /**
     * {@inheritDoc}
     * </p>
     *
     * Invokes protected IUnknownImpl constructor. The new IInPlacePrintPreviewImpl object will be connected to the same physical object as
     * the original one (that is, both original and cloned objects will reference the same native physical object).
     *
     * @see IUnknownImpl#IUnknownImpl(IUnknownImpl)
     */
    public Object clone()
    {
        IInPlacePrintPreviewImpl clone = null;
        // The ComException is swallowed, so a failed copy makes clone return null rather than
        // throw.
        try
        {
            clone = new IInPlacePrintPreviewImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
