package com.jniwrapper;

/**
 * Base class of the exceptions of this library.
 */
public class JNIWrapperException extends RuntimeException {
    public JNIWrapperException(String message) {
        super(message);
    }

    public JNIWrapperException(Throwable cause) {
        super(cause);
    }

    /**
     * @return whether exceptions can carry a cause (<code>Throwable(Throwable)</code>, Java 1.4 on)
     */
    protected static boolean isThrowableConstructorAvailable() {
        try {
            // This probe uses reflection and runs on every call to createException; nothing is
            // cached.
            Throwable.class.getConstructor(new Class[]{Throwable.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * @return an exception of this library caused by <code>cause</code>
     */
    public static JNIWrapperException createException(Throwable cause) {
        if (isThrowableConstructorAvailable()) {
            return new JNIWrapperException(cause);
        }
        // Without cause support, only the cause's toString text survives; its stack trace does
        // not.
        return new JNIWrapperException(cause.toString());
    }

    /**
     * Throws <code>cause</code> if it is unchecked, else an exception of this library caused by it.
     */
    public static void throwException(Throwable cause) {
        // Unchecked causes are rethrown unchanged so callers can catch their own types; only
        // checked ones are wrapped.
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        throw createException(cause);
    }
}
