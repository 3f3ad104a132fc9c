/*
 * Lets native code call into Java. write hands native code a function handle, created once by
 * createNativeFunctionInstance, and native code then enters through enterPoint with a pointer to
 * its argument stack. enterPoint pops each argument into the shared parameters array, runs
 * callback(), pushes the parameters back and returns the address of a new buffer holding the
 * return value. Because parameters and returnValue are reused by every invocation, reentrant calls
 * snapshot and restore them through frameStack. dispose releases the native handle.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.util.Stack;

/**
 * Function pointer. Indicates that this parameter contains a reference to the executable code.
 */
public abstract class Callback extends Parameter {
    private static final Logger logger = Logger.getInstance(Callback.class);

    private static final String description = "Callback function";

    private byte callingConvention = Function.defaultCallingConvention;
    /**
     * Counts enterPoint invocations currently running; frameStack holds one CallFrame for each
     * nested level above the first.
     */
    private int callDepth = 0;
    private Stack frameStack = new Stack();

    private Parameter[] parameters;
    private Parameter returnValue;

    private long functionHandle = 0;
    private long resultStorageSize = 0;

    private byte[] argumentBuffer = null;
    /** The last return value buffer, kept reachable until native code has copied it. */
    private MemoryBuffer resultBuffer;

    protected Callback() {
        // A callback has no value storage of its own; it is written only as a function reference
        // of pointer length.
        super(null, 0);
        Library.ensureNativeCode();
    }

    public Callback(Parameter[] parameters, Parameter returnValue) {
        this();
        init(parameters, returnValue);
    }

    /**
     * Must run before the callback is entered, because enterPoint walks parameters; subclasses
     * using the protected no-argument constructor call it themselves.
     */
    protected void init(Parameter[] parameters, Parameter returnValue) {
        this.parameters = parameters;

        this.returnValue = returnValue;
        if (this.returnValue != null) {
            resultStorageSize = returnValue.getStorageSize();
        }

        if (CallbackLayout.isSupported()) {
	        Parameter[] flattenedList = CallbackLayout.flatten(this.returnValue, this.parameters);
	        // Each flattened slot takes 4 bytes and is pushed non-direct, e.g. three flattened
	        // entries fill offsets 0, 4 and 8 of a 12-byte buffer.
	        this.argumentBuffer = new byte[flattenedList.length * 4];

	        DataBuffer dataBuffer = DataBufferFactory.getInstance().createArrayBuffer(argumentBuffer);
	        for(int i=0, offset=0; i<flattenedList.length; i++, offset += 4) {
	            flattenedList[i].push(dataBuffer, offset, false);
	        }
        }
    }

    protected Parameter[] getParameters() {
        return parameters;
    }

    protected Parameter getReturnValue() {
        return returnValue;
    }

    /**
     * User code.
     */
    public abstract void callback();

    /**
     * Entry point called from native code; unpacks the arguments and runs the user callback.
     */
    private long enterPoint(long pStack, int nParams) {
        // Raised first so isChildCall sees the nesting level, and lowered in the outer finally so
        // an exception never leaves the count raised.
        callDepth++;
        long retval = 0;
        try {

            MemoryBuffer dataBuffer = DataBufferFactory.getInstance().createExternMemoryBuffer(pStack, nParams);
            int offset = 0;
            // For a nested entry, the outer call's parameter and return values are saved before
            // this call overwrites them, and the finally below restores them.
            boolean isChild = isChildCall();
            if (isChild) {
                pushFrame();
            }
            try {

                for (int i = 0; i < parameters.length; i++) {
                    parameters[i].pop(dataBuffer, offset, true);
                    // Arguments sit at aligned slots, so the offset advances by each parameter's
                    // aligned length, not its raw length.
                    offset += PlatformContext.getAlignedParameterLength(parameters[i]);
                }

                try {
                    callback();
                } catch (Throwable e) {
                    logger.error("", e);
                }

                // Second pass writes parameter values back into the same stack slots so changes
                // made by callback() reach native code.
                offset = 0;
                for (int i = 0; i < parameters.length; i++) {
                    parameters[i].push(dataBuffer, offset, true);
                    offset += PlatformContext.getAlignedParameterLength(parameters[i]);
                }

                if (returnValue != null) {
                    // A new buffer is allocated on every call; its handle is the value returned to
                    // native code, and 0 is returned when there is no return value or an error
                    // occurs.
                    MemoryBuffer buffer = DataBufferFactory.getInstance().allocateMemoryBuffer(returnValue.getLength());
                    returnValue.write(buffer, 0, false);
                    resultBuffer = buffer;
                    retval = buffer.getHandle();
                }
            } finally {
                if (isChild) {
                    popFrame();
                }
            }
        } catch (Throwable e) {
            logger.error("", e);
            retval = 0;
        } finally {
            callDepth--;
        }
        return retval;
    }


    /**
     * Indicates that this is a nested call, so the retained parameter values
     * must be stored to a stack.
     * @return <code>true</code> if this is a nested call.
     */
    protected boolean isChildCall() {
        // The current call has already incremented callDepth, so only values above 1 mean another
        // invocation is still active.
        return callDepth > 1;
    }

    private void pushFrame() {
        byte[][] params = new byte[parameters.length][];
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            // Pointer parameters are saved through a Pointer.Void copy and restored in popFrame
            // through asTypedPointer; other parameters are saved as their own bytes.
            if (parameter instanceof Pointer) {
                Pointer.Void ptr = new Pointer.Void();
                ((Pointer) parameter).asVoidPointer(ptr);
                params[i] = toByteArray(ptr);
            } else {
                params[i] = toByteArray(parameter);
            }
        }
        byte[] result = toByteArray(this.returnValue);

        CallFrame frame = new CallFrame(params, result);
        frameStack.push(frame);
    }

    private void popFrame() {
        // With no saved frame, nothing is restored.
        if (frameStack.isEmpty()) {
            return;
        }
        CallFrame frame = (CallFrame) frameStack.pop();

        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            if (parameter instanceof Pointer) {
                Pointer.Void ptr = new Pointer.Void();
                ptr.read(frame.getParameters()[i], 0);
                ptr.asTypedPointer((Pointer) parameter);
            } else {
                parameter.read(frame.getParameters()[i], 0);
            }
        }
        if (returnValue != null) {
            returnValue.read(frame.getReturnValue(), 0);
        }
    }

    private int getReturnValueLength() {
        return returnValue == null ? 0 : returnValue.getLength();
    }

    private int getParametersLength() {
        int length = 0;
        short align = PlatformContext.getParameterAlignment();
        for (int i = 0; i < parameters.length; i++) {
            // Rounds each length up to the alignment, e.g. a 5-byte parameter with alignment 4
            // counts as 8.
            length += (parameters[i].getLength() + align - 1) / align * align;
        }
        return length;
    }

    private native long createNativeFunctionInstance() throws MemoryAccessViolationException;

    private native static void releaseNativeFunctionInstance(long functionHandle);

    public int getLength() {
        return Pointer.POINTER_LENGTH;
    }

    public Object clone() {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
        // Clearing the handle makes a second dispose do nothing and lets a later write create a
        // new native instance.
        if (functionHandle != 0) {
            releaseNativeFunctionInstance(functionHandle);
            functionHandle = 0;
        }
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Created lazily on first write and then reused, so every write passes native code the
        // same handle until dispose.
        if(functionHandle == 0) {
            functionHandle = createNativeFunctionInstance();
        }
        dataBuffer.writeCallbackReference(offset, functionHandle);
    }

    public void read(DataBuffer buffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Callback do not read but only write.
    }

    public void setCallingConvention(byte value) {
        // DEFAULT_CALLING_CONVENTION is replaced by the current Function.defaultCallingConvention;
        // any other value is stored as given.
        switch (value) {
        case Function.DEFAULT_CALLING_CONVENTION:
            callingConvention = Function.defaultCallingConvention;
            break;
        default:
            callingConvention = value;
        }
    }

    public byte getCallingConvention() {
        return callingConvention;
    }

    public String getDebugInfo() {
        return "Callback";
    }
}
