package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IAdviseSink;

/**
 * Client of an IAdviseSink.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IAdviseSink -> <b>IAdviseSinkImpl</b>
 */
public class IAdviseSinkImpl extends IUnknownImpl implements IAdviseSink
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{0000010F-0000-0000-C000-000000000046}";

    /**
     * Parsed once at class load and shared by every wrapper; getIID hands out this instance, so
     * changing it changes all of them.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * A wrapper with no object yet, to be filled as an out argument.
     */
    public IAdviseSinkImpl()
    {
    }

    /**
     * Connects to the object unknownObj wraps; clone builds its copies with this constructor.
     */
    protected IAdviseSinkImpl(IUnknownImpl unknownObj) throws ComException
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
        IAdviseSinkImpl clone = null;
        try
        {
            clone = new IAdviseSinkImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
