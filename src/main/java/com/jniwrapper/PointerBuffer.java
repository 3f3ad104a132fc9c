package com.jniwrapper;

/**
 * Buffer holding a single pointer value at offset zero.
 */
class PointerBuffer extends NullBuffer {
    /**
     * The single pointer value; any position other than zero fails assertZero.
     */
    private long value;

    /**
     * Reads the stored pointer value.
     *
     * @param pos offset, must be zero
     * @return value
     */
    public long readPointer(int pos) {
        assertZero(pos);
        return value;
    }

    public void writePointer(int pos, long data) {
        assertZero(pos);
        this.value = data;
    }
}
