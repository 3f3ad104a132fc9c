package com.jniwrapper;

/**
 * Thrown when a native function cannot be called.
 */
public class FunctionExecutionException extends JNIWrapperException {
    /**
     * Unchecked like every JNIWrapperException, so callers need not declare it.
     */
    public FunctionExecutionException(String message) {
        super(message);
    }
}
