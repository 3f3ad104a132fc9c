package com.jniwrapper;

/**
 * Thrown on an access outside a native memory block.
 */
public class MemoryAccessViolationException extends JNIWrapperException {
    /**
     * Unchecked; the throws clauses of read and write only document it.
     */
    public MemoryAccessViolationException(String message) {
        super(message);
    }
}
