package com.jniwrapper;

/**
 * Thrown when a library does not export the function asked for.
 */
public class NoSuchFunctionException extends JNIWrapperException {
    /**
     * Unchecked; the throws clause of getFunction only documents it.
     */
    public NoSuchFunctionException(String message) {
        super(message);
    }
}
