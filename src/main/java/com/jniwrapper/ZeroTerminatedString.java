package com.jniwrapper;

/**
 * A zero-terminated string in a buffer of fixed length. Inside a structure or behind a pointer
 * the characters are stored in place; passed directly to a function the string goes as a pointer
 * to a copy in native memory, read back after the call. Characters are one byte (the platform
 * charset) or two bytes (UTF-16, low byte first). A value longer than the buffer is truncated so
 * that the terminator always fits.
 */
public abstract class ZeroTerminatedString extends Parameter implements StringParameter {
    private final int charLength;
    private byte[] data;
    private MemoryBuffer argumentMemory;

    protected ZeroTerminatedString(byte[] value, int length, int charLength) {
        // The characters are kept in data, not in a data buffer. write and read copy them in and
        // out.
        super(null, 0);
        this.charLength = charLength;
        // At least one character, so a length of 0 still leaves room for the terminator.
        this.data = new byte[Math.max(length, charLength)];
        setBytes(value);
    }

    private void setBytes(byte[] value) {
        // Only whole characters fit, and one is kept for the terminator. With 10 bytes and 2-byte
        // characters, (10 - 2) / 2 * 2 = 8 bytes of text.
        int length = Math.min(value.length, (data.length - charLength) / charLength * charLength);
        // Zeroing first clears any longer old value and puts the terminator in place.
        java.util.Arrays.fill(data, (byte) 0);
        System.arraycopy(value, 0, data, 0, length);
    }

    public String getValue() {
        return bytesToString(data);
    }

    public void setValue(String value) {
        setBytes(stringToBytes(value));
    }

    /**
     * @return the capacity in characters, the terminator included
     */
    public int getMaxLength() {
        return data.length / charLength;
    }

    public int getLength() {
        return data.length;
    }

    public int getAlignmentRequirement() {
        return charLength;
    }

    protected String bytesToString(byte[] bytes) {
        if (charLength == 1) {
            int length = getStrLen(DataBufferFactory.getInstance().createArrayBuffer(bytes), 0);
            return new String(bytes, 0, length);
        }
        StringBuffer result = new StringBuffer();
        // The test i + 1 < length skips an odd trailing byte.
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            // Low byte first: the bytes 0x41, 0x00 give 'A'.
            char c = (char) ((bytes[i] & 0xFF) | (bytes[i + 1] & 0xFF) << 8);
            if (c == 0) {
                break;
            }
            result.append(c);
        }
        return result.toString();
    }

    protected byte[] stringToBytes(String value) {
        if (charLength == 1) {
            // Uses the platform default charset.
            return value.getBytes();
        }
        byte[] result = new byte[value.length() * 2];
        for (int i = 0; i < value.length(); i++) {
            result[2 * i] = (byte) value.charAt(i);
            result[2 * i + 1] = (byte) (value.charAt(i) >> 8);
        }
        return result;
    }

    /**
     * @return the length in bytes of the string at <code>offset</code>, at most this buffer's length
     */
    protected int getStrLen(DataBuffer dataBuffer, int offset) {
        // The scan stays within this string's length, so a buffer with no terminator yields
        // getLength().
        for (int i = 0; i + charLength <= getLength(); i += charLength) {
            if ((charLength == 1 ? dataBuffer.readByte(offset + i) : dataBuffer.readShort(offset + i)) == 0) {
                return i;
            }
        }
        return getLength();
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        dataBuffer.writeByteArray(offset, data);
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Reads only up to the terminator. setBytes zeroes the rest.
        setBytes(dataBuffer.readByteArray(offset, getStrLen(dataBuffer, offset)));
    }

    public void writeArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // The native copy is reused from call to call and replaced only when it is too small.
        if (argumentMemory == null || argumentMemory.getLength() < getLength()) {
            argumentMemory = DataBufferFactory.getInstance().allocateMemoryBuffer(getLength());
        }
        write(argumentMemory, 0, direct);
        // The function gets the address of the copy, not the characters.
        dataBuffer.writePointer(offset, argumentMemory.getHandle());
    }

    public void readArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Reads back what the function left in the copy. writeArgument must run first, because
        // argumentMemory is null until then.
        read(argumentMemory, 0, direct);
    }

    /**
     * A callback gets the string as a pointer and reads the characters from there.
     */
    public void pop(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        long address = dataBuffer.readPointer(offset);
        // A null pointer leaves the value unchanged.
        if (address != 0) {
            read(DataBufferFactory.getInstance().createExternMemoryBuffer(address, getLength()), 0, direct);
        }
    }

    public void push(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
    }

    public String toString() {
        return getValue();
    }
}
