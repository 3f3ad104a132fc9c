/*
 * Holds CLSCTX flags, which say where a class object may run, as a 32-bit value; the constants
 * combine with bitwise OR.
 */
package com.jniwrapper.win32.com.types;

/**
 * The <code>CLSCTX</code> flags: where a class object may run.
 */
public class ClsCtx extends ComEnumeration {
    public static final int INPROC_SERVER = 1;
    public static final int INPROC_HANDLER = 2;
    public static final int LOCAL_SERVER = 4;
    public static final int REMOTE_SERVER = 16;
    /**
     * SERVER is 1 | 4 | 16 = 21, and ALL adds INPROC_HANDLER for 23.
     */
    public static final int SERVER = INPROC_SERVER | LOCAL_SERVER | REMOTE_SERVER;
    public static final int ALL = SERVER | INPROC_HANDLER;

    public ClsCtx() {
    }

    public ClsCtx(long value) {
        super(value);
    }

    public Object clone() {
        return new ClsCtx(getValue());
    }
}
