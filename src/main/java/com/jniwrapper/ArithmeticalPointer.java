package com.jniwrapper;

/**
 * Arithmetical pointer is the same as the {@link Pointer} but allows
 * subtraction and addition operations with the pointer position. Addition or
 * subtracting can be useful, for example, for traversing elements of an array.
 */
public class ArithmeticalPointer extends Pointer {
    /**
     * Byte offset added to the pointee address whenever the pointer is written.
     */
    private int offset = 0;

    public ArithmeticalPointer(Parameter pointee) {
        super(pointee);
    }

    /**
     * Move pointer position forward.
     * @param offset is in bytes.
     */
    public void add(int offset) {
        this.offset += offset;
    }

    /**
     * Move pointer position backward.
     * @param offset is in bytes.
     */
    public void subtract(int offset) {
        this.offset -= offset;
    }

    public int getArithmeticOffset() {
        return offset;
    }

    protected void writePointer(DataBuffer dataBuffer, int offset) throws MemoryAccessViolationException {
        checkMemHandleLength();
        // Writes the base handle plus the accumulated offset, e.g. handle 0x1000 after add(8)
        // writes 0x1008.
        dataBuffer.writePointer(offset, getPointerHandle() + this.offset);
    }

    protected void readPointer(DataBuffer dataBuffer, int offset) throws MemoryAccessViolationException {
        long address = dataBuffer.readPointer(offset);
        if (address != 0) {
            // Recovers the offset relative to the current handle; narrowing to int assumes the
            // difference fits in 32 bits.
            this.offset = (int) (address - getPointerHandle());
        } else {
            // A zero address marks the pointer null and leaves the offset as it was.
            setNull(true);
        }
    }
}
