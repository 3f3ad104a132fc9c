package com.jniwrapper;

/**
 * A pointer to a parameter. When written, the referenced parameter is written into native memory
 * that the pointer owns (or into the memory that a read pointer refers to) and the address of that
 * memory is written in place of the pointer; when read, the address is read and the referenced
 * parameter is read from it.
 */
public class Pointer extends Parameter {
    public static final int POINTER_LENGTH = PlatformContext.getPointerLength();

    private Parameter referencedObject;
    private boolean isNull;
    /**
     * Native memory holding the referenced object.
     */
    private MemoryBuffer memory;

    public Pointer(Parameter referencedObject) {
        this(referencedObject, false);
    }

    /**
     * @param isNull <code>true</code> for a null pointer; it refers to native memory again once it
     * reads a non-zero address or is set not null
     */
    public Pointer(Parameter referencedObject, boolean isNull) {
        super(null, 0);
        this.referencedObject = referencedObject;
        this.isNull = isNull;
    }

    public int getLength() {
        return POINTER_LENGTH;
    }

    public Parameter getReferencedObject() {
        return referencedObject;
    }

    public void setReferencedObject(Parameter referencedObject) {
        this.referencedObject = referencedObject;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    private int getReferencedLength() {
        return referencedObject == null ? 0 : referencedObject.getLength();
    }

    /**
     * @return the address of the memory that holds the referenced object, 0 before it has any
     */
    protected long getPointerHandle() {
        return memory == null ? 0 : memory.getHandle();
    }

    /**
     * Makes sure that the memory of the referenced object exists and is large enough for it.
     */
    protected void checkMemHandleLength() {
        // At least 1 byte is allocated, so a missing or empty referenced object still gets memory
        // with a non-zero address.
        int length = Math.max(getReferencedLength(), 1);
        // A zero handle means there is no memory yet, or an external null address was read. In
        // both cases new memory owned by this pointer is allocated.
        if (memory == null || memory.getHandle() == 0) {
            memory = DataBufferFactory.getInstance().allocateMemoryBuffer(length);
        } else if (memory.getLength() < length) {
            memory.resize(length);
        }
    }

    /**
     * Points this pointer at native memory that it does not own.
     */
    protected void setExternalSource(long address, int length) {
        memory = DataBufferFactory.getInstance().createExternMemoryBuffer(address, length);
        // A zero address makes the pointer null. The memory then has handle 0, so the next write
        // allocates fresh memory.
        isNull = address == 0;
    }

    protected void writePointer(DataBuffer dataBuffer, int offset) throws MemoryAccessViolationException {
        dataBuffer.writePointer(offset, isNull() ? 0 : getPointerHandle());
    }

    protected void readPointer(DataBuffer dataBuffer, int offset) throws MemoryAccessViolationException {
        long address = dataBuffer.readPointer(offset);
        // A zero address marks the pointer null but keeps its memory.
        if (address == 0) {
            setNull(true);
        } else if (address != getPointerHandle()) {
            setExternalSource(address, getReferencedLength());
        } else {
            setNull(false);
        }
    }

    protected void writeReferencedObject(boolean direct) {
        // The memory is created or grown first, because the object is written at offset 0 of it.
        checkMemHandleLength();
        referencedObject.write(memory, 0, direct);
    }

    protected void readReferencedObject(boolean direct) {
        // The memory is never null here. readPointer leaves the pointer non-null only when the
        // address is non-zero, and a non-zero address always has memory behind it.
        if (memory.getLength() < getReferencedLength()) {
            memory.resize(getReferencedLength());
        }
        referencedObject.read(memory, 0, direct);
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // The referenced object is written before the address, because writing it may allocate the
        // memory whose address is then written.
        if (!isNull() && referencedObject != null) {
            writeReferencedObject(direct);
        }
        writePointer(dataBuffer, offset);
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // The address is read first, because it decides where the referenced object is read from
        // and whether it is read at all.
        readPointer(dataBuffer, offset);
        if (!isNull() && referencedObject != null) {
            readReferencedObject(direct);
        }
    }

    /**
     * Sets <code>pointer</code> to the address of the referenced object, writing the object there.
     */
    public void asVoidPointer(Pointer.Void pointer) {
        // A scratch buffer catches the address. Writing it allocates the memory and writes the
        // object there, so the object stays in this pointer's memory.
        PointerBuffer buffer = new PointerBuffer();
        write(buffer, 0, false);
        pointer.setValue(buffer.readPointer(0));
    }

    public Object clone() {
        // The copy has no memory of its own. It allocates new memory on its first write.
        return new Pointer(referencedObject == null ? null : (Parameter) referencedObject.clone(), isNull);
    }

    public String toString() {
        // A null pointer shows as 0x0 even while it still holds memory.
        return "Pointer: 0x" + Long.toHexString(isNull() ? 0 : getPointerHandle()) + " -> " + referencedObject;
    }

    /**
     * An untyped pointer: the address itself is the value.
     */
    public static class Void extends Parameter {
        public Void() {
            this(0);
        }

        public Void(long value) {
            // The value lives in this parameter's own pointer-sized buffer.
            super(new PointerBuffer(), 0);
            setValue(value);
        }

        public long getValue() {
            return getDataBuffer().readPointer(getDataBufferOffset());
        }

        public void setValue(long value) {
            getDataBuffer().writePointer(getDataBufferOffset(), value);
        }

        public boolean isNull() {
            return getValue() == 0;
        }

        public int getLength() {
            return POINTER_LENGTH;
        }

        public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
            dataBuffer.writePointer(offset, getValue());
        }

        public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
            setValue(dataBuffer.readPointer(offset));
        }

        /**
         * @return the native function at this address
         */
        public Function asFunction() {
            return new Function(Function.registerPointer(getValue()), Function.defaultCallingConvention);
        }

        /**
         * Points <code>pointer</code> at this address and reads its referenced object from there.
         */
        public void asTypedPointer(Pointer pointer) {
            PointerBuffer buffer = new PointerBuffer();
            buffer.writePointer(0, getValue());
            // The pointer reads this address. Unless the address is its own memory, it switches to
            // external memory there and reads the object from it.
            pointer.read(buffer, 0, false);
        }

        public boolean equals(Object obj) {
            return obj instanceof Void && ((Void) obj).getValue() == getValue();
        }

        public int hashCode() {
            // This folds the 64-bit address into an int, using both halves.
            return (int) (getValue() ^ (getValue() >>> 32));
        }

        public Object clone() {
            return new Void(getValue());
        }

        public String toString() {
            return "0x" + Long.toHexString(getValue());
        }
    }

    /**
     * A pointer to a value that the native side only reads: the value is not read back after a
     * call, nor written back by a callback.
     */
    public static class Const extends Pointer {
        public Const(Parameter referencedObject) {
            super(referencedObject);
        }

        public Const(Parameter referencedObject, boolean isNull) {
            super(referencedObject, isNull);
        }

        /**
         * This is empty on purpose, so the referenced value is not read back after a call.
         */
        public void readArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        }

        public void push(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
            // Only the address is written, never the referenced object.
            writePointer(dataBuffer, offset);
        }

        public Object clone() {
            return new Const(getReferencedObject() == null ? null : (Parameter) getReferencedObject().clone(), isNull());
        }
    }

    /**
     * A pointer to a value that the native side only writes: the value is not written before a
     * call, nor read in a callback before the Java code sets it.
     */
    public static class OutOnly extends Pointer {
        public OutOnly(Parameter referencedObject) {
            super(referencedObject);
        }

        public OutOnly(Parameter referencedObject, boolean isNull) {
            super(referencedObject, isNull);
        }

        public void writeArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
            if (!isNull()) {
                // Memory is made ready so the address is valid, but the referenced object is not
                // written into it.
                checkMemHandleLength();
            }
            writePointer(dataBuffer, offset);
        }

        public void pop(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
            // Only the address is read. The referenced object is left for the Java code to read.
            readPointer(dataBuffer, offset);
        }

        public Object clone() {
            return new OutOnly(getReferencedObject() == null ? null : (Parameter) getReferencedObject().clone(), isNull());
        }
    }
}
