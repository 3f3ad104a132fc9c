package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleClientSite;

/**
 * Client of a container's IOleClientSite.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IOleClientSite -> <b>IOleClientSiteImpl</b>
 */
public class IOleClientSiteImpl extends IUnknownImpl implements IOleClientSite
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000118-0000-0000-C000-000000000046}";

    /**
     * Parsed once at class load; malformed text would fail class initialization. getIID returns
     * this shared instance, so never change it.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * A wrapper with no object yet, to be filled as an out argument.
     */
    public IOleClientSiteImpl()
    {
    }

    /**
     * Connects to the object unknownObj wraps; clone builds its copies with this constructor.
     */
    protected IOleClientSiteImpl(IUnknownImpl unknownObj) throws ComException
    {
        super(unknownObj);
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
        IOleClientSiteImpl clone = null;
        try
        {
            clone = new IOleClientSiteImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
