package com.jniwrapper;

/**
 * Base class of the exceptions of this library.
 */
public class JNIWrapperException extends RuntimeException {
    public JNIWrapperException() {
    }

    public JNIWrapperException(String message) {
        super(message);
    }

    public JNIWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
