/*
 * Wraps one 16-bit character stored as a short in the parameter's own data buffer. getValue and
 * setValue go through that buffer, while write and read copy the same short to or from another
 * buffer at a given offset.
 */
package com.jniwrapper;

/**
 * A 2-byte character.
 */
public class WideChar extends Parameter {
    public WideChar() {
        this((char) 0);
    }

    public WideChar(char value) {
        super(new CharDataBuffer(), 0);
        setValue(value);
    }

    public WideChar(WideChar source) {
        this(source.getValue());
    }

    public char getValue() {
        return (char) getDataBuffer().readShort(getDataBufferOffset());
    }

    public void setValue(char value) {
        getDataBuffer().writeShort(getDataBufferOffset(), (short) value);
    }

    public int getLength() {
        return PlatformContext.getWideCharLength();
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        dataBuffer.writeShort(offset, (short) getValue());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        setValue((char) dataBuffer.readShort(offset));
    }

    public boolean equals(Object obj) {
        return obj instanceof WideChar && ((WideChar) obj).getValue() == getValue();
    }

    /**
     * The character code itself is the hash, so characters that are equal by code in equals also
     * hash alike; for example, 'A' gives 65.
     */
    public int hashCode() {
        return getValue();
    }

    public Object clone() {
        return new WideChar(this);
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
