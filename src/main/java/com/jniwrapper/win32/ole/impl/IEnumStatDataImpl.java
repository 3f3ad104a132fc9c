package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IEnumStatData;

/**
 * Client of an IEnumSTATDATA enumerator.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IEnumStatData -> <b>IEnumStatDataImpl</b>
 */
public class IEnumStatDataImpl extends IUnknownImpl implements IEnumStatData
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000105-0000-0000-C000-000000000046}";

    /**
     * Parsed once at class load; malformed text would fail class initialization. getIID returns
     * this shared instance, so never change it.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * A wrapper with no object yet, to be filled as an out argument.
     */
    public IEnumStatDataImpl()
    {
    }

    /**
     * Connects to the object unknownObj wraps; clone builds its copies with this constructor.
     */
    protected IEnumStatDataImpl(IUnknownImpl unknownObj) throws ComException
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
        IEnumStatDataImpl clone = null;
        try
        {
            clone = new IEnumStatDataImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
