/*
 * Keeps an integer as a 64-bit value in its own buffer, already truncated and extended by
 * setValue, so getValue needs no conversion. write narrows that value to the native width, and
 * read widens the native value back through setValue.
 */
package com.jniwrapper;

/**
 * Base class of the integer parameters: a signed or unsigned integer of 1, 2, 4 or 8 bytes.
 * Values are kept truncated to the length and extended by the signedness, so an unsigned byte
 * set to -1 reads back as 255.
 */
public abstract class IntegerParameter extends Parameter {
    private final int length;
    private final boolean signed;

    protected IntegerParameter(int length, boolean signed, long value) {
        super(new CharDataBuffer(), 0);
        this.length = length;
        this.signed = signed;
        setValue(value);
    }

    public int getLength() {
        return length;
    }

    public long getValue() {
        return getDataBuffer().readLong(getDataBufferOffset());
    }

    public void setValue(long value) {
        if (length < 8) {
            // Shifting left drops the high bytes, and shifting back extends the value. For length
            // 2 the shift is 48: unsigned -1 becomes 65535, and signed 32768 becomes -32768.
            int shift = 64 - 8 * length;
            value = signed ? (value << shift) >> shift : (value << shift) >>> shift;
        }
        getDataBuffer().writeLong(getDataBufferOffset(), value);
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        long value = getValue();
        switch (length) {
        case 1:
            dataBuffer.writeByte(offset, (byte) value);
            break;
        case 2:
            dataBuffer.writeShort(offset, (short) value);
            break;
        case 4:
            dataBuffer.writeInt(offset, (int) value);
            break;
        // Any length other than 1, 2 or 4 is written as eight bytes.
        default:
            dataBuffer.writeLong(offset, value);
        }
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        switch (length) {
        case 1:
            // readByte sign-extends, but setValue masks again when the parameter is unsigned, so
            // the byte 0xFF gives 255.
            setValue(dataBuffer.readByte(offset));
            break;
        case 2:
            setValue(dataBuffer.readShort(offset));
            break;
        case 4:
            setValue(dataBuffer.readInt(offset));
            break;
        default:
            setValue(dataBuffer.readLong(offset));
        }
    }

    /**
     * Only the values are compared, so an Int holding 5 equals an Int64 holding 5; hashCode uses
     * the value as well, which keeps the two consistent.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IntegerParameter) {
            return getValue() == ((IntegerParameter) obj).getValue();
        }
        return false;
    }

    public int hashCode() {
        return (int) (getValue() ^ (getValue() >>> 32));
    }

    public String toString() {
        return Long.toString(getValue());
    }
}
