package com.jniwrapper.win32.automation;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * The automation interface: methods and properties called by name.
 */
public interface IDispatch extends IUnknown {
    /**
     * The standard IID of IDispatch, written with braces in registry form.
     */
    String INTERFACE_IDENTIFIER = "{00020400-0000-0000-C000-000000000046}";

    /**
     * @return the number of type information interfaces of the object, 0 or 1
     */
    UInt getTypeInfoCount() throws ComException;

    /**
     * @return the type information of the object
     */
    ITypeInfo getTypeInfo(UInt iTInfo, LocaleID lcid) throws ComException;

    /**
     * Maps a member name, and names of its arguments, to identifiers.
     *
     * @param iid reserved, IID_NULL
     * @param rgszNames the names, <code>BStr</code> elements
     * @param cNames the count of names
     * @param lcid the locale of the names
     * @param rgDispId receives the identifiers, <code>DispID</code> elements
     * @throws ComException DISP_E_UNKNOWNNAME if a name is unknown
     */
    void getIDsOfNames(IID iid, ComplexArray rgszNames, UInt cNames, LocaleID lcid, ComplexArray rgDispId)
            throws ComException;

    /**
     * Calls a member: a method, or a property get or put (<code>wFlags</code> 1, 2 or 4).
     *
     * @param pVarResult receives the result, or <code>null</code>
     * @param pExcepInfo receives the exception information, or <code>null</code>
     * @param puArgErr receives the index of a wrong argument, or <code>null</code>
     */
    void invoke(DispID dispIdMember, IID reserved, LocaleID lcid, UInt16 wFlags, DispParams pDispParams,
                Variant pVarResult, ExcepInfo pExcepInfo, UInt puArgErr) throws ComException;
}
