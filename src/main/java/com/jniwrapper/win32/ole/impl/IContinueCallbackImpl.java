package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IContinueCallback;

/**
 * The IContinueCallback interface is called by a Print implementation to verify that it should continue printing. The objects being
 * printed require this kind of interface when the printing process cannot be allowed to block, that is, it must be done in the background
 * and yet the operation cannot be completed until all the data reaches the printer. Onces all the data for the job is given to the printer,
 * control has returned to the calling application.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IContinueCallback -> <b>IContinueCallbackImpl</b>
 * </p>
 *
 * @see IUnknownImpl
 */
public class IContinueCallbackImpl extends IUnknownImpl implements IContinueCallback
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{B722BCCA-4E68-101B-A2BC-00AA00404770}"; //$NON-NLS-1$

    /**
     * Built once per class and shared by every instance; getIID always returns this same object.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IContinueCallbackImpl()
    {
    }

    public IContinueCallbackImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    public IContinueCallbackImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    public IContinueCallbackImpl(CLSID classIdentifier, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, clsCtx);
    }

    public IContinueCallbackImpl(CLSID classIdentifier, IUnknown pUnkOuter, ClsCtx clsCtx) throws ComException
    {
        super(classIdentifier, pUnkOuter, clsCtx);
    }

    /**
     * The Printing process asks for permission from the application to continue printing. The interface method is invoked from a called
     * object on behalf of the calling application.
     */

    public void fContinue()
    {
        // Slot 3 follows the three IUnknown slots (0 to 2). This uses invokeVirtualMethod with a
        // null result holder, so any returned HRESULT is not passed back to the caller.
        invokeVirtualMethod(3, (byte)2, null, new Parameter[0]);
    }

    /**
     * The Printing object will notify the application when printing starts and ends on each page.
     * </p>
     *
     * @param iPrevPageNum - The description of page numbers is a little awkward due to the way OLE objects handle these numbers. The objects have a page number associated with them represented by the iPrevPageNum parameter. This is not an index into a contiguous number of pages, but rather the actual printed page number of this object on the document. If there is a single object on a document, iPrevPageNum will be always be one. This is important when an object is printing on a subset of pages in a document. It is possible then that the OLE objects page number for one page is actually printed as page number three in the document.
     * @param cPageNum - The cPageNum parameter represents the total number of pages in the document — which is not the same as the total number of pages for the OLE object. For example, suppose a document contains two OLE objects, and OLE object A has two pages, object B has three pages associated with it. In this case the value of cPageNum will be 5.
     * @param bstrDocument - The name of the object's document.
     */
    public void fContinuePrinting(Int32 iPrevPageNum, Int32 cPageNum, BStr bstrDocument)
    {
        // Slot 4 of the vtable. The three arguments go in declaration order; no null is replaced
        // with a null pointer here, so every argument must be non-null.
        invokeVirtualMethod(4, (byte)2, null, new Parameter[]{iPrevPageNum, cPageNum, bstrDocument});
    }

    public IID getIID()
    {
        return iid;
    }

    /**
     * {@inheritDoc}
     * </p>
     *
     * Invokes protected IUnknownImpl constructor. The new IContinueCallbackImpl object will be connected to the same physical object as
     * the original one (that is, both original and cloned objects will reference the same native physical object).
     *
     * @see IUnknownImpl#IUnknownImpl(IUnknownImpl)
     */
    public Object clone()
    {
        // Stays null if the copy constructor throws, so callers of clone must be ready for a null
        // result.
        IContinueCallbackImpl clone = null;
        try
        {
            // Shares the native object with this wrapper rather than creating a new one.
            clone = new IContinueCallbackImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
