package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleWindow;
import com.jniwrapper.win32.ui.Wnd;

/**
 * Client of an IOleWindow: the window of an object or of its container.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IOleWindow -> <b>IOleWindowImpl</b>
 */
public class IOleWindowImpl extends IUnknownImpl implements IOleWindow
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000114-0000-0000-C000-000000000046}";

    /**
     * Parsed once and shared by every wrapper; getIID returns this instance.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    public IOleWindowImpl()
    {
    }

    /**
     * Connects to the same object as another wrapper; clone relies on this.
     */
    protected IOleWindowImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
    }

    public IOleWindowImpl(IUnknown pUnk)
    {
        super(pUnk);
    }

    public IOleWindowImpl(CLSID clsid, ClsCtx clsCtx) throws ComException
    {
        super(clsid, clsCtx);
    }

    public IOleWindowImpl(CLSID clsid, IUnknown pUnk, ClsCtx clsCtx) throws ComException
    {
        super(clsid, pUnk, clsCtx);
    }

    /**
     * Invokes <i>IOleWindow::GetWindow</i>.
     *
     * @return the window
     */
    public Wnd getWindow() throws ComException
    {
        Wnd result = new Wnd();
        // Slot 3 is the first after the IUnknown methods in slots 0 to 2; the window handle is
        // written into result through the out pointer.
        invokeStandardVirtualMethod(3, (byte)2, new Pointer.OutOnly(result));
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
        IOleWindowImpl clone = null;
        try
        {
            // A ComException is swallowed here, so a failed clone yields null.
            clone = new IOleWindowImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
