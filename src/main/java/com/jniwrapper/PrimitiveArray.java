/*
 * Elements are stored as one Java byte array whose length is the element count times the
 * prototype's length. Each element is rebuilt on demand by cloning the prototype and reading it
 * from the array at index times element length, and is stored by writing it back at that position.
 * Reading from or writing to a data buffer copies the whole byte array in a single call, so the
 * elements lie packed one after another.
 */
package com.jniwrapper;

/**
 * An array of primitive parameters of one class (<code>Char</code>, <code>Int32</code>, ...),
 * kept as contiguous native bytes.
 */
public class PrimitiveArray extends Parameter implements ArrayParameter {
    private final Parameter prototype;
    private byte[] data;

    /**
     * @param elementClass a parameter class with a public no-argument constructor
     */
    public PrimitiveArray(Class elementClass, int count) {
        // The prototype is only used for its length and alignment and as the object that elements
        // are cloned from.
        this(newElement(elementClass), count);
    }

    public PrimitiveArray(Parameter prototype, int count) {
        super(null, 0);
        this.prototype = prototype;
        // For example, 3 elements of 4 bytes give a 12-byte array with all elements zeroed.
        this.data = new byte[count * prototype.getLength()];
    }

    public PrimitiveArray(PrimitiveArray source) {
        // A count of 0 creates an empty array, which the copy of the source bytes replaces at
        // once. The prototype object is shared with the source, not cloned.
        this(source.prototype, 0);
        data = (byte[]) source.data.clone();
    }

    private static Parameter newElement(Class elementClass) {
        try {
            // Any failure to instantiate, such as a missing no-argument constructor, becomes an
            // IllegalArgumentException naming the class.
            return (Parameter) elementClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create an element of " + elementClass + ": " + e);
        }
    }

    private int getElementLength() {
        return prototype.getLength();
    }

    public int getElementCount() {
        // The count is derived from the byte length each time, so it follows any resize of the
        // data.
        return data.length / getElementLength();
    }

    public void forceElementCount(int count) {
        setElementCount(count);
    }

    public void setElementCount(int count) {
        // Growing pads the new elements with zero bytes, and shrinking drops trailing elements.
        // For example, going from 2 to 3 elements of 4 bytes copies 8 bytes into a new 12-byte
        // array.
        byte[] newData = new byte[count * getElementLength()];
        System.arraycopy(data, 0, newData, 0, Math.min(data.length, newData.length));
        data = newData;
    }

    public Parameter getElement(int index) {
        checkIndex(index);
        // A fresh clone per call keeps the returned element independent of the array and of the
        // prototype, so changing it does not change the array.
        Parameter result = (Parameter) prototype.clone();
        result.read(data, index * getElementLength());
        return result;
    }

    public void setElement(int index, Parameter element) {
        checkIndex(index);
        // Only the element's bytes are stored, and the element object itself is not kept.
        element.write(data, index * getElementLength());
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= getElementCount()) {
            throw new IndexOutOfBoundsException("Index " + index + ", element count " + getElementCount());
        }
    }

    /**
     * @return a copy of the native bytes of all elements
     */
    public byte[] getBytes() {
        return (byte[]) data.clone();
    }

    public void setBytes(byte[] bytes) {
        // Copies no more than the array's current length: shorter input leaves the remaining bytes
        // as they were, and longer input is cut off.
        System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
    }

    public int getLength() {
        return data.length;
    }

    public int getAlignmentRequirement() {
        return prototype.getAlignmentRequirement();
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        dataBuffer.writeByteArray(offset, data);
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        dataBuffer.readByteArray(offset, data, 0, data.length);
    }

    public Object clone() {
        return new PrimitiveArray(this);
    }

    public String toString() {
        StringBuffer result = new StringBuffer("[");
        for (int i = 0; i < getElementCount(); i++) {
            // Each element is built through getElement, so printing clones the prototype once per
            // element.
            result.append(i > 0 ? ", " : "").append(getElement(i));
        }
        return result.append(']').toString();
    }
}
