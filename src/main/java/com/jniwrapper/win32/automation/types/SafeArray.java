package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IUnknown;

/**
 * Maps to the Win32 SAFEARRAY header. Field order in initialize() fixes the native layout: dims,
 * features, element count, lock count, data pointer, then one bound per dimension.
 */
public class SafeArray extends Structure {
    private static final Logger logger = Logger.getInstance(SafeArray.class);

    /**
     * Name of the kernel function used for creating of new SafeArray.
     */
    private static final String createFunctionName = "SafeArrayCreate";

    /**
     * Names of the kernel functions used for destroying of the SafeArray.
     */
    private static final String destroyFunctionName = "SafeArrayDestroy";

    /**
     * Name of the kernel function locks SafeArray.
     */
    private static final String lockFunctionName = "SafeArrayLock";

    /**
     * Name of the kernel function unlocks SafeArray.
     */
    private static final String unlockFunctionName = "SafeArrayUnlock";

    /**
     * Name of the kernel functions used for obtaining of bounds of the SafeArray.
     */
    private static final String lowerBoundFunctionName = "SafeArrayGetLBound";
    private static final String upperBoundFunctionName = "SafeArrayGetUBound";

    /**
     * Name of the kernel functions to get dimension count of the SafeArray.
     */
    private static final String dimensionFunctionName = "SafeArrayGetDim";

    /**
     * Name of the kernel function used for obtaining of element of the SafeArray.
     */
    private static final String getElementFunctionName = "SafeArrayGetElement";

    /**
     * Name of the kernel function used for setting element of the SafeArray.
     */
    private static final String putElementFunctionName = "SafeArrayPutElement";

    /**
     * Count of dimensions of this array
     */
    private UInt16 dimensionCount = new UInt16();

    /**
     * Attributes of this array.
     */
    private UInt16 features = new UInt16();

    /**
     * Element count in this SafeArray.
     */
    private UInt32 elementCount = new UInt32();

    /**
     * Counter of locks (by calling SafeArrayLock() function)
     */
    private UInt32 lockCount = new UInt32();

    /**
     * Pointer to dinamicly allocated memory containing array elements.
     */
    private ExternalArrayPointer data = null;

    /**
     * Bounds of this SafeArray.
     */
    private ComplexArray bounds = null;

    /**
     * Starts at 0 and is overwritten by initialize() with the type code that Variant maps from the
     * parameter class.
     */
    private VarType varType = new VarType(0);

    /**
     * Parameter class contained in this array.
     */
    private Class parameterClass = null;

    /**
     * Pointer to allocated SafeArray structure.
     */
    Pointer arrayPointer = null;

    /**
     * Elements of a one-dimensional array, as getBytes() last read them.
     */
    private PrimitiveArray cachedElements = null;

    /**
     * Used for caching of bounds of a one-dimensional array.
     */
    private int cachedLowerBound = -1;
    /**
     * Both cached bounds use -1 for "not yet read". A real bound of -1 is therefore never cached,
     * and it is fetched again on every call.
     */
    private int cachedUpperBound = -1;

    /**
     * Class for resource collector. Releases this SafeArray and unlocks the memory.
     */
    private static class SafeArrayNativeResource implements NativeResource {
        /**
         * Holds the raw native SAFEARRAY address, copied out of the pointer when the resource is
         * registered.
         */
        private Handle handle = null;

        /**
         * The array is locked as soon as it is registered. release() depends on this, because it
         * unlocks before destroying.
         */
        public SafeArrayNativeResource(Pointer arrayPtr) {
            super();

            handle = new Handle();
            arrayPtr.asVoidPointer(handle);
            // If the lock fails, checkResult throws and the constructor does not complete, so the
            // resource is never registered.
            lock();
        }

        void lock() {
            Function function = getFunction(lockFunctionName);
            HResult hResult = new HResult();
            function.invoke(hResult, handle);
            ComException.checkResult(hResult);
        }

        void unlock() {
            Function function = getFunction(unlockFunctionName);
            HResult hResult = new HResult();
            function.invoke(hResult, handle);
            ComException.checkResult(hResult);
        }

        void destroy() {
            Function function = getFunction(destroyFunctionName);
            HResult destroyResult = new HResult();
            function.invoke(destroyResult, handle);
            ComException.checkResult(destroyResult);
        }

        /**
         * Releases the SafeArray and destroy it.<p><b>Note:</b>This method is invoked automatically by the framework. Do not call it from your code.</p>
         *
         * @exception Throwable Any exception occurred.
         * @see NativeResource#release()
         */
        public void release() throws Throwable {
            // A null handle means there is no native array, so nothing is unlocked or destroyed.
            // Unlock must come first because destroy is called on the locked array.
            if (!handle.isNull()) {
                unlock();
                destroy();
            }
        }
    }

    /**
     * This class can be used to get and set SafeArray attributes.
     * Usage example:
     * <code>
     * SafeArray safeArray;
     * SafeArray.SafeArrayAttributes flags = safeArray.getFeatures();
     * if (flags.contains(SafeArray.SafeArrayAttributes.AUTO) ||
     * flags.contains(SafeArray.SafeArrayAttributes.FIXEDSIZE)) {
     * // ...
     * } else {
     * //...
     * }
     * </code>
     *
     */
    public static class SafeArrayAttributes extends FlagSet {
        /**
         * These values are the FADF_* feature bits of the native header's features word.
         */
        public static final int AUTO        = 0x0001;    /// Array is allocated on the stack.
        public static final int STATIC      = 0x0002;    /// Array is statically allocated.
        public static final int EMBEDDED    = 0x0004;    /// Array is embedded in a structure.
        /** If this flag is set the array will not be resized or reallocated */
        public static final int FIXEDSIZE   = 0x0010;
        public static final int RECORD      = 0x0020;
        public static final int HAVEIID     = 0x0040;    /// The array has an IID.
        public static final int HAVEVARTYPE = 0x0080;    /// The array has a VARTYPE.
        public static final int BSTR        = 0x0100;    /// The array is an array of BSTRs.
        public static final int UNKNOWN     = 0x0200;    /// The array is an array of IUnknown*.
        public static final int DISPATCH    = 0x0400;    /// The array is an array of IDispatch*.
        public static final int VARIANT     = 0x0800;    /// The array is an array of VARIANTs.
        /**
         * This mask overlaps no named flag bit above.
         */
        public static final int RESERVED    = 0xf008;    /// Bits reserved for Future use.

        public SafeArrayAttributes() {
        }

        public SafeArrayAttributes(long flags) {
            super(flags);
        }

        /**
         * Returns whether the array is sizable or not.
         * @return true if the array is sizable, false - otherwise
         */
        public boolean isSizable() {
            // Only FIXEDSIZE is consulted; every other flag is ignored here.
            return !contains(FIXEDSIZE);
        }
    }

    /**
     * Runs initDimensions(1) with varType still 0, so the element class is whatever Variant maps
     * type 0 to. No native array is created.
     */
    public SafeArray() {
        initDimensions(1);
    }

    /**
     * Only the layout is set up; no native array is allocated until create() is called.
     */
    public SafeArray(Class parameterClass) {
        initialize(parameterClass, 1);
    }

    /**
     * Clones every header field and both caches. data and bounds must be non-null, or this throws
     * a NullPointerException.
     */
    SafeArray(SafeArray copy) {
        if (copy == null) {
            throw new IllegalArgumentException();
        }

        dimensionCount = (UInt16)copy.dimensionCount.clone();

        features = (UInt16)copy.features.clone();

        elementCount = (UInt32)copy.elementCount.clone();

        lockCount = (UInt32)copy.lockCount.clone();

        data = (ExternalArrayPointer)copy.data.clone();

        bounds = (ComplexArray)copy.bounds.clone();

        varType.setValue(copy.varType.getValue());
        parameterClass = copy.parameterClass;

        this.cachedElements = copy.cachedElements == null ? null : (PrimitiveArray)copy.cachedElements.clone();
        this.cachedLowerBound = copy.cachedLowerBound;
        this.cachedUpperBound = copy.cachedUpperBound;

        // Runs after the copies and calls initialize(), which replaces data, bounds and
        // arrayPointer with fresh objects. getDimensions() is called on the source's native array.
        initDimensions(copy.getDimensions());
    }

    /**
     * Constructor.
     * Creates a SafeArray containing elements of the specified parameter class.
     * The SafeArray has one dimension with the specified element count and a lower bound of <code>baseIndex</code>.
     *
     * @param elementCount Element count in this array.
     * @param baseIndex    This index determines the index of the first element in the created array
     * @param parameterClass  The class of parameters stored in this array.
     */
    public SafeArray(int elementCount, int baseIndex, Class parameterClass) {
        // initialize must run before create, because create passes varType to the native call.
        initialize(parameterClass, 1);
        // Example: elementCount 5 with baseIndex 1 gives valid indices 1..5.
        SafeArrayBound bound = new SafeArrayBound(elementCount, baseIndex);
        create(bound);
    }

    /**
     * Constructor.
     * Creates a SafeArray of specified elements count. Array's bases is 0;
     * @param elementCount Element count in this array.
     *
     * @param parameterClass The class of parameters stored in this array.
     */
    public SafeArray(int elementCount, Class parameterClass) {
        initialize(parameterClass, 1);
        SafeArrayBound bound = new SafeArrayBound(elementCount);
        create(bound);
    }

    /**
     * Constructor.
     * Creates a SafeArray with one dimension.
     * @param parameterClass The class of parameters stored in this array.
     * @param bounds  specifying lower bound and element count of this SafeArray.
     */
    public SafeArray(SafeArrayBound bounds, Class parameterClass) {
        initialize(parameterClass, 1);
        create(bounds);
    }

    /**
     * Constructor.
     * Creates a SafeArray with specified bounds.
     * @param bounds An array of bounds for this array.
     *
     * @param parameterClass  The class of parameters stored in this array.
     */
    public SafeArray(SafeArrayBound[] bounds, Class parameterClass) {
        // A null bounds array fails here with a NullPointerException. An empty one makes
        // initialize reject zero dimensions.
        initialize(parameterClass, bounds.length);
        create(bounds);
    }

    /**
     * Constructor.
     * Creates a SafeArray with specified element counts. The lower bound of all dimensions will be 0.
     * @param elementsCount An array of element counts for each dimension of created array.
     * @param parameterClass The class of parameters stored in this array.
     */
    public SafeArray(int[] elementsCount, Class parameterClass) {
        // A negative count in any entry is rejected by the SafeArrayBound constructor.
        if (elementsCount == null) {
            throw new IllegalArgumentException();
        }

        int dims = elementsCount.length;

        SafeArrayBound[] bounds = new SafeArrayBound[dims];

        for (int i = 0; i < dims; i++) {
            bounds[i] = new SafeArrayBound(elementsCount[i]);
        }
        initialize(parameterClass, dims);
        create(bounds);
    }

    /**
     * Returns the contents of the safearray as bytes.
     */
    public byte[] getBytes() {
        // The count passed to readArray is the element count. Example: bounds 1..5 read 5.
        final int lastIndex = getUpperBound() - getLowerBound();

        ExternalArrayPointer saData = getData();
        saData.readArray(lastIndex + 1);

        cachedElements = (PrimitiveArray) saData.getReferencedObject();
        return cachedElements.getBytes();
    }

    private Parameter createParameter() {
        if (parameterClass == null) {
            throw new IllegalStateException("Parameter classs not specified.");
        }

        // This UInt8 is the fallback if reflection fails. The error is only logged, and the
        // returned element may then have the wrong type.
        Parameter parameter = new UInt8();

        try {
            parameter = (Parameter)parameterClass.newInstance();
        } catch (InstantiationException ie) {
            logger.error("", ie);
        } catch (IllegalAccessException iae) {
            logger.error("", iae);
        }

        return parameter;
    }

    private void initDimensions(int dimensions) {
        // The element class comes from the current varType, so this must run before varType is
        // changed.
        Class elementTypeClass = Variant.getElementType(varType);
        initialize(elementTypeClass, dimensions);
    }

    private void initialize(Class parameterClass, int dimensions) {
        if (parameterClass == null) {
            throw new IllegalArgumentException("Parameter class should be specified.");
        }
        if (dimensions <= 0) {
            throw new IllegalArgumentException("Invalid dimensions of array");
        }

        // The class is rejected when Variant reports -1, meaning it has no VARTYPE mapping.
        int varType = Variant.getVariantType(parameterClass);
        if (varType == -1) {
            throw new IllegalArgumentException("Class " + parameterClass + " is not supported in SafeArray.");
        }

        this.parameterClass = parameterClass;
        this.varType.setValue(varType);

        // Starts with an empty element array; readArray later resizes it from native memory.
        PrimitiveArray elements = new PrimitiveArray(this.parameterClass, 0);

        data = new ExternalArrayPointer(elements);

        // Allocates one zeroed SafeArrayBound slot per dimension inside the header.
        this.bounds = new ComplexArray(new SafeArrayBound(), dimensions);

        Parameter[] fields = {dimensionCount, features, elementCount, lockCount, data, bounds};
        // Registers the fields in native SAFEARRAY order, with 8-byte alignment.
        init(fields, (short)8);

        // This pointer receives the native array address from create(). Until then it points at
        // this Java structure.
        arrayPointer = new Pointer(this);
    }

    private static PrimitiveArray toLongIntArray(int[] sourceArray) {
        int count = sourceArray.length;

        // Indices are marshalled as a native array of LONGs, as SafeArrayGetElement and
        // SafeArrayPutElement expect.
        PrimitiveArray array = new PrimitiveArray(Int32.class, count);

        for (int i = 0; i < count; i++) {
            array.setElement(i, new Int32(sourceArray[i]));
        }

        return array;
    }

    private static Function getComFunction(String functionName) {
        return ComFunctions.getInstance().getFunction(functionName);
    }

    public int getDims() {
        // These setters and getters change only the Java-side header copy, not the native array.
        return (int)dimensionCount.getValue();
    }

    public void setDims(int count) {
        dimensionCount.setValue(count);
    }

    public SafeArrayAttributes getFeatures() {
        return new SafeArrayAttributes(features.getValue());
    }

    public void setFeatures(SafeArrayAttributes flags) {
        features.setValue(flags.getFlags());
    }

    public int getElements() {
        return (int)elementCount.getValue();
    }

    public void setElements(long count) {
        elementCount.setValue(count);
    }

    public int getLocks() {
        return (int)lockCount.getValue();
    }

    public void setLocks(long count) {
        lockCount.setValue(count);
    }

    public ExternalArrayPointer getData() {
        return data;
    }

    public ComplexArray getBounds() {
        return bounds;
    }

    public Object clone() {
        return new SafeArray(this);
    }

    protected void create(SafeArrayBound bound) {
        create(new SafeArrayBound[]{bound});
    }

    /**
     * Allocates the native SafeArray with the specified bounds and registers it for release.
     */
    protected void create(SafeArrayBound[] bounds) {
        // An empty array is rejected because a SAFEARRAY needs at least one dimension.
        if (bounds == null || bounds.length == 0) {
            throw new IllegalArgumentException("Bounds for the arrays are not specified or null.");
        }

        int dims = bounds.length;
        ComplexArray boundsArray = new ComplexArray(bounds);

        // The create call writes the new array's address into this pointer. A null pointer
        // afterward means the allocation failed.
        arrayPointer = new Pointer(this);
        Function fCreate = getComFunction(createFunctionName);
        fCreate.invoke(arrayPointer, varType, new UInt(dims), new Pointer(boundsArray));

        if (arrayPointer.isNull()) {
            // E_OUTOFMEMORY
            throw new ComException(-2147024882);
        }

        // Ties the native array's lifetime to this object; the collector releases it once this
        // object is gone.
        NativeResourceCollector.getInstance().addNativeResource(this, new SafeArrayNativeResource(arrayPointer));
        // The resource has locked the native array: the header written back on each call says so.
        lockCount.setValue(lockCount.getValue() + 1);
    }

    /**
     * Returns the parameter contained in the specified SafeArray one-dimensional element.
     * @param index Element index within the bounds of the array.
     */
    public Parameter get(int index) {
        // Uses the cached first-dimension bounds, so this is valid only for one-dimensional
        // arrays.
        long lowerBound = getLowerBound();
        long upperBound = getUpperBound();

        if (index < lowerBound || index > upperBound) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return get(new int[] {index});
    }

    /**
     * Sets the specified parameter into the safearray.
     * @param index    Element index within the bounds of the array.
     * @param parameter Parameter to put in the safearray.
     */
    public void set(int index, Parameter parameter) {
        int lowerBound = getLowerBound();
        int upperBound = getUpperBound();

        if (index < lowerBound || index > upperBound) {
            throw new ArrayIndexOutOfBoundsException();
        }

        Class paramClass = parameter.getClass();

        // Compares variant type codes, so any class with the same VARTYPE is accepted. The
        // multi-index set() instead requires the exact class.
        if (Variant.getVariantType(paramClass) != varType.getValue()) {
            throw new IllegalArgumentException("Value is not an instance of declared class.");
        }

        HResult hResult = new HResult();
        getComFunction(putElementFunctionName).invoke(hResult, arrayPointer, new Pointer(toLongIntArray(new int[] {index})),
                parameter instanceof BStr || parameter instanceof IUnknown ? parameter : new Pointer(parameter));
    }

    /**
     * Returns the parameter contained in the specified SafeArray multi-dimensional element.
     * @param indices Array where <code>indices[i]</code> is index into ith dimension.
     */
    public Parameter get(int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException();
        }

        HResult hResult = new HResult();
        Function fGetElement = getComFunction(getElementFunctionName);

        Parameter parameter = createParameter();

        // The element is copied by the native call into a freshly created parameter.
        fGetElement.invoke(hResult, arrayPointer, new Pointer(toLongIntArray(indices)), new Pointer(parameter));

        // DISP_E_BADINDEX
        if (hResult.getValue() == -2147352565L) {
            throw new ArrayIndexOutOfBoundsException();
        }
        ComException.checkResult(hResult);

        return parameter;
    }

    /**
     * Sets the specified parameter into the specified SafeArray multi-dimensional element.
     * @param indices   Array where <code>indices[i]</code> is index into ith dimension..
     * @param parameter Parameter to put in the safearray.
     */
    public void set(int[] indices, Parameter parameter) {
        if (indices == null) {
            throw new IllegalArgumentException("Indices cannot be null.");
        }
        if (parameter == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        if (parameterClass == null) {
            throw new IllegalStateException("Parameter class not specified.");
        }
        if (!parameter.getClass().equals(parameterClass)) {
            throw new IllegalArgumentException("Value " + parameter + " is not an instance of declared "
                    + parameterClass + " class.");
        }

        HResult hResult = new HResult();
        Function fPutElement = getComFunction(putElementFunctionName);

        // A string or an interface is passed as itself, as SafeArrayPutElement takes them by value.
        fPutElement.invoke(hResult, arrayPointer, new Pointer(toLongIntArray(indices)),
                parameter instanceof BStr || parameter instanceof IUnknown ? parameter : new Pointer(parameter));

        // DISP_E_BADINDEX
        if (hResult.getValue() == -2147352565L) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Gives the native resource class access to the COM functions.
     */
    static Function getFunction(String functionName) {
        return getComFunction(functionName);
    }

    /**
     * Returns the lower bound for the SafeArray one-dimension array.
     */
    public int getLowerBound() {
        // Asks for dimension 1; native dimension numbers start at 1, not 0.
        if (cachedLowerBound == -1) {
            HResult hResult = new HResult();
            Int32 lowerBound = new Int32();

            Function fLowerBound = getComFunction(lowerBoundFunctionName);

            fLowerBound.invoke(hResult, arrayPointer, new UInt(1), new Pointer(lowerBound));
            ComException.checkResult(hResult);

            cachedLowerBound = (int)lowerBound.getValue();
        }
        return cachedLowerBound;
    }

    /**
     * Returns the lower bound for the SafeArray multi-dimension array.
     * @param dimension Determines the dimensions for which return the lower bound.
     */
    public int getLowerBound(int dimension) {
        HResult hResult = new HResult();
        Int32 lowerBound = new Int32();

        Function fLowerBound = getComFunction(lowerBoundFunctionName);

        // The dimension argument is 1-based. An out-of-range value yields a failing HRESULT, which
        // checkResult reports as an exception.
        fLowerBound.invoke(hResult, arrayPointer, new UInt(dimension), new Pointer(lowerBound));
        ComException.checkResult(hResult);

        return (int)lowerBound.getValue();
    }

    /**
     * Returns the upper bound for the SafeArray one-dimension array.
     */
    public int getUpperBound() {
        if (cachedUpperBound == -1) {
            HResult hResult = new HResult();
            Int32 upperBound = new Int32();

            Function fUpperBound = getComFunction(upperBoundFunctionName);

            fUpperBound.invoke(hResult, arrayPointer, new UInt(1), new Pointer(upperBound));
            ComException.checkResult(hResult);
            cachedUpperBound = (int)upperBound.getValue();
        }
        return cachedUpperBound;
    }

    /**
     * Returns the upper bound for the SafeArray multi-dimension array.
     * @param dimension Determines the dimensions for which return the upper bound.
     */
    public int getUpperBound(int dimension) {
        HResult hResult = new HResult();
        Int32 upperBound = new Int32();

        Function fUpperBound = getComFunction(upperBoundFunctionName);

        fUpperBound.invoke(hResult, arrayPointer, new UInt(dimension), new Pointer(upperBound));
        ComException.checkResult(hResult);

        return (int)upperBound.getValue();
    }

    /**
     * Returns number of elements in this SafeArray in first dimension.
     * The same as:
     * <code>getUpperBound(1) - getLowerBound(1) + 1;</code>
     */
    public int getCount() {
        return getCount(1);
    }

    /**
     * Returns number of elements in this SafeArray in the corresponded dimension.
     * The same as:
     * <code>getUpperBound(dimension) - getLowerBound(dimension) + 1;</code>
     */
    public int getCount(int dimension) {
        // Only values above the dimension count are checked here. Zero or negative values are left
        // for the native bound calls to reject.
        if (dimension > getDimensions()) {
            throw new IllegalArgumentException();
        }
        int lower = getLowerBound(dimension);
        int upper = getUpperBound(dimension);

        // Example: bounds 2..6 give 6 - 2 + 1 = 5 elements.
        return upper - lower + 1;
    }

    /**
     * Returns the number of dimensions for the SafeArray.
     */
    public int getDimensions() {
        UInt dimensions = new UInt();
        Function function = getComFunction(dimensionFunctionName);
        // Reads the count from the native array, not from the Java dimensionCount field.
        function.invoke(dimensions, arrayPointer);

        return (int)dimensions.getValue();
    }

    /**
     * Returns the variant type of the elements of this SafeArray.
     */
    public int getVarType() {
        return (int)varType.getValue();
    }
}
