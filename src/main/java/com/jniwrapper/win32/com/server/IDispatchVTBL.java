package com.jniwrapper.win32.com.server;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.impl.ITypeInfoImpl;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * The vtable of IDispatch: after IUnknown's methods, GetTypeInfoCount, GetTypeInfo, GetIDsOfNames
 * and Invoke, calling the IDispatchServer methods of the same names. GetIDsOfNames reads and
 * answers the first name only.
 */
public class IDispatchVTBL extends IUnknownVTBL {
    /**
     * Creates the IDispatch vtable of the COM class described by <code>metaInfo</code>.
     *
     * @param metaInfo the class whose objects the callbacks call
     */
    public IDispatchVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // Appended after the three IUnknown callbacks, these fill slots 3 to 6 in IDispatch order.
        // The name and DispID arrays are declared with one element, so only the first name is read
        // and one DispID written, whatever the count argument says. The returned type info has
        // auto-delete off because its reference passes to the caller.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("getTypeInfoCount", new HResult(),
                new Parameter[]{new Pointer.OutOnly(new UInt())}, 0),
            new VirtualMethodCallback("getTypeInfo", new HResult(),
                new Parameter[]{new UInt(), new LocaleID(), new Pointer.OutOnly(unownedInterface(new ITypeInfoImpl()))}, 2),
            new VirtualMethodCallback("getIDsOfNames", new HResult(),
                new Parameter[]{new Pointer.Const(new IID()), new Pointer.Const(new ComplexArray(new BStr(), 1)),
                                new UInt(), new LocaleID(), new Pointer(new ComplexArray(new DispID(), 1))}),
            new VirtualMethodCallback("invoke", new HResult(),
                new Parameter[]{new DispID(), new Pointer.Const(new IID()), new LocaleID(), new UInt16(),
                                new Pointer.Const(new DispParams()), new Pointer(new Variant()),
                                new Pointer(new ExcepInfo()), new Pointer(new UInt())})
        });
    }
}
