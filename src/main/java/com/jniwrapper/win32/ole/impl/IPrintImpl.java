package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IContinueCallback;
import com.jniwrapper.win32.ole.IPrint;
import com.jniwrapper.win32.ole.types.StgMedium;

/**
 * Inheritance:
 * </br> IUnknown -> IPrint -> <b>IPrintImpl</b>
 * </p>
 *
 * @see com.jniwrapper.win32.com.impl.IUnknownImpl
 */

public class IPrintImpl extends IUnknownImpl implements IPrint
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{B722BCC9-4E68-101B-A2BC-00AA00404770}"; //$NON-NLS-1$

    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IPrintImpl()
    {
    }

    public IPrintImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    public IPrintImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    public IPrintImpl(CLSID classIdentifier, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, clsCtx);
    }

    public IPrintImpl(CLSID classIdentifier, IUnknown pUnkOuter, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, pUnkOuter, clsCtx);
    }

    /**
     * Sets the initial page number.
     * This is important if, for example, several object are printing within one document.
     * In that case, each object should start the page numbering where the previous
     * objects left off.
     * </p>
     *
     * @param nFirstPage - The initial page number to print.
     */

    public void setInitialPageNum(LongInt nFirstPage)
    {
        // Slot 3 takes the first page number by value.
        invokeVirtualMethod(3, (byte)2, null, new Parameter[]{nFirstPage});
    }

    /**
     * Retrieves the page information of the object.
     * </p>
     *
     * @param pnFirstPage - Receives the initial page number to print
     * @param pnLastPage - Receives the last page number to print
     */

    public void getPageInfo(Int32 pnFirstPage, Int32 pnLastPage)
    {
        // Both Int32 values are passed by pointer, so the native method writes the first and last
        // page numbers into the caller's objects.
        invokeVirtualMethod(4, (byte)2, null, new Parameter[]{new Pointer(pnFirstPage), new Pointer(pnLastPage)});
    }

    /**
     * This method prints the object.
     * </p>
     * @param grfFlags - Print flags.
     * @param phDevMode - A handle to a Win32 global memory object containing a DEVMODE Structure.
     * @param phDevNames - A handle to a Win32 global memory object containing a DEVNAMES Structure.
     * @param pmedium - The storage medium; <code>null</code> passes a null pointer.
     * @param pLocalContinue - An IContinueCallback interface; <code>null</code> passes a null pointer.
     * @param reserved - This parameter is reserved. It must be 0.
     * @param nPageFrom - This parameter is the first page to be printed.
     * @param nPageTo - This parameter is the last page to be printed.
     */

    public void print(Int32 grfFlags, Handle phDevMode, Handle phDevNames, StgMedium pmedium, IContinueCallback pLocalContinue, Int32 reserved, Int32 nPageFrom, Int32 nPageTo)
    {
        // The device handles and both page bounds go by pointer, so the native side can update
        // nPageFrom and nPageTo. A null medium or null callback becomes a null pointer.
        invokeVirtualMethod(5, (byte)2, null, new Parameter[]{grfFlags, new Pointer(phDevMode), new Pointer(phDevNames), pmedium != null ? (Parameter)new Pointer(pmedium) : IUnknownImpl.PTR_NULL, pLocalContinue != null ? (Parameter) pLocalContinue : IUnknownImpl.PTR_NULL, reserved, new Pointer(nPageFrom),
                new Pointer(nPageTo)});
    }

    public IID getIID()
    {
        return iid;
    }

    /**
     * {@inheritDoc}
     * </p>
     *
     * Invokes protected IUnknownImpl constructor. The new IPrintImpl object will be connected to the same physical object as
     * the original one (that is, both original and cloned objects will reference the same native physical object).
     *
     * @see IUnknownImpl#IUnknownImpl(IUnknownImpl)
     */
    public Object clone()
    {
        // Null is returned when the copy constructor fails.
        IPrintImpl clone = null;
        try
        {
            clone = new IPrintImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
