package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IPreviewCallback;

/**
 * Inheritance:
 * </br> IUnknown -> IPreviewCallback -> <b>IPreviewCallbackImpl</b>
 * </p>
 *
 * @see com.jniwrapper.win32.com.impl.IUnknownImpl
 */

public class IPreviewCallbackImpl extends IUnknownImpl implements IPreviewCallback
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{B722BCD5-4E68-101B-A2BC-00AA00404770}"; //$NON-NLS-1$

    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IPreviewCallbackImpl()
    {
    }

    public IPreviewCallbackImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    public IPreviewCallbackImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    public IPreviewCallbackImpl(CLSID classIdentifier, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, clsCtx);
    }

    public IPreviewCallbackImpl(CLSID classIdentifier, IUnknown pUnkOuter, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, pUnkOuter, clsCtx);
    }

    /**
     * Notifies the caller about the print progress
     * </p>
     *
     * @param lPageNum - Page number
     * @param dwFlags - Notification flags
     * @param bstrDocName - A name of the document which is being printed; <code>null</code> passes a null pointer
     */

    public void Notify(Int32 lPageNum, Int32 dwFlags, WideString bstrDocName)
    {
        // A null document name becomes a null pointer. Any HRESULT is dropped because the result
        // holder is null.
        invokeVirtualMethod(3, (byte)2, null, new Parameter[]{lPageNum, dwFlags, bstrDocName == null ? IUnknownImpl.PTR_NULL : (Parameter) bstrDocName});
    }

    public IID getIID()
    {
        return iid;
    }

    /**
     * {@inheritDoc}
     * </p>
     *
     * Invokes protected IUnknownImpl constructor. The new IPreviewCallbackImpl object will be connected to the same physical object as
     * the original one (that is, both original and cloned objects will reference the same native physical object).
     *
     * @see IUnknownImpl#IUnknownImpl(IUnknownImpl)
     */
    public Object clone()
    {
        // Null is returned if the copy constructor throws.
        IPreviewCallbackImpl clone = null;
        try
        {
            clone = new IPreviewCallbackImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
