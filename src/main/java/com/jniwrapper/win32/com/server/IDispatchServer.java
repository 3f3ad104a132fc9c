package com.jniwrapper.win32.com.server;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.ITypeInfo;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComUtils;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.ComEnumeration;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class IDispatchServer extends IUnknownServer implements IDispatch {
    private static final Logger logger = Logger.getInstance(IDispatchServer.class);

    private Map dispIdMap = new HashMap();
    private Map paramTypeCache = new WeakHashMap();

    /**
     * Backs DISPID 0, DISPID_VALUE in Automation. A put stores a copy of the argument and a get
     * returns its value.
     */
    private Variant storedValue = new Variant();
    private boolean reverseArguments = true;

    /**
     * Creates the IDispatchServer object associated with the provided CoClassMetaInfo, and builds
     * map from dispIds to the implemented functions.
     *
     * @param metaInfo CoClassMetaInfo associated with the object
     */
    public IDispatchServer(CoClassMetaInfo metaInfo) {
        super(metaInfo);

        buildDispIdMap();
    }

    /**
     * Collects methods of IUnknown-derived interfaces that this class implements directly;
     * interfaces of superclasses are not scanned. It then drops IDispatch's own methods and adds
     * IUnknown's back. DISPIDs follow HashSet iteration order, so a method's number is not stable
     * between runs and clients must obtain it through getIDsOfNames.
     */
    private void buildDispIdMap() {
        Class thisClass = getClass();
        Class[] interfaces = thisClass.getInterfaces();
        Set methods = new HashSet();
        for (int i = 0; i < interfaces.length; i++) {
            Class aInterface = interfaces[i];
            if (IUnknown.class.isAssignableFrom(aInterface)) {
                methods.addAll(Arrays.asList(aInterface.getMethods()));
            }
        }

        methods.removeAll(Arrays.asList(IDispatch.class.getMethods()));
        methods.addAll(Arrays.asList(IUnknown.class.getMethods()));

        // Starts at 1 because invoke handles DISPID 0 itself.
        int counter = 1;
        for (Iterator i = methods.iterator(); i.hasNext();) {
            Object member = i.next();
            dispIdMap.put(new Integer(counter++), member);
        }
    }

    /**
     * Retrieves the type and attributes of type information for an object. If a method that implements this function
     * returns an error value, it should do so with a value of E_NOTIMPL to minimize run-time errors.
     *
     * @param iTInfo   Specifies the type information to return.
     * @param lcid     Locale identifier for the type information.
     * @return The requested type information object.
     * @throws ComException if object doesn't contain type information.
     */
    public ITypeInfo getTypeInfo(UInt iTInfo, LocaleID lcid) throws ComException {
        // E_NOTIMPL
        throw new ComException(-2147467263);
    }

    /**
     * Maps a single member and an optional set of argument names to a corresponding set of integer DISPIDs, which can be
     * used on subsequent calls to invoke. If a method that implements this function returns an error value, it should
     * do so with a value of E_NOTIMPL to minimize run-time errors.
     *
     * @param iid      Reserved for future use. Must be IID_NULL.
     * @param rgszNames Passed-in array of names to be mapped.
     * @param cNames   Count of the names to be mapped.
     * @param lcid      The locale context in which to interpret the names.
     * @param rgDispId The caller-allocated array each element of which contains an ID corresponding to one of the names
     *                 passed in the rgszNames array. The first element represents the member name. The subsequent elements
     *                 represent each of the member's parameters.
     * @throws ComException if implementation error happened.
     */
    public void getIDsOfNames(
        IID iid,
        ComplexArray rgszNames,
        UInt cNames,
        LocaleID lcid,
        ComplexArray rgDispId
    ) throws ComException {
        // E_INVALIDARG
        if (cNames.getValue() < 1) {
            throw new ComException(-2147024809);
        }

        if (rgszNames.getElementCount() < 1) {
            throw new ComException(-2147024809);
        }

        // Only the member name is resolved. Argument names in later elements are ignored, and only
        // rgDispId[0] is written.
        BStr name = (BStr) rgszNames.getElement(0);
        if (name == null) {
            throw new ComException(-2147024809);
        }

        boolean found = false;
        for (Iterator i = dispIdMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Object value = entry.getValue();
            String etalonName = null;
            if (value instanceof Method) {
                Method method = (Method) value;
                etalonName = method.getName();
            } else if (value instanceof Field) {
                Field field = (Field) value;
                etalonName = field.getName();
            }

            // The comparison is case-sensitive. When overloads share a name, the first entry in
            // HashMap order wins.
            if (name.getValue().equals(etalonName)) {
                DispID dispId = (DispID) rgDispId.getElement(0);
                if (dispId == null) {
                    throw new ComException(-2147024809);
                }
                dispId.setValue(((Integer) entry.getKey()).intValue());
                found = true;
                break;
            }
        }

        if (!found) {
            // DISP_E_UNKNOWNNAME
            throw new ComException(-2147352570);
        }
    }

    /**
     * Retrieves the number of type information interfaces that an object provides (either 0 or 1). If a method that
     * implements this function returns an error value, it should do so with a value of E_NOTIMPL to minimize run-time
     * errors.
     *
     * @return Number of type information interfaces that the object provides: none, as
     * {@link #getTypeInfo} has none to give
     */
    public UInt getTypeInfoCount() throws ComException {
        return new UInt(0);
    }

    /**
     * Provides access to properties and methods exposed by an object. If a method that implements this function returns
     * an error value, it should do so with a value of E_NOTIMPL to minimize run-time errors.
     *
     * @param dispIdMember     DISPID of the dispatch member.
     * @param reserved         Unused parameter. Must be IID_NULL.
     * @param lcid             The locale context for which to interpret arguments.
     * @param wFlags           Flags describing the context of the call.
     * @param pDispParams      Array of parameters.
     * @param pVarResult       Returns the result of the invocation.
     * @param pExcepInfo       Returns exception information in the case of an error.
     * @param puArgErr         The index within rgvarg of the first argument that has an error.
     * @throws ComException if implementation error happened.
     */
    public void invoke(
        DispID dispIdMember,
        IID reserved,
        LocaleID lcid,
        UInt16 wFlags,
        DispParams pDispParams,
        Variant pVarResult,
        ExcepInfo pExcepInfo,
        UInt puArgErr
    ) throws ComException {
        int dispId = (int) dispIdMember.getValue();

        // Flags are tested bit by bit, so 3 (method plus property get, as many clients send) is a
        // get. A put needs at least one argument.
        if (dispId == 0) {
            long flags = wFlags.getValue();
            // DISPATCH_PROPERTYPUT
            if ((flags & 4L) != 0) {
                Variant arg = (Variant) pDispParams.getArgs()[0];
                Variant.variantCopy(new Pointer(storedValue), new Pointer(arg));
            // DISPATCH_PROPERTYGET
            } else if ((flags & 2L) != 0) {
                pVarResult.setValue(storedValue.getValue());
            }
            return;
        }

        Object member = dispIdMap.get(new Integer(dispId));
        if (member == null) {
            // DISP_E_BADINDEX
            throw new ComException(-2147352565);
        }

        if (member instanceof Method) {
            Method method = (Method) member;
            try {
                method.setAccessible(true);
                // wFlags is not consulted for methods; every call simply runs the method.
                Object result = method.invoke(this, translateParameters(method, pDispParams.getArgs()));
                int variantType = Variant.getVariantType(method.getReturnType());
                // pVarResult may be null when the caller discards the result. Otherwise vt is set
                // even when no value follows.
                if (pVarResult != null) {
                    pVarResult.getVt().setValue(variantType);
                    // 0 is VT_EMPTY
                    if (variantType != 0) {
                        pVarResult.setValue(result);
                    }
                }
            } catch (IllegalAccessException e) {
                // E_ACCESSDENIED
                throw ComException.createComException(e, -2147024891);
            } catch (InvocationTargetException e) {
                // A ComException of the method hands its own HRESULT to the caller.
                if (e.getTargetException() instanceof ComException) {
                    throw (ComException) e.getTargetException();
                }
                // E_FAIL
                throw ComException.createComException(e, -2147467259);
            } catch (ComException e) {
                // Raised by translateParameters, such as DISP_E_TYPEMISMATCH.
                throw e;
            } catch (Throwable e) {
                logger.error("", e);
                // E_UNEXPECTED
                throw ComException.createComException(e, -2147418113);
            }
        } else if (member instanceof Field) {
            Field field = (Field) member;
            long flags = wFlags.getValue();
            try {
                if (flags == 4L) {
                    Variant arg = (Variant) pDispParams.getArgs()[0];
                    field.set(this, arg.getValue());
                } else if (flags == 2L) {
                    Object result = field.get(this);
                    pVarResult.setValue(result);
                }
            } catch (IllegalAccessException e) {
                throw new ComException(-2147024891);
            }
        }
    }

    /**
     * Reverses in place; the middle element of an odd-length array stays where it is.
     */
    private void reverseArray(Object[] array) {
        int half = array.length / 2;
        for (int i = 0; i < half; i++) {
            int swapIdx = array.length - i - 1;
            Object tmp = array[i];
            array[i] = array[swapIdx];
            array[swapIdx] = tmp;
        }
    }

    /**
     * Each converted argument stays at its rgvarg index, while its type is checked against
     * parameterTypes[i]. The final reverseArray puts the array into declaration order. Example
     * with three parameters: i = 0 reads dispParams[2], converts it as parameterTypes[0] and
     * stores it in javaParams[2]; reversing moves it to javaParams[0].
     * dispParams must hold at least as many entries as the method has parameters,
     * and named arguments are not mapped.
     */
    private Object[] translateParameters(Method method, Parameter[] dispParams) {
        Object[] javaParams = null;
        if (dispParams.length > 0) {
            Class[] parameterTypes = (Class[]) paramTypeCache.get(method);
            if (parameterTypes == null) {
                parameterTypes = method.getParameterTypes();
                paramTypeCache.put(method, parameterTypes);
            }

            javaParams = new Object[parameterTypes.length];

            for (int i = 0; i < javaParams.length; i++) {
                // Dispatch parameters come in reverse order.
                int reverseIdx = parameterTypes.length - i - 1;

                Variant arg = (Variant) dispParams[reverseIdx];
                Object val = arg.getValue();
                Class expectedType = parameterTypes[i];
                // VT_RECORD is accepted only for Structure targets, while VT_BYREF | VT_RECORD is
                // accepted for any target. The value must be a Pointer.Void, which is
                // reinterpreted as a pointer to a fresh instance of the expected type. That type
                // needs a public no-argument constructor.
                long vt = arg.getVt().getValue();
                // 36 is VT_RECORD, 16420 is VT_BYREF | VT_RECORD
                if ((Structure.class.isAssignableFrom(expectedType) && (vt == 36L)) || (vt == 16420L)) {
                    Parameter param;
                    try {
                        param = (Parameter) expectedType.newInstance();
                        Pointer ptr = new Pointer(param);
                        ((Pointer.Void) val).asTypedPointer(ptr);
                        val = ptr.getReferencedObject();

                        javaParams[reverseIdx] = val;
                    } catch (InstantiationException e) {
                        // DISP_E_TYPEMISMATCH
                        throw new ComException(-2147352571);
                    } catch (IllegalAccessException e) {
                        // E_ACCESSDENIED
                        throw new ComException(-2147024891);
                    }
                } else if (IUnknown.class.isAssignableFrom(expectedType)) {
                    // A null argument fails here on getClass(). Values already of the expected
                    // type pass through, and other interface references are wrapped through
                    // QueryInterface.
                    if (!expectedType.isAssignableFrom(val.getClass())) {
                        if (val instanceof IUnknown) {
                            try {
                                val = wrapInterface((IUnknown) val, expectedType);
                            } catch (InstantiationException e) {
                                throw new ComException(-2147352571);
                            } catch (IllegalAccessException e) {
                                throw new ComException(-2147024891);
                            }
                        } else {
                            logger.error(
                                "IDispatchServer.translateMethodParameters(): argument " + i +
                                    " of " + method.getName() + " isn't interface reference. Value is " + val);
                            throw new ComException(-2147352571);
                        }
                    }

                    javaParams[reverseIdx] = val;
                } else if (ComEnumeration.class.isAssignableFrom(expectedType)) {
                    try {
                        ComEnumeration newEnum = (ComEnumeration) expectedType.newInstance();
                        // The variant value must be an IntegerParameter.
                        newEnum.setValue(((IntegerParameter) val).getValue());
                        javaParams[reverseIdx] = newEnum;
                    } catch (InstantiationException e) {
                        throw new ComException(-2147352571);
                    } catch (IllegalAccessException e) {
                        throw new ComException(-2147024891);
                    }
                } else {
                    javaParams[reverseIdx] = val;
                }
            }
        } else {
            // With no dispatch arguments the array is empty whatever the method's arity, so
            // Method.invoke rejects methods that take parameters.
            javaParams = new Object[0];
        }

        if (reverseArguments) {
            reverseArray(javaParams);
        }

        return javaParams;
    }

    /**
     * A generated interface type is first resolved to its impl class, which needs a public
     * no-argument constructor. The wrapper is then filled by QueryInterface using its own IID.
     */
    private static IUnknown wrapInterface(IUnknown val, Class expectedType) throws InstantiationException, IllegalAccessException {
        if (!IUnknownImpl.class.isAssignableFrom(expectedType)) {
            try {
                expectedType = ComUtils.findImplementation(expectedType);
            } catch (ClassNotFoundException e) {
                logger.error(
                    "IDispatchServer.translateMethodParameters(): can't find implementation in impl subpackage for " +
                        expectedType + " generated interface.");
                // DISP_E_TYPEMISMATCH
                throw new ComException(-2147352571);
            }
        }
        IUnknownImpl wrapper = (IUnknownImpl) expectedType.newInstance();
        val.queryInterface(wrapper.getIID(), wrapper);
        return wrapper;
    }

    /**
     * Replaces the automatic numbering with DISPIDs read from public DISPID_<methodName> fields.
     * Only methods declared directly on thisClass are considered, and those without such a field
     * are logged and skipped. Overloads share one field, so they map to the same DISPID and the
     * last one put wins.
     */
    protected void registerMethods(Class thisClass) {
        reverseArguments = true;
        dispIdMap.clear();
        Method[] methods = thisClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String fieldName = "DISPID_" + method.getName();
            try {
                Field field = thisClass.getField(fieldName);
                field.setAccessible(true);
                // getInt(this) reads static and instance fields alike.
                int dispId = field.getInt(this);

                dispIdMap.put(new Integer(dispId), method);
            } catch (NoSuchFieldException e) {
                logger.error("", e);
            } catch (IllegalAccessException e) {
                logger.error("", e);
            }
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
