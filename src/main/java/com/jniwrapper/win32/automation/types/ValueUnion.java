/*
 * Overlays every VARIANT value member on the same bytes, and the getters pick which member reads
 * and writes them. All getters go through activate except the two record ones, which activate the
 * record structure and return one of its fields. read, copyFrom and clone move raw bytes through
 * llVal, so no pointer member follows stray bytes. Referents are created lazily where needed:
 * getParray installs a SafeArray of the requested element type, and getPvarVal installs a Variant.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.DataBuffer;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Int8;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.Union;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.IRecordInfo;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.impl.IRecordInfoImpl;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.Date;
import com.jniwrapper.win32.com.types.SCode;

/**
 * The value part of a <code>VARIANT</code>: one member per variant type, all at offset 0. The
 * union is 16 bytes on 64-bit systems, the size of its record member (two pointers). Each getter
 * makes its member the active one, reading it from the bytes of the member active before.
 */
public class ValueUnion extends Union {
    /**
     * A plain 8-byte integer member; read and copyFrom switch to it because it takes bytes as a
     * number and follows nothing.
     */
    private Int64 llVal = new Int64();
    private Int32 lVal = new Int32();
    private UInt8 bVal = new UInt8();
    private Int16 iVal = new Int16();
    private SingleFloat fltVal = new SingleFloat();
    private DoubleFloat dblVal = new DoubleFloat();
    private VariantBool boolVal = new VariantBool();
    private SCode scode = new SCode();
    private CY cyVal = new CY();
    private Date date = new Date();
    private BStr bstrVal = new BStr();
    private IUnknownImpl punkVal = new IUnknownImpl();
    private IDispatchImpl pdispVal = new IDispatchImpl();
    private Int8 cVal = new Int8();
    private UInt16 uiVal = new UInt16();
    private UInt32 ulVal = new UInt32();
    /**
     * Unsigned 64-bit values are kept in a signed Int64, so a value above Long.MAX_VALUE reads
     * back negative; for example, 2^64-1 reads back as -1.
     */
    private Int64 ullVal = new Int64();
    private Int intVal = new Int();
    private UInt uintVal = new UInt();
    /**
     * Each by-reference member points to an object of the pointed-to type.
     */
    private Pointer pbVal = new Pointer(new UInt8());
    private Pointer piVal = new Pointer(new Int16());
    private Pointer plVal = new Pointer(new Int32());
    private Pointer pllVal = new Pointer(new Int64());
    private Pointer pfltVal = new Pointer(new SingleFloat());
    private Pointer pdblVal = new Pointer(new DoubleFloat());
    private Pointer pboolVal = new Pointer(new VariantBool());
    private Pointer pscode = new Pointer(new SCode());
    private Pointer pcyVal = new Pointer(new CY());
    private Pointer pdate = new Pointer(new Date());
    private Pointer pbstrVal = new Pointer(new BStr());
    private Pointer ppunkVal = new Pointer(new IUnknownImpl());
    private Pointer ppdispVal = new Pointer(new IDispatchImpl());
    private Pointer pdecVal = new Pointer(new Decimal());
    private Pointer pcVal = new Pointer(new Int8());
    private Pointer puiVal = new Pointer(new UInt16());
    private Pointer pulVal = new Pointer(new UInt32());
    private Pointer pullVal = new Pointer(new Int64());
    private Pointer pintVal = new Pointer(new Int());
    private Pointer puintVal = new Pointer(new UInt());
    /**
     * Starts without a referent; getParray(Class) gives it a SafeArray that matches the element
     * type asked for.
     */
    private Pointer parray = new Pointer(null);
    private Pointer pparray = new Pointer(new Pointer(null));
    private Pointer pvarVal = new Pointer(null);
    /**
     * An untyped pointer for by-reference values of any type.
     */
    private Pointer.Void byref = new Pointer.Void();
    private Pointer.Void pvRecord = new Pointer.Void();
    private IRecordInfoImpl pRecInfo = new IRecordInfoImpl();
    /**
     * Groups the data pointer and its IRecordInfo, one after the other, so that both live in the
     * union bytes together as a single member.
     */
    private Structure record = new Structure(new Parameter[] {pvRecord, pRecInfo});

    public ValueUnion() {
        // pvRecord and pRecInfo are absent from this list because they belong to record, the
        // member that holds them.
        init(new Parameter[] {
            llVal, lVal, bVal, iVal, fltVal, dblVal, boolVal, scode, cyVal, date, bstrVal, punkVal,
            pdispVal, cVal, uiVal, ulVal, ullVal, intVal, uintVal, pbVal, piVal, plVal, pllVal,
            pfltVal, pdblVal, pboolVal, pscode, pcyVal, pdate, pbstrVal, ppunkVal, ppdispVal,
            pdecVal, pcVal, puiVal, pulVal, pullVal, pintVal, puintVal, parray, pparray, pvarVal,
            byref, record
        });
        bstrVal.setAutoDelete(false);  // the VARIANT owns its string: VariantClear frees it
    }

    /**
     * Passes true to setActiveMember, then returns the member so each getter can cast and return
     * it in one expression.
     */
    private Parameter activate(Parameter member) {
        setActiveMember(member, true);
        return member;
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) {
        // The bytes may now hold another type: the string member would take an integer for a
        // pointer and follow it, so they are taken through a plain member.
        if (getActiveMember() == bstrVal) {
            setActiveMember(llVal);
        }
        super.read(dataBuffer, offset, direct);
    }

    /**
     * Takes the bytes of <code>source</code>; pointers held in them are shared, not duplicated.
     */
    public void copyFrom(ValueUnion source) {
        // With llVal active, the copied bytes are taken as an integer, so whatever this union held
        // before, no member follows them as a pointer during the copy.
        setActiveMember(llVal);
        read(toByteArray(source), 0);
    }

    public Int64 getLlVal() {
        return (Int64) activate(llVal);
    }

    public Int32 getLVal() {
        return (Int32) activate(lVal);
    }

    public UInt8 getBVal() {
        return (UInt8) activate(bVal);
    }

    public Int16 getIVal() {
        return (Int16) activate(iVal);
    }

    public SingleFloat getFltVal() {
        return (SingleFloat) activate(fltVal);
    }

    public DoubleFloat getDblVal() {
        return (DoubleFloat) activate(dblVal);
    }

    public VariantBool getBoolVal() {
        return (VariantBool) activate(boolVal);
    }

    public SCode getScode() {
        return (SCode) activate(scode);
    }

    public CY getCiVal() {
        return (CY) activate(cyVal);
    }

    public Date getDate() {
        return (Date) activate(date);
    }

    public BStr getBstrVal() {
        // The returned BStr stays active until another getter runs; a later read then passes
        // through llVal instead (see read).
        return (BStr) activate(bstrVal);
    }

    public IUnknown getPunkVal() {
        return (IUnknown) activate(punkVal);
    }

    public IDispatch getPdispVal() {
        return (IDispatch) activate(pdispVal);
    }

    public Int8 getCVal() {
        return (Int8) activate(cVal);
    }

    public UInt16 getUiVal() {
        return (UInt16) activate(uiVal);
    }

    public UInt32 getUlVal() {
        return (UInt32) activate(ulVal);
    }

    public Int64 getUllVal() {
        return (Int64) activate(ullVal);
    }

    public Int getIntVal() {
        return (Int) activate(intVal);
    }

    public UInt getUintVal() {
        return (UInt) activate(uintVal);
    }

    public Pointer getPbVal() {
        return (Pointer) activate(pbVal);
    }

    public Pointer getPiVal() {
        return (Pointer) activate(piVal);
    }

    public Pointer getPlVal() {
        return (Pointer) activate(plVal);
    }

    public Pointer getPllVal() {
        return (Pointer) activate(pllVal);
    }

    public Pointer getPfltVal() {
        return (Pointer) activate(pfltVal);
    }

    public Pointer getPdblVal() {
        return (Pointer) activate(pdblVal);
    }

    public Pointer getPboolVal() {
        return (Pointer) activate(pboolVal);
    }

    public Pointer getPscode() {
        return (Pointer) activate(pscode);
    }

    public Pointer getPcyVal() {
        return (Pointer) activate(pcyVal);
    }

    public Pointer getPdate() {
        return (Pointer) activate(pdate);
    }

    public Pointer getPbstrVal() {
        return (Pointer) activate(pbstrVal);
    }

    public Pointer getPpunkVal() {
        return (Pointer) activate(ppunkVal);
    }

    public Pointer getPpdispVal() {
        return (Pointer) activate(ppdispVal);
    }

    public Pointer getPdecVal() {
        return (Pointer) activate(pdecVal);
    }

    public Pointer getPcVal() {
        return (Pointer) activate(pcVal);
    }

    public Pointer getPuiVal() {
        return (Pointer) activate(puiVal);
    }

    public Pointer getPulVal() {
        return (Pointer) activate(pulVal);
    }

    public Pointer getPullVal() {
        return (Pointer) activate(pullVal);
    }

    public Pointer getPintVal() {
        return (Pointer) activate(pintVal);
    }

    public Pointer getPuintVal() {
        return (Pointer) activate(puintVal);
    }

    public Pointer getParray() {
        // Returns parray with whatever referent it holds now, which is none until getParray(Class)
        // has run.
        return (Pointer) activate(parray);
    }

    /**
     * Returns the array pointer, referencing a SafeArray of <code>typeClass</code> elements.
     */
    public Pointer getParray(Class typeClass) {
        // The current referent is kept only when it is a SafeArray of the same variant type as
        // typeClass. Anything else, including the first call when there is no referent, is
        // replaced with a new SafeArray(typeClass). For example, two calls with the same class
        // reuse one array, and a call with a class of another variant type replaces it.
        Parameter current = parray.getReferencedObject();
        if (!(current instanceof SafeArray)
                || ((SafeArray) current).getVarType() != Variant.getVariantType(typeClass)) {
            parray.setReferencedObject(new SafeArray(typeClass));
        }
        // Activation comes after the referent is set, so the native array is read into a SafeArray
        // of the wanted type.
        Pointer pointer = (Pointer) activate(parray);
        // the array read through this pointer gets and puts its elements at the native array itself
        ((SafeArray) pointer.getReferencedObject()).arrayPointer = pointer;
        return pointer;
    }

    public Pointer getPparray() {
        return (Pointer) activate(pparray);
    }

    public Pointer getPvarVal() {
        // Created on first use: a Variant holds a ValueUnion, so an eager one would never end.
        if (pvarVal.getReferencedObject() == null) {
            pvarVal.setReferencedObject(new Variant());
        }
        return (Pointer) activate(pvarVal);
    }

    public Pointer.Void getByref() {
        return (Pointer.Void) activate(byref);
    }

    public Pointer.Void getPvRecord() {
        // pvRecord is a field of record, so record is the member that gets activated; the field
        // then holds the data pointer read along with it.
        activate(record);
        return pvRecord;
    }

    public IRecordInfo getPRecInfo() {
        // As in getPvRecord, activating record also fills pRecInfo.
        activate(record);
        return pRecInfo;
    }

    public Object clone() {
        ValueUnion result = new ValueUnion();
        // The clone ends with llVal active, whatever member this union had active, so callers pick
        // a member through a getter to read a typed value.
        result.copyFrom(this);
        return result;
    }
}
