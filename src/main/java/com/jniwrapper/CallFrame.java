package com.jniwrapper;

/**
 * The saved parameter and return values of a callback call that another call interrupts.
 */
class CallFrame {
    /**
     * The arrays are stored as passed, not copied, so later changes by the caller show through
     * here.
     */
    private final byte[][] parameters;
    private final byte[] returnValue;

    CallFrame(byte[][] parameters, byte[] returnValue) {
        this.parameters = parameters;
        this.returnValue = returnValue;
    }

    byte[][] getParameters() {
        return parameters;
    }

    byte[] getReturnValue() {
        return returnValue;
    }
}
