package com.jniwrapper.win32.automation.types;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.Char;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Int8;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.ULongInt;
import com.jniwrapper.UShortInt;
import com.jniwrapper.Union;
import com.jniwrapper.Unused;
import com.jniwrapper.WideChar;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.IRecordInfo;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.ComEnumeration;
import com.jniwrapper.win32.com.types.Date;
import com.jniwrapper.win32.com.types.LocaleID;
import com.jniwrapper.win32.com.types.SCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides a wrapper for variant type
 * <p/>
 * Usage examples:
 * <p/>
 * Setting a simple value
 * <pre>
 * Variant variant = new Variant();
 * variant.setValue(value);
 * </pre>
 *
 * <br>This class also represent the layout of the <code>VARIANT</code>
 * structure. So you can write (depending on the variant type returned):
 * <pre>
 * Variant variant = new Variant();
 * int result = methodReturningVariant(variant);
 * if (variant.getVt().getValue() == 3) {
 * Int32 val = variant.getLVal();
 * }
 * </pre>
 *
 * @see VarType
 * @see ValueUnion
 */
public class Variant extends Union {
  private final static String INIT_FUNCTION_NAME = "VariantInit";
  private final static String CLEAR_FUNCTION_NAME = "VariantClear";
  private final static String COPY_FUNCTION_NAME = "VariantCopy";
  private final static String COPY_IND_FUNCTION_NAME = "VariantCopyInd";
  private final static String CHANGE_TYPE_FUNCTION_NAME = "VariantChangeType";
  private final static String CHANGE_TYPE_EX_FUNCTION_NAME = "VariantChangeTypeEx";

  public static final int UNSUPPORTED_TYPE = -1;

  private final Unused reserved1 = new Unused(new UInt16(0));
  private final Unused reserved2 = new Unused(new UInt16(0));
  private final Unused reserved3 = new Unused(new UInt16(0));

  /**
   * Maps a Class to an Integer variant type. It holds the registered classes plus cached results
   * for the subclasses that have been queried.
   */
  private static Map variantTypes = Collections.synchronizedMap(new HashMap());

  private Structure mainStructure;
  private VarType vt = new VarType();
  private ValueUnion values;
  private Decimal decVal = new Decimal();

  static {
    registerJavaTypes();
    registerComTypes();
  }

  private void initLayout() {
    values = new ValueUnion();
    // Header of vt plus three 16-bit reserved words, giving 8 bytes before the value union,
    // aligned to 8 like the native VARIANT. Each variant keeps its own reserved words: a decimal
    // overlays them with its scale, sign and high word.
    mainStructure = new Structure(new Parameter[] {vt, reserved1, reserved2, reserved3, values}, (short) 8);  // Variant is 8-aligned

    // The Decimal member overlays the whole structure, including the vt slot, so writing a decimal
    // overwrites the type field. setValue therefore always writes vt last.
    this.init(new Parameter[] {mainStructure, decVal});
    // The structure view is the default, so vt and the value union are read through it until
    // getDecVal switches the union to the decimal view.
    setActiveMember(mainStructure);
  }

  public Variant() {
    super();
    initLayout();
    // A fresh variant is VT_EMPTY. Type 0 is what getValue maps to null.
    getVt().setValue(0L);  // VT_EMPTY
  }

  private void setParamNotFound() {
    // VT_ERROR carrying DISP_E_PARAMNOTFOUND is the automation convention for an omitted optional
    // argument.
    setValue(new SCode(0x80020004), 10);  // DISP_E_PARAMNOTFOUND, VT_ERROR
  }

  /**
   * Creates a Variant which represents a missing parameter.
   */
  public static Variant createUnspecifiedParameter() {
    Variant variant = new Variant();
    variant.setParamNotFound();
    return variant;
  }

  public Variant(Variant variant) {
    super();
    initLayout();
    // Copies the type, the reserved words and the value union. Any pointer held in the value is
    // shared with the source, not duplicated.
    initBy(variant);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>value</code>.
   * <p/>
   *
   * @param value a value to initialize a new variant with.
   */
  public Variant(long value) {
    this();
    setValue(value);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>value</code>.
   * <p/>
   *
   * @param value a value to initialize a new variant with.
   */
  public Variant(int value) {
    this();
    setValue(value);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>value</code>.
   * <p/>
   *
   * @param value a value to initialize a new variant with.
   */
  public Variant(double value) {
    this();
    setValue(value);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>value</code>.
   * <p/>
   *
   * @param value a value to initialize a new variant with.
   */
  public Variant(float value) {
    this();
    setValue(value);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>value</code>.
   * <p/>
   *
   * @param value a value to initialize a new variant with.
   */
  public Variant(boolean value) {
    this();
    setValue(value);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>value</code>.
   * <p/>
   *
   * @param value a value to initialize a new variant with.
   */
  public Variant(Object value) {
    this();
    setValue(value);
  }

  /**
   * Constructs a new variant and initializes it value to the given
   * <code>SafeArray</code>.
   * <p/>
   *
   * @param array a SafeArray to initialize a new variant with.
   */
  public Variant(SafeArray array) {
    this();
    setSafeArray(array);
  }

  /**
   * Constructs a new uninitialized variant and sets its type to
   * specified type.
   *
   * @param type type of variant
   */
  public Variant(VarType type) {
    this();
    // Only the type is set. The payload keeps whatever the new layout holds, so the caller must
    // fill it before use.
    getVt().setValue(type.getValue());
  }

  protected void initBy(Variant variant) {
    getVt().setValue(variant.getVt().getValue());
    reserved1.read(toByteArray(variant.reserved1), 0);
    reserved2.read(toByteArray(variant.reserved2), 0);
    reserved3.read(toByteArray(variant.reserved3), 0);
    values.copyFrom(variant.values);
  }

  /**
   * Returns the copy of this instance.
   */
  public Object clone() {
    return new Variant(this);
  }

  public VarType getVt() {
    // Every accessor switches the union back to the structure view first, because a preceding
    // getDecVal leaves the decimal member active.
    setActiveMember(mainStructure, true);
    return vt;
  }

  public Int64 getLlVal() {
    setActiveMember(mainStructure, true);
    return values.getLlVal();
  }

  public Int32 getLVal() {
    setActiveMember(mainStructure, true);
    return values.getLVal();
  }

  public UInt8 getBVal() {
    setActiveMember(mainStructure, true);
    return values.getBVal();
  }

  public Int16 getIVal() {
    setActiveMember(mainStructure, true);
    return values.getIVal();
  }

  public SingleFloat getFltVal() {
    setActiveMember(mainStructure, true);
    return values.getFltVal();
  }

  public DoubleFloat getDblVal() {
    setActiveMember(mainStructure, true);
    return values.getDblVal();
  }

  public VariantBool getBoolVal() {
    setActiveMember(mainStructure, true);
    return values.getBoolVal();
  }

  public SCode getScode() {
    setActiveMember(mainStructure, true);
    return values.getScode();
  }

  public CY getCiVal() {
    setActiveMember(mainStructure, true);
    return values.getCiVal();
  }

  public Date getDate() {
    setActiveMember(mainStructure, true);
    return values.getDate();
  }

  public BStr getBstrVal() {
    setActiveMember(mainStructure, true);
    return values.getBstrVal();
  }

  public IUnknown getPunkVal() {
    setActiveMember(mainStructure, true);
    return values.getPunkVal();
  }

  public IDispatch getPdispVal() {
    setActiveMember(mainStructure, true);
    return values.getPdispVal();
  }

  public Pointer getParray() {
    setActiveMember(mainStructure, true);
    return values.getParray();
  }

  public Pointer getParray(Class typeClass) {
    setActiveMember(mainStructure, true);
    return values.getParray(typeClass);
  }

  public Pointer getPbVal() {
    setActiveMember(mainStructure, true);
    return values.getPbVal();
  }

  public Pointer getPiVal() {
    setActiveMember(mainStructure, true);
    return values.getPiVal();
  }

  public Pointer getPlVal() {
    setActiveMember(mainStructure, true);
    return values.getPlVal();
  }

  public Pointer getPllVal() {
    setActiveMember(mainStructure, true);
    return values.getPllVal();
  }

  public Pointer getPfltVal() {
    setActiveMember(mainStructure, true);
    return values.getPfltVal();
  }

  public Pointer getPdblVal() {
    setActiveMember(mainStructure, true);
    return values.getPdblVal();
  }

  public Pointer getPboolVal() {
    setActiveMember(mainStructure, true);
    return values.getPboolVal();
  }

  public Pointer getPscode() {
    setActiveMember(mainStructure, true);
    return values.getPscode();
  }

  public Pointer getPcyVal() {
    setActiveMember(mainStructure, true);
    return values.getPcyVal();
  }

  public Pointer getPdate() {
    setActiveMember(mainStructure, true);
    return values.getPdate();
  }

  public Pointer getPbstrVal() {
    setActiveMember(mainStructure, true);
    return values.getPbstrVal();
  }

  public Pointer getPpunkVal() {
    setActiveMember(mainStructure, true);
    return values.getPpunkVal();
  }

  public Pointer getPpdispVal() {
    setActiveMember(mainStructure, true);
    return values.getPpdispVal();
  }

  public Pointer getPparray() {
    setActiveMember(mainStructure, true);
    return values.getPparray();
  }

  public Pointer getPvarVal() {
    setActiveMember(mainStructure, true);
    return values.getPvarVal();
  }

  public Pointer.Void getByref() {
    setActiveMember(mainStructure, true);
    return values.getByref();
  }

  public Int8 getCVal() {
    setActiveMember(mainStructure, true);
    return values.getCVal();
  }

  public UInt16 getUiVal() {
    setActiveMember(mainStructure, true);
    return values.getUiVal();
  }

  public UInt32 getUlVal() {
    setActiveMember(mainStructure, true);
    return values.getUlVal();
  }

  public Int64 getUllVal() {
    setActiveMember(mainStructure, true);
    return values.getUllVal();
  }

  public Int getIntVal() {
    setActiveMember(mainStructure, true);
    return values.getIntVal();
  }

  public UInt getUintVal() {
    setActiveMember(mainStructure, true);
    return values.getUintVal();
  }

  public Pointer getPdecVal() {
    setActiveMember(mainStructure, true);
    return values.getPdecVal();
  }

  public Pointer getPcVal() {
    setActiveMember(mainStructure, true);
    return values.getPcVal();
  }

  public Pointer getPuiVal() {
    setActiveMember(mainStructure, true);
    return values.getPuiVal();
  }

  public Pointer getPulVal() {
    setActiveMember(mainStructure, true);
    return values.getPulVal();
  }

  public Pointer getPullVal() {
    setActiveMember(mainStructure, true);
    return values.getPullVal();
  }

  public Pointer getPintVal() {
    setActiveMember(mainStructure, true);
    return values.getPintVal();
  }

  public Pointer getPuintVal() {
    setActiveMember(mainStructure, true);
    return values.getPuintVal();
  }

  public Pointer.Void getPvRecord() {
    setActiveMember(mainStructure, true);
    return values.getPvRecord();
  }

  public IRecordInfo getPRecInfo() {
    setActiveMember(mainStructure, true);
    return values.getPRecInfo();
  }

  public Decimal getDecVal() {
    // Switches to the decimal view over the same memory. The bytes returned here are the same
    // bytes the structure accessors read.
    setActiveMember(decVal, true);
    return decVal;
  }

  /**
   * Sets the value and variant type. This method requires a value of the type of variant
   * and the <code>variantType</code>, which defines variant type.
   * <br>Correspondence between types of variant and values,values types are given
   * below:
   * <table border="1">
   * <tr>
   * <th>Type of variant </th>
   * <th> Value Type</th>
   * </tr>
   * <tr>
   * <td>VT_ByRef</td>
   * <td> Pointer; Other types given below are pointers</td>
   * </tr>
   * <tr>
   * <td>VT_I2 </td>
   * <td> AbstractInt, Number, IntegerParameter </td>
   * </tr>
   * <tr>
   * <td>VT_I4</td>
   * <td> Int32, LongInt </td>
   * </tr>
   * <tr>
   * <td>VT_I8</td>
   * <td> Int64 </td>
   * </tr>
   * <tr>
   * <td>VT_UI1</td>
   * <td>UInt8 </td>
   * </tr>
   * <tr>
   * <td>VT_R4</td>
   * <td>AbstractFloat, Number </td>
   * </tr>
   * <tr>
   * <td>VT_R8</td>
   * <td>DoubleFloat, Number </td>
   * </tr>
   * <tr>
   * <td>VT_CY</td>
   * <td>Java long value </td>
   * </tr>
   * <tr>
   * <td>VT_ERROR</td>
   * <td>SCode </td>
   * </tr>
   * <tr>
   * <td>VT_BOOL</td>
   * <td>VariantBool </td>
   * </tr>
   * <tr>
   * <td>VT_UNKNOWN</td>
   * <td>IUnknownImpl </td>
   * </tr>
   * <tr>
   * <td>VT_DATE</td>
   * <td>Date, java value </td>
   * </tr>
   * <tr>
   * <td>VT_VARIANT</td>
   * <td>Pointer or Pointer to variant  </td>
   * </tr>
   * <tr>
   * <td>VT_DISPATCH</td>
   * <td>IDispatch </td>
   * </tr>
   * <tr>
   * <td>VT_BSTR</td>
   * <td>BStr, or String </td>
   * </tr>
   * <tr>
   * <td>VT_ARRAY</td>
   * <td>Pointer to SafeArray </td>
   * </tr>
   * <tr>
   * <td>VT_UI2</td>
   * <td>AbstractInt, Number, IntegerParameter </td>
   * </tr>
   * <tr>
   * <td>VT_UI4</td>
   * <td>UInt32, LongInt </td>
   * </tr>
   * <tr>
   * <td>VT_I1</td>
   * <td>Int8 </td>
   * </tr>
   * <tr>
   * <td>VT_INT</td>
   * <td>AbstractInt, Number, IntegerParameter </td>
   * </tr>
   * <tr>
   * <td>VT_UINT</td>
   * <td>AbstractInt, Number, IntegerParameter </td>
   * </tr>
   * <tr>
   * <td>VT_DECIMAL</td>
   * <td>Decimal </td>
   * </tr>
   * <tr>
   * <td>VT_RECORD</td>
   * <td>Pointer to Structure </td>
   * </tr>
   * </table>
   *
   * @param value       a value
   * @param variantType a type of variant
   * @throws IllegalArgumentException if the given value can not be stored in
   *                                  variant of specified type.
   */
  public void setValue(Object value, int variantType) {
    // VT_BYREF is a flag bit on top of the base type. For example, 0x4003 is a by-reference VT_I4,
    // and masking with ~0x4000 gives back 3.
    boolean isReference = (variantType & 0x4000) != 0;  // VT_BYREF
    if(isReference) {
      switch(variantType & ~0x4000) {
        case 2:  // VT_I2, short; 16bit
          Pointer piVal = getPiVal();
          // With a null value, the pointer is set to null and the type still becomes by-reference,
          // so the variant carries a null reference.
          if(value == null) {
            piVal.setNull(true);
          }
          else {
            piVal.setNull(false);
            if(value instanceof IntegerParameter) {
              // A parameter object is referenced directly, so anything the callee writes through
              // this pointer lands in the caller's object.
              piVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              // A plain Number is copied into the object the pointer already references. This
              // relies on that object being an Int16, otherwise the cast fails with
              // ClassCastException.
              Int16 referencedInt = (Int16) piVal.getReferencedObject();
              referencedInt.setValue(((Number) value).shortValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 3:  // VT_I4, int; 32bit
          Pointer plVal = getPlVal();
          if(value == null) {
            plVal.setNull(true);
          }
          else {
            plVal.setNull(false);
            if(value instanceof IntegerParameter) {
              plVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              Int32 referencedInt = (Int32) plVal.getReferencedObject();
              referencedInt.setValue(((Number) value).intValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 4:  // VT_R4, float, SingleFloat
          Pointer pfltVal = getPfltVal();
          if(value == null) {
            pfltVal.setNull(true);
          }
          else {
            pfltVal.setNull(false);
            if(value instanceof AbstractFloat) {
              pfltVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              SingleFloat referencedFloat = (SingleFloat) pfltVal.getReferencedObject();
              referencedFloat.setValue(((Number) value).floatValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 5:   // VT_R8, double, DoubleFloat
          Pointer pdblVal = getPdblVal();
          if(value == null) {
            pdblVal.setNull(true);
          }
          else {
            pdblVal.setNull(false);
            if(value instanceof AbstractFloat) {
              pdblVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              DoubleFloat referencedFloat = (DoubleFloat) pdblVal.getReferencedObject();
              referencedFloat.setValue(((Number) value).doubleValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 6:   // VT_CY, long
          Pointer pcyVal = getPcyVal();
          if(value == null) {
            pcyVal.setNull(true);
          }
          else {
            pcyVal.setNull(false);
            if(value instanceof CY) {
              pcyVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              CY referencedCy = (CY) pcyVal.getReferencedObject();
              referencedCy.setInt64(((Number) value).longValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 7:   // VT_DATE, double
          Pointer pdate = getPdate();
          if(value == null) {
            pdate.setNull(true);
          }
          else {
            pdate.setNull(false);
            if(value instanceof Date) {
              pdate.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              Date referencedDate = (Date) pdate.getReferencedObject();
              referencedDate.setValue(((Number) value).doubleValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 8:   // VT_BSTR, String
          Pointer pbstrVal = getPbstrVal();
          if(value == null) {
            pbstrVal.setNull(true);
          }
          else {
            pbstrVal.setNull(false);
            if(value instanceof BStr) {
              pbstrVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof String) {
              BStr referencedString = (BStr) pbstrVal.getReferencedObject();
              referencedString.setValue((String) value);
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 9:   // VT_DISPATCH
          Pointer ppdispVal = getPpdispVal();
          if(value == null) {
            ppdispVal.setNull(true);
          }
          else {
            ppdispVal.setNull(false);
            if(value instanceof IDispatchImpl) {
              ppdispVal.setReferencedObject((Parameter) value);
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 10:   // VT_ERROR, SCode
          Pointer pscode = getPscode();
          if(value == null) {
            pscode.setNull(true);
          }
          else {
            pscode.setNull(false);
            if(value instanceof SCode) {
              pscode.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              SCode referencedSCode = (SCode) pscode.getReferencedObject();
              referencedSCode.setValue(((Number) value).intValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 11:   // VT_BOOL, VariantBool
          Pointer pboolVal = getPboolVal();
          if(value == null) {
            pboolVal.setNull(true);
          }
          else {
            pboolVal.setNull(false);
            if(value instanceof VariantBool) {
              pboolVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Boolean) {
              VariantBool referencedVb = (VariantBool) pboolVal.getReferencedObject();
              referencedVb.setBooleanValue(((Boolean) value).booleanValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 12:   // VT_VARIANT, Variant
          Pointer pvarVal = getPvarVal();
          if(value == null) {
            pvarVal.setNull(true);
          }
          else {
            pvarVal.setNull(false);
            if(value instanceof Variant) {
              pvarVal.setReferencedObject((Parameter) value);
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 13:   // VT_UNKNOWN, IUnknown
          Pointer ppunkVal = getPpunkVal();
          if(value == null) {
            ppunkVal.setNull(true);
          }
          else {
            ppunkVal.setNull(false);
            if(value instanceof IUnknownImpl) {
              ppunkVal.setReferencedObject((Parameter) value);
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 14:   // VT_DECIMAL, Decimal
          Pointer pdecVal = getPdecVal();
          if(value == null) {
            pdecVal.setNull(true);
          }
          else {
            pdecVal.setNull(false);
            if(value instanceof Decimal) {
              pdecVal.setReferencedObject((Parameter) value);
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 16:   // VT_I1, char 8bit
          Pointer pcVal = getPcVal();
          if(value == null) {
            pcVal.setNull(true);
          }
          else {
            pcVal.setNull(false);
            if(value instanceof IntegerParameter) {
              pcVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              Int8 referencedInt = (Int8) pcVal.getReferencedObject();
              referencedInt.setValue(((Number) value).byteValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 17:   // VT_UI1, byte 8bit
          Pointer pbVal = getPbVal();
          if(value == null) {
            pbVal.setNull(true);
          }
          else {
            pbVal.setNull(false);
            if(value instanceof IntegerParameter) {
              pbVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              UInt8 referencedInt = (UInt8) pbVal.getReferencedObject();
              referencedInt.setValue(((Number) value).shortValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 18:   // VT_UI2, unsigned short
          Pointer puiVal = getPuiVal();
          if(value == null) {
            puiVal.setNull(true);
          }
          else {
            puiVal.setNull(false);
            if(value instanceof IntegerParameter) {
              puiVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              UInt16 referencedInt = (UInt16) puiVal.getReferencedObject();
              referencedInt.setValue(((Number) value).intValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 19:   // VT_UI4, unsigned int
          Pointer pulVal = getPulVal();
          if(value == null) {
            pulVal.setNull(true);
          }
          else {
            pulVal.setNull(false);
            if(value instanceof IntegerParameter) {
              pulVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              UInt32 referencedInt = (UInt32) pulVal.getReferencedObject();
              referencedInt.setValue(((Number) value).longValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 20:   // VT_I8, long
          Pointer pllVal = getPllVal();
          if(value == null) {
            pllVal.setNull(true);
          }
          else {
            pllVal.setNull(false);
            if(value instanceof IntegerParameter) {
              pllVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              Int64 referencedInt = (Int64) pllVal.getReferencedObject();
              referencedInt.setValue(((Number) value).longValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 22:   // VT_INT, int
          Pointer pintVal = getPintVal();
          if(value == null) {
            pintVal.setNull(true);
          }
          else {
            pintVal.setNull(false);
            if(value instanceof IntegerParameter) {
              pintVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              Int referencedInt = (Int) pintVal.getReferencedObject();
              referencedInt.setValue(((Number) value).longValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 23:   // VT_UINT, unsigned int
          Pointer puintVal = getPuintVal();
          if(value == null) {
            puintVal.setNull(true);
          }
          else {
            puintVal.setNull(false);
            if(value instanceof IntegerParameter) {
              puintVal.setReferencedObject((Parameter) value);
            }
            else if(value instanceof Number) {
              UInt referencedInt = (UInt) puintVal.getReferencedObject();
              referencedInt.setValue(((Number) value).longValue());
            }
            else {
              throwIllegalArgument();
            }
          }
          break;
        case 8192:  // VT_ARRAY, Pointer to SafeArray
          setSafeArray((SafeArray) value);
          break;
        default:
          throwIllegalArgument();

      }
    }
    else {
      switch(variantType) {
        case 2:  // VT_I2, short; 16bit
          if(value instanceof IntegerParameter) {
            getIVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            // Number input is narrowed with Java casting rules, so out-of-range values wrap. For
            // example, 70000 becomes 4464.
            getIVal().setValue(((Number) value).shortValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 3:  // VT_I4, int; 32bit
          if(value instanceof IntegerParameter) {
            getLVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            getLVal().setValue(((Number) value).intValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 4:  // VT_R4, float, SingleFloat
          if(value instanceof AbstractFloat) {
            getFltVal().setValue(((AbstractFloat) value).getValue());
          }
          else if(value instanceof Number) {
            getFltVal().setValue(((Number) value).floatValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 5:   // VT_R8, double, DoubleFloat
          if(value instanceof AbstractFloat) {
            getDblVal().setValue(((AbstractFloat) value).getValue());
          }
          else if(value instanceof Number) {
            getDblVal().setValue(((Number) value).doubleValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 6:   // VT_CY, long
          if(value instanceof CY) {
            getCiVal().setInt64(((CY) value).getInt64());
          }
          else if(value instanceof Number) {
            getCiVal().setInt64(((Number) value).longValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 7:   // VT_DATE, double
          if(value instanceof Date) {
            getDate().setValue(((Date) value).getValue());
          }
          else if(value instanceof Number) {
            getDate().setValue(((Number) value).doubleValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 8:   // VT_BSTR, String
          if(value instanceof BStr) {
            // A null BStr wrapper clears the string slot instead of storing an empty string.
            if(value == null || ((BStr) value).isNull()) {
              getBstrVal().setNull();
            }
            else {
              getBstrVal().setValue(((BStr) value).getValue());
            }
          }
          else if(value instanceof String) {
            // A Java String is written into the variant's own BStr slot.
            getBstrVal().setValue((String) value);
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 9:   // VT_DISPATCH
          if(value instanceof IDispatchImpl) {
            if(value == null || ((IDispatch) value).isNull()) {
              getPdispVal().setNull();
            }
            else {
              Pointer.Void ptr = new Pointer.Void();
              ((IDispatchImpl) value).asVoidPointer(ptr);
              // The raw interface pointer is copied into this variant's own dispatch slot and
              // AddRef'd: the variant holds a reference of its own to the COM object, not the wrapper.
              IDispatchImpl valueCopy = (IDispatchImpl) getPdispVal();
              valueCopy.fromVoidPointer(ptr);
              valueCopy.addRef();
            }
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 10:   // VT_ERROR, SCode
          if(value instanceof SCode) {
            getScode().setValue(((SCode) value).getValue());
          }
          else if(value instanceof Number) {
            getScode().setValue(((Number) value).intValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 11:   // VT_BOOL, VariantBool
          if(value instanceof VariantBool) {
            getBoolVal().setValue(((VariantBool) value).getValue());
          }
          else if(value instanceof Boolean) {
            getBoolVal().setBooleanValue(((Boolean) value).booleanValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 12:   // VT_VARIANT, Variant
          // a variant can only be stored by reference
          throwIllegalArgument();
          break;
        case 13:   // VT_UNKNOWN, IUnknown
          if(value instanceof IUnknownImpl) {
            if(value == null || ((IUnknown) value).isNull()) {
              getPunkVal().setNull();
            }
            else {
              Pointer.Void ptr = new Pointer.Void();
              ((IUnknownImpl) value).asVoidPointer(ptr);
              // Same as the dispatch case: the interface pointer is copied into this variant's
              // unknown slot, with a reference of its own.
              IUnknownImpl valueCopy = (IUnknownImpl) getPunkVal();
              valueCopy.fromVoidPointer(ptr);
              valueCopy.addRef();
            }
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 14:   // VT_DECIMAL, Decimal
          if(value instanceof Decimal) {
            Decimal dec = (Decimal) value;
            // The fields are copied one by one into the overlaid decimal rather than storing a
            // pointer. The variant then owns a private copy, and the source Decimal can change
            // afterwards without affecting it.
            Decimal decimal = getDecVal(); // this variant's decimal member
            decimal.setScale(dec.getScale());
            decimal.setSign(dec.getSign());
            decimal.setHi32(dec.getHi32());
            decimal.setMid32(dec.getMid32());
            decimal.setLo32(dec.getLo32());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 16:   // VT_I1, char 8bit
          if(value instanceof IntegerParameter) {
            getCVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            // byteValue wraps. For example, 200 becomes -56.
            getCVal().setValue(((Number) value).byteValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 17:   // VT_UI1, byte 8bit
          if(value instanceof IntegerParameter) {
            getBVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            // shortValue is passed to an unsigned 8-bit field, so the range check or wrapping is
            // left to UInt8.
            getBVal().setValue(((Number) value).shortValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 18:   // VT_UI2, unsigned short
          if(value instanceof IntegerParameter) {
            getUiVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            getUiVal().setValue(((Number) value).intValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 19:   // VT_UI4, unsigned int
          if(value instanceof IntegerParameter) {
            getUlVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            getUlVal().setValue(((Number) value).longValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 20:   // VT_I8, long
          if(value instanceof IntegerParameter) {
            getLlVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            getLlVal().setValue(((Number) value).longValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 22:   // VT_INT, int
          if(value instanceof IntegerParameter) {
            getIntVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            getIntVal().setValue(((Number) value).longValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 23:   // VT_UINT, unsigned int
          if(value instanceof IntegerParameter) {
            getUintVal().setValue(((IntegerParameter) value).getValue());
          }
          else if(value instanceof Number) {
            getUintVal().setValue(((Number) value).longValue());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 36:   // VT_RECORD, Pointer to Structure
          if(value instanceof Structure) {
            // Stores the address of the given structure in the record slot. The structure must
            // stay alive for as long as the variant is used.
            new Pointer((Parameter) value).asVoidPointer(getPvRecord());
          }
          else {
            throwIllegalArgument();
          }
          break;
        case 8192:  // VT_ARRAY, Pointer to SafeArray
          setSafeArray((SafeArray) value);
          variantType = (int) getVt().getValue();  // the array flag with the element type
          break;
        default:
          throwIllegalArgument();
          break;
      }
    }
    // The type is written only after the payload. For VT_DECIMAL, the decimal write covers the vt
    // bytes, and this line puts the type back. If the value is rejected, an
    // IllegalArgumentException is thrown before this line, so vt keeps its previous value.
    getVt().setValue(variantType);
  }

  private static void throwIllegalArgument() {
    throw new IllegalArgumentException();
  }

  /**
   * Sets a long value to the variant. <code>Long</code> object will be created
   * and wrapped into the variant.
   *
   * @param value long value to set.
   */
  public void setValue(long value) {
    // A Long maps to VT_I8, not VT_I4.
    setValue(new Long(value));
  }

  /**
   * Sets an int value to the variant. <code>Integer</code> object will be created
   * and wrapped into the variant.
   *
   * @param value int value to set.
   */
  public void setValue(int value) {
    // An Integer maps to VT_I4.
    setValue(new Integer(value));
  }

  /**
   * Sets a double value to the variant. <code>Double</code> object will
   * be created and wrapped into the variant.
   *
   * @param value double value to set.
   */
  public void setValue(double value) {
    // A Double maps to VT_R8 and a Float to VT_R4.
    setValue(new Double(value));
  }

  /**
   * Sets a float value to the variant. <code>Float</code> object will be created
   * and wrapped into the variant.
   *
   * @param value float value to set.
   */
  public void setValue(float value) {
    setValue(new Float(value));
  }

  /**
   * Sets a boolean value to the variant. <code>Boolean</code> object will be created
   * and wrapped into the variant.
   *
   * @param value boolean value to set.
   */
  public void setValue(boolean value) {
    // A Boolean maps to VT_BOOL and is stored as a VariantBool.
    setValue(new Boolean(value));
  }

  /**
   * Sets a value of the specified data type. <p/>Wraps value object
   * into a Variant data type. <code>com.jniwrapper.win32.automation.types.VariantBool</code>
   * for boolean, and <code>com.jniwrapper.win32.com.types.Date</code> for
   * date java type.
   *
   * @param value value of the specified data type.
   */
  public void setValue(Object value) {
    // Null only resets the type to VT_EMPTY. The payload bytes are left as they were.
    if(value == null) {
      getVt().setValue(0L);  // VT_EMPTY
      return;
    }
    int additionalFlags = 0;
    // A Pointer is unwrapped, and the type is taken from the referenced object's class with
    // VT_BYREF added. A Pointer with nothing referenced is rejected.
    if(value instanceof Pointer) {
      value = ((Pointer) value).getReferencedObject();
      if(value == null) {
        throw new IllegalArgumentException();
      }
      additionalFlags = 0x4000;  // VT_BYREF
    }
    int variantType = getVariantType(value.getClass());
    // Classes with no registered type or supertype cannot be stored, and the message includes the
    // offending value.
    if(variantType == UNSUPPORTED_TYPE) {
      throw new IllegalArgumentException("Unable to find appropriate variant type for the given parameter: " + value);
    }
    // A java.util.Date is converted because the VT_DATE branch of setValue(Object, int) accepts
    // only the COM Date or a Number.
    if(variantType == 7 && value instanceof java.util.Date) {  // VT_DATE
      value = new Date((java.util.Date) value);
    }
    // For example, a Pointer to an Integer gives 3 | 0x4000 = 0x4003, which is a by-reference
    // VT_I4.
    variantType |= additionalFlags;

    setValue(value, variantType);
  }

  public Object getValue() {
    Object resultValue = null;
    int variantType = (int) getVt().getValue();
    boolean isReference = (variantType & 0x4000) != 0;  // VT_BYREF
    if(isReference) {
      switch(variantType & ~0x4000) {
        case 2:  // VT_I2, short; 16bit
          resultValue = getPiVal().getReferencedObject();
          break;
        case 3:  // VT_I4, int; 32bit
          resultValue = getPlVal().getReferencedObject();
          break;
        case 4:  // VT_R4, float, SingleFloat
          resultValue = getPfltVal().getReferencedObject();
          break;
        case 5:   // VT_R8, double, DoubleFloat
          resultValue = getPdblVal().getReferencedObject();
          break;
        case 6:   // VT_CY, CY
          resultValue = getPcyVal().getReferencedObject();
          break;
        case 7:   // VT_DATE, double
          resultValue = getPdate().getReferencedObject();
          break;
        case 8:   // VT_BSTR, String
          resultValue = getPbstrVal().getReferencedObject();
          break;
        case 9:   // VT_DISPATCH
          IDispatchImpl idisp = (IDispatchImpl) getPpdispVal().getReferencedObject();
          if(idisp != null) {
            // The wrapper shares the interface pointer held by this variant. Auto-delete is
            // switched off so the wrapper does not release the object on its own.
            idisp.setAutoDelete(false);  // the object should be kept alive until the current one is alive
          }
          resultValue = idisp;
          break;
        case 10:   // VT_ERROR, SCode
          resultValue = getPscode().getReferencedObject();
          break;
        case 11:   // VT_BOOL, VariantBool
          resultValue = getPboolVal().getReferencedObject();
          break;
        case 12:   // VT_VARIANT, Variant
          resultValue = getPvarVal().getReferencedObject();
          break;
        case 13:   // VT_UNKNOWN, IUnknown
          IUnknownImpl iunk = (IUnknownImpl) getPpunkVal().getReferencedObject();
          if(iunk != null) {
            iunk.setAutoDelete(false);  // the object should be kept alive until the current one is alive
          }
          resultValue = iunk;
          break;
        case 14:   // VT_DECIMAL, Decimal
          resultValue = getPdecVal().getReferencedObject();
          break;
        case 16:   // VT_I1, char 8bit
          resultValue = getPcVal().getReferencedObject();
          break;
        case 17:   // VT_UI1, byte 8bit
          resultValue = getPbVal().getReferencedObject();
          break;
        case 18:   // VT_UI2, unsigned short
          resultValue = getPuiVal().getReferencedObject();
          break;
        case 19:   // VT_UI4, unsigned int
          resultValue = getPulVal().getReferencedObject();
          break;
        case 20:   // VT_I8, long
          // fall through
        case 21:   // VT_UI8, unsigned long
          // Signed and unsigned 64-bit by-reference values share the same pointer member.
          resultValue = getPllVal().getReferencedObject();
          break;
        case 36:   // VT_RECORD, Pointer to Structure
          resultValue = getPvRecord();
          break;
        case 8192:  // VT_ARRAY, Pointer to SafeArray
          resultValue = getParray().getReferencedObject();
          break;
        case 0:  // VT_EMPTY
          break;
        // A by-reference VT_EMPTY is accepted here and returns null, like the direct case.
        default:
          throw new IllegalArgumentException("Unsupported variant type: " + variantType);
      }
    }
    else {
      // An array's type is the array flag with its element type, e.g. 0x2003.
      switch((variantType & 0x2000) != 0 ? 0x2000 : variantType) {
        case 2:  // VT_I2, short; 16bit
          // Direct values come back as live wrappers over this variant's memory, not copies, so
          // writing to them changes the variant.
          resultValue = getIVal();
          break;
        case 3:  // VT_I4, int; 32bit
          resultValue = getLVal();
          break;
        case 4:  // VT_R4, float, SingleFloat
          resultValue = getFltVal();
          break;
        case 5:   // VT_R8, double, DoubleFloat
          resultValue = getDblVal();
          break;
        case 6:   // VT_CY, CY
          resultValue = getCiVal();
          break;
        case 7:   // VT_DATE, double
          resultValue = getDate();
          break;
        case 8:   // VT_BSTR, String
          resultValue = getBstrVal();
          break;
        case 9:   // VT_DISPATCH
          IDispatchImpl idisp = (IDispatchImpl) getPdispVal();
          // The returned wrapper is this variant's own slot. Auto-delete is off so that discarding
          // the wrapper does not release the interface the variant still holds.
          idisp.setAutoDelete(false);  // the object should be kept alive until the current one is alive
          resultValue = idisp;
          break;
        case 10:   // VT_ERROR, SCode
          resultValue = getScode();
          break;
        case 11:   // VT_BOOL, VariantBool
          resultValue = getBoolVal();
          break;
        case 12:   // VT_VARIANT, Variant
          resultValue = getPvarVal().getReferencedObject();
          break;
        case 13:   // VT_UNKNOWN, IUnknown
          IUnknownImpl iunk = (IUnknownImpl) getPunkVal();
          iunk.setAutoDelete(false);  // the object should be kept alive until the current one is alive
          resultValue = iunk;
          break;
        case 14:   // VT_DECIMAL, Decimal
          resultValue = getDecVal(); // not the same as ((Pointer)getPdecVal()).getReferencedObject()
          break;
        case 16:   // VT_I1, char 8bit
          resultValue = getCVal();
          break;
        case 17:   // VT_UI1, byte 8bit
          resultValue = getBVal();
          break;
        case 18:   // VT_UI2, unsigned short
          resultValue = getUiVal();
          break;
        case 19:   // VT_UI4, unsigned int
          resultValue = getUlVal();
          break;
        case 20:   // VT_I8, long
          // fall through
        case 21:   // VT_UI8, unsigned long
          // VT_UI8 is read through the signed 64-bit member, so values above Long.MAX_VALUE come
          // back negative.
          resultValue = getLlVal();
          break;
        case 36:   // VT_RECORD, Pointer to Structure
          resultValue = getPvRecord();
          break;
        case 8192:  // VT_ARRAY, Pointer to SafeArray
          resultValue = getParray().getReferencedObject();
          break;
        // Empty and null variants return null instead of throwing. Every other unlisted type
        // throws IllegalArgumentException.
        case 0:  // VT_EMPTY
        case 1:  // VT_NULL
          // fall through
          break;
        default:
          throw new IllegalArgumentException("Unsupported variant type: " + variantType);
      }
    }
    return resultValue;
  }

  private static void registerType(Class javaType, int variantType) {
    variantTypes.put(javaType, new Integer(variantType));
  }

  /**
   * Returns variant type for the given <code>class</code>. It is
   * recommended to use variant types which are used naturally with
   * the given option since it may help you to avoid some hardly
   * detectable errors
   *
   * @param clazz a class to find matching variant type
   * @return variant type or UNSUPPORTED_TYPE if the given class
   *         cannot be used with variants or was not registered
   */
  public static int getVariantType(Class clazz) {
    int result = UNSUPPORTED_TYPE;  // Unsupported data type
    // Exact-class hit first. On a miss, the registered keys are scanned for a supertype, and the
    // answer is stored under the queried class so later lookups take the fast path.
    Integer cached = (Integer) variantTypes.get(clazz);
    if(cached == null) {
      synchronized(variantTypes) {
        Set typesSet = variantTypes.entrySet();
        // Iteration happens under the map's lock, so concurrent cache insertions from other
        // callers of this method cannot disturb the scan.
        for(Iterator iter = typesSet.iterator(); iter.hasNext();) {
          Map.Entry entry = (Map.Entry) iter.next();
          Class key = (Class) entry.getKey();
          // The first assignable key in the map's iteration order wins. A class matching several
          // registered keys gets whichever one the HashMap yields first.
          if(key.isAssignableFrom(clazz)) {
            Integer value = (Integer) entry.getValue();
            result = value.intValue();
            // if the constant is VT_UNKNOWN, but the class is IDispatch-related (i.e. they said, the value is IDispatch)
            if(result == 13 && (IDispatch.class.isAssignableFrom(clazz)
                                        || IDispatchImpl.class.isAssignableFrom(clazz)
            )) {
              result = 9;  // VT_DISPATCH
              value = new Integer(result);
            }
            // The derived entry is added under the lock, so the map grows by one entry per
            // distinct queried class that is not registered directly.
            variantTypes.put(clazz, value);
            break;
          }
        }
      }
    }
    else {
      result = cached.intValue();
    }
    return result;
  }

  /**
   * Finds the corresponding java class for a variant type provided.
   * When several registered classes share the type, a
   * <code>Parameter</code> subclass is preferred.
   *
   * @param type type of element to find class for
   * @return class registered for the type; <code>null</code> if no
   *         class is registered for it
   * @see Variant#getSafeArray(Class)
   */
  public static Class getElementType(VarType type) {
    Class elementClass = null;
    synchronized(variantTypes) {
      Set typesSet = variantTypes.entrySet();
      for(Iterator iter = typesSet.iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        Integer value = (Integer) entry.getValue();
        // The comparison uses the full type value, so a type with flags such as VT_BYREF set matches
        // no registered class and the result is null.
        if(value.intValue() == (int) type.getValue()) {
          elementClass = (Class) entry.getKey();
          // A Parameter subclass ends the search. Without one, the last non-Parameter key with this
          // type that was seen is returned. For example, VT_I4 can match Integer, Int32 or LongInt,
          // and Int32 or LongInt is preferred over Integer.
          if(Parameter.class.isAssignableFrom(elementClass)) {
            break;
          }
        }
      }
    }
    return elementClass;
  }

  public void setSafeArray(SafeArray array) {
    if(array == null) {
      // A null array only clears the pointer. The type written by a previous call stays in vt.
      getParray().setNull(true);
      return;
    }
    Pointer safeArrayPtr;
    // The element class picks a typed pointer, so that reading the array back yields a SafeArray
    // of the right element type. If no class is registered for the element type, the untyped
    // pointer is used.
    Class elementType = getElementType(new VarType(array.getVarType()));
    if(elementType != null) {
      safeArrayPtr = getParray(elementType);
    }
    else {
      safeArrayPtr = getParray();
    }
    safeArrayPtr.setReferencedObject(array);
    // The variant holds the array's own address, not that of a copy of its header.
    array.arrayPointer.asVoidPointer(getByref());
    // The type is the array flag ORed with the element type. For example, an array of VT_BSTR
    // gives 0x2000 | 8 = 0x2008.
    getVt().setValue(0x2000 | array.getVarType());  // VT_ARRAY
  }

  public SafeArray getSafeArray() {
    SafeArray result;
    // Both the array flag and VT_VECTOR (0x1000) are removed to recover the element type. For
    // example, 0x2003 leaves 3, which is VT_I4.
    FlagSet flags = new FlagSet(getVt().getValue());
    flags.remove(8192L);  // VT_ARRAY
    // Removing a flag that is not set leaves the value unchanged, so plain array types work too.
    flags.remove(4096L);  // VT_VECTOR
    Class arrayType = getElementType(new VarType((int) flags.getFlags()));

    if(arrayType != null) {
      Pointer safeArrayPtr = getParray(arrayType);
      result = (SafeArray) safeArrayPtr.getReferencedObject();
    }
    else {
      result = (SafeArray) getParray().getReferencedObject();
    }
    return result;
  }

  public SafeArray getSafeArray(Class typeClass) {
    // The caller chooses the element class, bypassing the lookup in getSafeArray().
    Pointer safeArrayPtr = getParray(typeClass);
    return (SafeArray) safeArrayPtr.getReferencedObject();
  }

  private static void registerJavaTypes() {
    registerType(Void.class, 0);  // VT_EMPTY
    // The primitive classes are registered too, so a call such as getVariantType(int.class)
    // resolves to the same type as its wrapper class.
    registerType(Void.TYPE, 0);

    registerType(Short.TYPE, 2);  // VT_I2
    registerType(Short.class, 2);

    registerType(Integer.TYPE, 3);  // VT_I4
    registerType(Integer.class, 3);
    registerType(Long.TYPE, 20);  // VT_I8
    registerType(Long.class, 20);

    registerType(Byte.TYPE, 16);  // VT_I1
    registerType(Byte.class, 16);

    // Character has no dedicated variant type and is stored as a signed 16-bit VT_I2.
    registerType(Character.TYPE, 2);  // VT_I2
    registerType(Character.class, 2);

    registerType(Float.TYPE, 4);  // VT_R4
    registerType(Float.class, 4);
    registerType(Double.TYPE, 5);  // VT_R8
    registerType(Double.class, 5);

    registerType(Boolean.TYPE, 11);  // VT_BOOL
    registerType(Boolean.class, 11);
    registerType(String.class, 8);  // VT_BSTR
    registerType(java.util.Date.class, 7);  // VT_DATE
  }

  private static void registerComTypes() {
    registerType(IUnknown.class, 13);  // VT_UNKNOWN
    registerType(IUnknownImpl.class, 13);
    registerType(IDispatch.class, 9);  // VT_DISPATCH
    registerType(IDispatchImpl.class, 9);
    registerType(BStr.class, 8);  // VT_BSTR
    registerType(CY.class, 6);  // VT_CY
    registerType(SCode.class, 10);  // VT_ERROR
    registerType(Decimal.class, 14);  // VT_DECIMAL
    registerType(Variant.class, 12);  // VT_VARIANT
    registerType(Date.class, 7);  // VT_DATE
    registerType(VariantBool.class, 11);  // VT_BOOL

    registerType(Int.class, 22);  // VT_INT
    registerType(LongInt.class, 3);  // VT_I4
    registerType(ULongInt.class, 19);  // VT_UI4
    registerType(UInt.class, 23);  // VT_UINT
    registerType(Int32.class, 3);  // VT_I4
    registerType(UInt32.class, 19);  // VT_UI4
    registerType(Int16.class, 2);  // VT_I2
    registerType(UInt16.class, 18);  // VT_UI2
    registerType(Int8.class, 16);  // VT_I1
    registerType(UInt8.class, 17);  // VT_UI1

    registerType(SingleFloat.class, 4);  // VT_R4
    registerType(DoubleFloat.class, 5);  // VT_R8

    registerType(Decimal.class, 14);  // VT_DECIMAL
    // Enumerations are stored as the native int type.
    registerType(ComEnumeration.class, 22);  // VT_INT
    registerType(Structure.class, 36);  // VT_RECORD
    registerType(SafeArray.class, 8192);  // VT_ARRAY
    // Char maps to the unsigned byte type and WideChar to the unsigned 16-bit type.
    registerType(Char.class, 17);  // VT_UI1
    registerType(WideChar.class, 18);  // VT_UI2
  }

  /**
   * Initializes the <code>Variant</code> instance by setting all data to zeros.
   * Calling of this function is necessary only if you need to explicitly
   * deallocate structures that are represented by the <code>Variant</code>
   * instance, or to free string buffers allocated on the heap.
   *
   * @param variant a <code>Variant</code> instance that should be inited
   */
  public static void variantInit(Pointer variant) {
    // No result is checked, because VariantInit returns nothing.
    com.jniwrapper.win32.com.ComFunctions
            .getInstance()
            .getFunction(INIT_FUNCTION_NAME)
            .invoke(null, variant);
  }

  /**
   * Clears the <code>Variant</code> instance and releases any owned data by calling
   * the appropriate destructor for each owned structure or object.
   * The <code>VariantClear</code> function performs the following actions:
   * <ul>
   * <li>Calls <code>VariantInit</code> for the passed <code>Variant</code> instance.
   * <li>For a variant type of <code>VT_BSTR</code>, calls the system function <code>SysFreeString</code>
   *     to free each string belonging to the passed <code>Variant</code> instance.
   * <li>For a variant type of <code>VT_DISPATCH</code>, <code>VT_UNKNOWN</code>, or
   *     <code>VT_STREAM</code>, releases each interface as necessary.
   * <li>For a combined type of <code>VT_ARRAY</code> | <code>VT_BYREF</code>
   *  destroys each element in the array (calling the appropriate destructor for element).
   * <li>For a combined type of <code>VT_ARRAY</code> | with a base type of <code>VT_DISPATCH</code>,
   *     <code>VT_UNKNOWN</code>, <code>VT_BSTR</code>, or <code>VT_STREAM</code>,
   *     releases each element in the array as necessary.
   * <li>After clearing, sets the value of <code>vt</code> to <code>VT_EMPTY</code>.
   * </ul>
   * If the variant type is <code>VT_BYREF</code>, then this function merely sets
   * <code>vt</code> to <code>VT_EMPTY</code>.
   *
   * @param variant a <code>Variant</code> instance that should be cleared
   * @throws ComException if failed
   */
  public static void variantClear(Pointer variant) throws ComException {
    Function function = com.jniwrapper.win32.com.ComFunctions
            .getInstance()
            .getFunction(CLEAR_FUNCTION_NAME);
    HResult result = new HResult();
    function.invoke(result, variant);
    // A failing HRESULT is turned into a ComException.
    com.jniwrapper.win32.com.ComException.checkResult(result);
  }

  /**
   * Makes a copy of an existing <code>Variant</code> instance.
   * The <code>VariantCopy</code> function creates a copy of the <code>pvargSrc</code>
   * <code>Variant</code> instance in the first one, and makes it as valid variant.
   * The first <code>Variant</code> instance is cleared before being overwritten.
   *
   * @param destination pointer to the first <code>Variant</code> instance, which is also the destination
   * @param source      pointer to the second <code>Variant</code> instance, which is the source
   * @throws ComException if failed
   */
  public static void variantCopy(Pointer destination, Pointer source) throws ComException {
    Function function = ComFunctions.getInstance().getFunction(COPY_FUNCTION_NAME);
    HResult result = new HResult();
    function.invoke(result, destination, source);
    ComException.checkResult(result);
  }

  /**
   * Makes a copy of an existing <code>Variant</code> instance,
   * handling indirect types as if they were direct types.
   *
   * The first <code>Variant</code> instance shouldn't be initialized before. If it
   * has been initialized previously, then its contents should be cleared by
   * calling <code>variantClear()</code> function.
   *
   * If the variant being copied is an array, then this function will only copy one
   * level of indirection when dereferencing the array.
   *
   * @param destination pointer to the first <code>Variant</code> instance, which is also the destination
   * @param source      pointer to the second <code>Variant</code> instance, which is the source
   * @throws ComException if failed
   */
  public static void variantCopyInd(Pointer destination, Pointer source) throws ComException {
    Function function = ComFunctions.getInstance().getFunction(COPY_IND_FUNCTION_NAME);
    HResult result = new HResult();
    function.invoke(result, destination, source);
    ComException.checkResult(result);
  }

  /**
   * Changes the <code>Variant</code> instance to the given type.
   * The <code>VariantChangeType</code> function converts the value in <code>pvargSrc</code> and puts it
   * into <code>pvargDest</code>. The type is given by vt.The <code>pvargSrc</code> argument cannot have
   * a type of <code>VT_DISPATCH</code>, <code>VT_UNKNOWN</code>, <code>VT_RECORD</code>, or <code>VT_BYREF</code>.
   *
   * @param destination pointer to the <code>Variant</code> instance that receives the converted value
   * @param source      pointer to the source <code>Variant</code> instance containing the value to be converted
   * @param flags       converting flags
   * @param vt          type to convert <code>pvargSrc</code> into.
   * @throws ComException if failed
   */
  public static void variantChangeType(Pointer destination, Pointer source, UShortInt flags, VarType vt)
          throws ComException {
    Function function = ComFunctions.getInstance().getFunction(CHANGE_TYPE_FUNCTION_NAME);
    HResult result = new HResult();
    function.invoke(result, destination, source, flags, vt);
    ComException.checkResult(result);
  }

  /**
   * Changes the <code>Variant</code> instance to the given type.
   * The <code>VariantChangeTypeEx</code> function converts the value in
   * <code>pvargSrc</code> and puts it into <code>pvargDest</code>. The type is given by vt.
   * The <code>VariantChangeTypeEx</code> function is an advanced version of <code>VariantChangeType</code>.
   * It uses an additional <code>lcid</code> parameter so that the conversion is performed using the proper locale.
   * The <code>pvargSrc</code> argument cannot have a type of <code>VT_DISPATCH</code></dt>,
   * <code>VT_UNKNOWN</code>, <code>VT_RECORD</code>, or <code>VT_BYREF</code>.
   *
   * @param destination pointer to the <code>Variant</code> instance that receives the converted value
   * @param source      pointer to the source <code>Variant</code> instance containing the value to be converted
   * @param localeId    locale identifier that is used in the conversion
   * @param flags       converting flags
   * @param vt          type to convert <code>pvargSrc</code> into.
   * @throws ComException if failed
   */
  public static void variantChangeTypeEx(Pointer destination, Pointer source, LocaleID localeId, UShortInt flags, VarType vt)
          throws ComException {
    Function function = ComFunctions.getInstance().getFunction(CHANGE_TYPE_EX_FUNCTION_NAME);
    HResult result = new HResult();
    // Five arguments are passed as an array. The other wrappers use the overloads with fewer
    // arguments.
    function.invoke(result, new Parameter[] {destination, source, localeId, flags, vt});
    ComException.checkResult(result);
  }

  public String getDebugInfo() {
    // getValue throws for types it does not handle, so this can throw for such variants.
    return "Variant: [vt = " + getVt().getValue() + ", value = " + getValue() + "]";
  }

}
