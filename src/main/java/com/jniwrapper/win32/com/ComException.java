package com.jniwrapper.win32.com;

import com.jniwrapper.JNIWrapperException;
import com.jniwrapper.win32.HResult;

/**
 * The exception that thrown when a COM object returned error code.
 */
public class ComException extends JNIWrapperException {
    private int errorCode;

    /**
     * Constructs exception for given error code.
     *
     * @param errorCode error code
     */
    public ComException(int errorCode) {
        // The message carries the code in upper-case hex plus its decoded text.
        super("COM object method returns error code: 0x" + Integer.toHexString(errorCode).toUpperCase() + "; " +
                HResult.decodeHResult(errorCode));
        this.errorCode = errorCode;
    }

    private ComException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    private ComException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code from the <code>HRESULT</code> returned by invoked method.
     *
     * @return returns the error code.
     */
    public int getHResult() {
        return errorCode;
    }

    /**
     * Returns the error code as hexadecimal string value of corresponding <code>HRESULT</code> constant.
     *
     * @return error code as hexadecimal <code>HRESULT</code>
     */
    public String getHResultHex() {
        return HResult.decodeHResult(getHResult());
    }

    /**
     * Checks <code>HRESULT</code> for errors. If a COM method invocation fails
     * <code>ComException</code> should be thrown. This can be done by this method.
     *
     * @param hResult <code>HRESULT</code> to check
     * @throws ComException if HRESULT is negative
     */
    public static void checkResult(HResult hResult) throws ComException {
        // A negative HRESULT means failure, so success codes with the high bit clear, including
        // non-zero ones, never throw.
        if (hResult.getValue() < 0) { // error
            throw new ComException((int) hResult.getValue());
        }
    }

    /**
     * Falls back to copying only the cause's message when the inherited throwable constructor is
     * unavailable, so the cause chain is lost then.
     */
    public static ComException createComException(Throwable cause, int errorCode) {
        if (isThrowableConstructorAvailable()) {
            return new ComException(cause, errorCode);
        } else {
            return new ComException(cause.getMessage(), errorCode);
        }
    }
}
