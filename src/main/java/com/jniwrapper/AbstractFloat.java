package com.jniwrapper;

/**
 * Base class for floating point parameters.
 */
public abstract class AbstractFloat
    extends Parameter
    implements FloatParameter
{
    /**
     * Byte width of the stored value; every read, write and conversion copies exactly this many
     * bytes.
     */
    private final int length;

    protected AbstractFloat(double value, int length) {
        // The value lives in a private FPStorage sized to length, always addressed at offset zero.
        super(new FPStorage(length), 0);
        this.length = length;
        setValue(value);
    }

    public int getLength() {
        return length;
    }

    /**
     * Writes this Parameter to the specified DataBuffer.
     * @param dataBuffer the data buffer to write to.
     * @param offset is the offset of the Parameter within the data buffer.
     * @param direct determines the use of the offset.
     * @throws MemoryAccessViolationException
     */
    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Copies the raw bytes as stored, so no conversion happens on write; direct is ignored.
        dataBuffer.writeByteArray(offset, getDataBuffer().readByteArray(getDataBufferOffset(), getLength()), 0, getLength());
    }

    /**
     * Reads this Parameter from the specified DataBuffer.
     * @param dataBuffer the data buffer to read from.
     * @param offset is the offset of the Parameter within the data buffer.
     * @param direct determines the use of the offset.
     * @throws MemoryAccessViolationException
     */
    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        byte[] fp = dataBuffer.readByteArray(offset, getLength());
        // Stores the raw bytes without conversion; getValue converts them on demand.
        getDataBuffer().writeByteArray(getDataBufferOffset(), fp);
    }

    public double getValue() {
        return convertToDouble(getDataBuffer().readByteArray(getDataBufferOffset(), getLength()));
    }

    protected abstract double convertToDouble(byte[] bytes);

    protected abstract byte[] convertToBytes(double value);

    public void setValue(double value) {
        byte[] fp = convertToBytes(value);
        getDataBuffer().writeByteArray(getDataBufferOffset(), fp);
    }

    /**
     * One storage unit, unlike Char which reports four.
     */
    long getStorageSize() {
        return 1;
    }

    /**
     * Single-value storage that accepts offset zero only; any other offset fails assertZero.
     */
    static class FPStorage extends NullBuffer {
        byte[] bytes;

        public FPStorage(int size) {
            bytes = new byte[size];
        }

        public byte[] readByteArray(int offset, int length) {
            assertZero(offset);
            byte[] data = new byte[length];
            // Copies into a fresh array, so callers cannot change the stored bytes through the
            // result.
            System.arraycopy(bytes, 0, data, 0, length);
            return data;
        }

        public void writeByteArray(int offset, byte[] data) {
            assertZero(offset);
            // Copies data.length bytes, so data longer than the storage throws an index exception.
            System.arraycopy(data, 0, bytes, 0 , data.length);
        }

        public void writeByteArray(int offset, byte[] data, int srcOffset, int length) {
            assertZero(offset);
            System.arraycopy(data, srcOffset, bytes, 0 , length);
        }

        public void readByteArray(int offset, byte[] dest, int destOffset, int length) {
            assertZero(offset);
            System.arraycopy(bytes, 0 , dest, destOffset, length);
        }
    }

    public String getDebugInfo() {
        return new StringBuffer()
            .append(getClass().getName()).append(" value: ")
            .append(String.valueOf(getValue()))
            .toString();
    }
    public String toString() {
        return Double.toString(getValue());
    }
}
