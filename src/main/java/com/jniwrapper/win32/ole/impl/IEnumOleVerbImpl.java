package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IEnumOleVerb;

/**
 * Client of an IEnumOLEVERB enumerator.
 * </p>
 * Inheritance:
 * </br> IUnknown -> IEnumOleVerb -> <b>IEnumOleVerbImpl</b>
 */
public class IEnumOleVerbImpl extends IUnknownImpl implements IEnumOleVerb
{
    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000104-0000-0000-C000-000000000046}";

    /**
     * Parsed once at class load; malformed text would fail class initialization. getIID returns
     * this shared instance, so never change it.
     */
    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * A wrapper with no object yet, to be filled as an out argument.
     */
    public IEnumOleVerbImpl()
    {
    }

    /**
     * Connects to the object unknownObj wraps; clone builds its copies with this constructor.
     */
    protected IEnumOleVerbImpl(IUnknownImpl unknownObj) throws ComException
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
        IEnumOleVerbImpl clone = null;
        try
        {
            clone = new IEnumOleVerbImpl(this);
        }
        catch (ComException e)
        {
        }
        return clone;
    }
}
