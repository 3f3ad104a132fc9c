/*
 * Calls the IDispatch methods of a wrapped COM interface pointer by their virtual-table slots,
 * using the stdcall convention. Out values come back through OutOnly pointers, which fill the
 * passed objects in place. The optional arguments of invoke become native null pointers when they
 * are null. clone asks the wrapped object for the interface again through queryInterface instead
 * of copying the pointer.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.ITypeInfo;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * Client side of <code>IDispatch</code>.
 */
public class IDispatchImpl extends IUnknownImpl implements IDispatch {
    /**
     * Built once and shared by all instances; getIID returns it.
     */
    private static final IID iid = IID.create(IDispatch.INTERFACE_IDENTIFIER);

    public IDispatchImpl() {
    }

    /**
     * Wraps the <code>IDispatch</code> interface of an object; stays null if it has none.
     */
    public IDispatchImpl(IUnknown unknownObject) {
        super(unknownObject);
    }

    public IID getIID() {
        return iid;
    }

    public UInt getTypeInfoCount() throws ComException {
        UInt result = new UInt();
        // Slots 0 to 2 belong to IUnknown, so the four IDispatch methods take slots 3 to 6 in
        // order.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    public ITypeInfo getTypeInfo(UInt iTInfo, LocaleID lcid) throws ComException {
        // Starts empty; the out pointer fills it with the returned interface pointer.
        ITypeInfoImpl result = new ITypeInfoImpl();
        invokeStandardVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, iTInfo, lcid, new Pointer.OutOnly(result));
        return result;
    }

    public void getIDsOfNames(IID iid, ComplexArray rgszNames, UInt cNames, LocaleID lcid, ComplexArray rgDispId)
            throws ComException {
        // rgDispId receives one identifier per name, so it needs cNames elements.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{new Pointer.Const(iid),
                new Pointer.Const(rgszNames), cNames, lcid, new Pointer.OutOnly(rgDispId)});
    }

    public void invoke(DispID dispIdMember, IID reserved, LocaleID lcid, UInt16 wFlags, DispParams pDispParams,
                       Variant pVarResult, ExcepInfo pExcepInfo, UInt puArgErr) throws ComException {
        // The last four arguments go through pointerOrNull, so passing null for any of them sends
        // a null pointer.
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{dispIdMember,
                new Pointer.Const(reserved), lcid, wFlags, pointerOrNull(pDispParams), pointerOrNull(pVarResult),
                pointerOrNull(pExcepInfo), pointerOrNull(puArgErr)});
    }

    private static Parameter pointerOrNull(Parameter parameter) {
        // The cast gives both branches of the conditional the type Parameter.
        return parameter != null ? (Parameter) new Pointer(parameter) : PTR_NULL;
    }

    public Object clone() {
        IDispatchImpl result = new IDispatchImpl();
        // A null wrapper clones to a null wrapper, with no queryInterface call.
        if (!isNull()) {
            queryInterface(result);
        }
        return result;
    }
}
