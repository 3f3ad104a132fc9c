package com.jniwrapper;

/**
 * Base class of every value that can be passed to or returned from a native function, or be a
 * member of a structure. A parameter keeps its value in its own data buffer (at
 * {@link #getDataBufferOffset()}), and copies it to and from the buffers of calls and native memory
 * with {@link #write} and {@link #read}.
 */
public abstract class Parameter implements Cloneable {
    private DataBuffer dataBuffer;
    private int dataBufferOffset;

    protected Parameter(DataBuffer dataBuffer, int offset) {
        this.dataBuffer = dataBuffer;
        this.dataBufferOffset = offset;
    }

    protected DataBuffer getDataBuffer() {
        return dataBuffer;
    }

    protected int getDataBufferOffset() {
        return dataBufferOffset;
    }

    protected void setDataBuffer(DataBuffer dataBuffer, int offset) {
        this.dataBuffer = dataBuffer;
        this.dataBufferOffset = offset;
    }

    /**
     * @return the length of the native value in bytes
     */
    public abstract int getLength();

    /**
     * @return the length of this parameter's slot in the argument list of a call
     */
    public int getAlignedLength() {
        return PlatformContext.getAlignedParameterLength(this);
    }

    /**
     * @return the alignment of this parameter as a structure member
     */
    public int getAlignmentRequirement() {
        // The length capped at the pointer length: an 8-byte double aligns to 4 where pointers are
        // 4 bytes; a zero length aligns to 1.
        int length = getLength();
        return length > 0 ? Math.min(length, PlatformContext.getPointerLength()) : 1;
    }

    public abstract void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException;

    public abstract void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException;

    /**
     * By default these do the same as write and read.
     */
    void writeNoCheck(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        write(dataBuffer, offset, direct);
    }

    void readNoCheck(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        read(dataBuffer, offset, direct);
    }

    /**
     * Writes this parameter as an argument of a callback call.
     */
    public void push(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        write(dataBuffer, offset, direct);
    }

    /**
     * Reads this parameter as an argument of a callback call.
     */
    public void pop(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        read(dataBuffer, offset, direct);
    }

    /**
     * Writes this parameter into its slot of a function call.
     */
    public void writeArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        write(dataBuffer, offset, direct);
    }

    /**
     * Reads this parameter back from its slot after a function call.
     */
    public void readArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        read(dataBuffer, offset, direct);
    }

    /**
     * @return the parameter that takes the return value of a call in place of this one
     */
    public Parameter asReturnValue() {
        // By default the same object receives the return value.
        return this;
    }

    /**
     * @return the type code of this parameter as a return value, see {@link CallbackLayout}
     */
    public long getReturnValueIdent() {
        return CallbackLayout.getParameterType(this);
    }

    long getStorageSize() {
        // Defaults to the native length, widened to long.
        return getLength();
    }

    protected void acceptIOPerformer(IOPerformer ioPerformer, DataBuffer dataBuffer, int offset, boolean direct, boolean write) {
        // Wrappers override this to hand on the parameter they wrap; the base class passes itself.
        ioPerformer.performIO(this, dataBuffer, offset, direct, write);
    }

    /**
     * Writes this parameter into a byte array.
     */
    public void write(byte[] data, int offset) {
        // The offset plus getLength() must fit inside data.
        write(DataBufferFactory.getInstance().createArrayBuffer(data), offset, false);
    }

    /**
     * Reads this parameter from a byte array.
     */
    public void read(byte[] data, int offset) {
        read(DataBufferFactory.getInstance().createArrayBuffer(data), offset, false);
    }

    /**
     * @return the native bytes of <code>parameter</code>, or <code>null</code> for no parameter
     */
    protected static byte[] toByteArray(Parameter parameter) {
        if (parameter == null) {
            return null;
        }
        // The array is exactly getLength() bytes long, and the parameter is written at offset 0.
        byte[] result = new byte[parameter.getLength()];
        parameter.write(result, 0);
        return result;
    }

    public abstract Object clone();

    public String getDebugInfo() {
        // The value part comes from toString.
        return getClass().getName() + " value: " + toString();
    }

    /**
     * The prefix starts the text and follows every newline except a trailing one: indent("a\nb\n",
     * 2) gives "  a\n  b\n". A count of 0 or less adds nothing.
     */
    static String indent(String text, int count) {
        StringBuffer prefix = new StringBuffer();
        for (int i = 0; i < count; i++) {
            prefix.append(' ');
        }
        StringBuffer result = new StringBuffer(prefix.toString());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result.append(c);
            if (c == '\n' && i + 1 < text.length()) {
                result.append(prefix);
            }
        }
        return result.toString();
    }
}
