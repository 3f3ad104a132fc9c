/*
 * Lays out DISPPARAMS: pointers to an array of Variant arguments and an array of DispID names,
 * followed by the two 32-bit counts. The arrays themselves sit outside the structure in
 * ComplexArrays reached through ExternalArrayPointers, and assignArgs keeps each pointer's null
 * flag, count and contents in step. Whenever data comes back from native code through read, pop or
 * a pop-direction IO performer, readArrays reloads both arrays using the counts just read, so the
 * counts must be read before the arrays.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.IOPerformer;
import com.jniwrapper.Int32;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * @exclude
 * <code>
 * typedef struct tagDISPPARAMS {
 * public VARIANTARG __RPC_FAR *rgvarg;
 * public DISPID __RPC_FAR *rgdispidNamedArgs;
 * public UINT cArgs;
 * public UINT cNamedArgs;
 * } 	DISPPARAMS;
 * </code>
 */
public class DispParams extends Structure {

    /**
     * Both arrays start empty and are resized by fromParameterArray or readArray.
     */
    private ComplexArray args = new ComplexArray(new Variant(), 0);
    private ComplexArray namedArgs = new ComplexArray(new DispID(), 0);
    private Int32 argCount = new Int32();
    private Int32 namedArgCount = new Int32();

    /**
     * The pointers wrap the same array objects, so what setArgs stores is exactly what they point
     * to.
     */
    private ExternalArrayPointer argsPointer = new ExternalArrayPointer(args);
    private ExternalArrayPointer namedArgsPointer = new ExternalArrayPointer(namedArgs);

    public DispParams() {
        this(null, null);
    }

    public DispParams(DispParams rhs) {
        // Each argument is cloned, so the copy shares no parameter objects with rhs.
        this(cloneParameters(rhs.getArgs()), cloneParameters(rhs.getNamedArgs()));
    }

    private static Parameter[] cloneParameters(Parameter[] src) {
        Parameter[] result = (Parameter[]) src.clone();
        for (int i = 0; i < result.length; i++) {
            result[i] = (Parameter) result[i].clone();
        }
        return result;
    }

    /**
     * @param data the arguments; null or empty leaves the argument array pointer null
     * @param namedData the named argument ids; null or empty leaves the pointer null
     */
    public DispParams(Parameter[] data, Parameter[] namedData) {
        // Only the two pointers and two counts belong to the structure itself.
        init(new Parameter[]{
            argsPointer,
            namedArgsPointer,
            argCount,
            namedArgCount,
        }, (short) 8);

        setArgs(data);
        setNamedArgs(namedData);
    }

    public Object clone() {
        return new DispParams(this);
    }

    public void read(DataBuffer dataBuffer, int offset, boolean isInOut) throws MemoryAccessViolationException {
        super.read(dataBuffer, offset, isInOut);
        readArrays();
    }

    public void pop(DataBuffer dataBuffer, int offset, boolean isInOut) throws MemoryAccessViolationException {
        super.pop(dataBuffer, offset, isInOut);
        readArrays();
    }

    protected void acceptIOPerformer(IOPerformer ioPerformer, DataBuffer dataBuffer, int offset, boolean isPop, boolean deep) {
        super.acceptIOPerformer(ioPerformer, dataBuffer, offset, isPop, deep);
        // Arrays are reloaded only when popping, that is when native data comes back.
        if (isPop) {
            readArrays();
        }
    }

    private void readArrays() {
        // The count read from native memory decides how many elements are read: an argCount of 3
        // reads three Variants.
        argsPointer.readArray((int) (argCount.getValue()));
        namedArgsPointer.readArray((int) (namedArgCount.getValue()));
    }

    public void setArgs(Parameter[] data) {
        assignArgs(data, argsPointer, args, argCount);
    }

    private void assignArgs(Parameter[] data, ExternalArrayPointer dataPointer, ComplexArray fArgs, Int32 fArgCount) {
        // Null or empty input gives a null pointer and a zero count; the array's old contents are
        // left untouched.
        if (data == null || data.length == 0) {
            dataPointer.setNull(true);
            fArgCount.setValue(0);
        } else {
            dataPointer.setNull(false);
            fArgCount.setValue(data.length);
            fArgs.fromParameterArray(data);
        }
    }

    public void setNamedArgs(Parameter[] data) {
        assignArgs(data, namedArgsPointer, namedArgs, namedArgCount);
    }

    public Parameter[] getArgs() {
        return args.toParameterArray();
    }

    public Parameter[] getNamedArgs() {
        return namedArgs.toParameterArray();
    }
}
