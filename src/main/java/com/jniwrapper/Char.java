package com.jniwrapper;

/**
 * Char represents the native C char type as an unsigned byte. Java
 * characters are not the same as native C characters.
 */
public class Char extends Parameter {

    /**
     * Creates a Char with initial value = 00
     */
    public Char() {
        this((char) 0x00);
    }

    /**
     * Creates a Char with specified initial value.
     *
     * @param value an initial value
     */
    public Char(char value) {
        // One byte is kept; values above 0xFF are rejected in setValue.
        super(new CharDataBuffer(), 0);
        setValue(value);
    }

    /**
     * Creates a Char and initialzes its value upon the copied parameter.
     *
     * @param another is the Char from which the value will be transferred
     */
    public Char(Char another) {
        this(another.getValue());
    }

    public char getValue() {
        // The byte is read unsigned, so stored bytes 0x80 to 0xFF read back as chars 0x80 to 0xFF.
        return (char) (getDataBuffer().readByte(getDataBufferOffset()) & 0xFF);
    }

    public void setValue(char value) {
        // Only 0 to 255 are accepted.
        if (value > 0x00ff) {
            throw new IllegalArgumentException("value must not be greater than 255");
        }
        getDataBuffer().writeByte(getDataBufferOffset(), (byte) value);
    }

    /**
     * Four storage units, the width of the int slot used by push and pop.
     */
    long getStorageSize() {
        return 4;
    }

    public int getLength() {
        return 1;
    }

    public Object clone() {
        return new Char(this);
    }

    /**
     * Returns a copy of the value wrapped by this <b>Char</b>
     * @return Char value
     */
    public Char toChar() {
        return new Char(getValue());
    }

    /**
     * Checks two Char objects on equality
     * @return <b>true</b> if the argument is a Char object that has the same value.
     *
     */
    public boolean equals(Object obj) {
        if (obj instanceof Char) {
            return getValue() == ((Char) obj).getValue();
        }
        return super.equals(obj);
    }

    public int hashCode() {
        return getValue();
    }

    /**
     * Writes this Parameter to the data buffer.
     * @param dataBuffer the data buffer to write to.
     * @param offset is the offset of the Parameter within the data buffer.
     * @param direct determines the use of the offset.
     * @throws MemoryAccessViolationException
     */
    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        dataBuffer.writeByte(offset, (byte) getValue());
    }


    /**
     * Initializes this Parameter from the data buffer.
     * @throws MemoryAccessViolationException
     * @param offset is the offset of the Parameter within the data buffer.
     * @param dataBuffer the data buffer to read from.
     * @param direct in C++ a paramater can usually be represented in two ways: directly or through a pointer. When reading within the function
     * direct represents the method of presentation.
     */
    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // The byte is read unsigned, so values above 0x7F round-trip.
        setValue((char) (dataBuffer.readByte(offset) & 0xFF));
    }

    public void push(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (!direct) {
            // Widened to a full int slot, and only for the indirect layout.
            dataBuffer.writeInt(offset, (byte) getValue());
        }
    }

    public void pop(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (direct) {
            // Reads only the indirect layout; with direct false, nothing is read.
            setValue((char) (dataBuffer.readInt(offset) & 0xFF));
        }
    }

    public String getDebugInfo() {
        return new StringBuffer()
            .append(getClass().getName()).append(" value: ")
            .append(String.valueOf(getValue()))
            .toString();
    }

    public String toString() {
        return Character.toString(getValue());
    }
}
