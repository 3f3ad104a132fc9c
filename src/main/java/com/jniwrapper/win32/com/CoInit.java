/*
 * Holds COINIT flags as a COM enumeration value. The flags after MULTITHREADED are single bits
 * that can be OR-ed together; for example, APARTMENTTHREADED | DISABLE_OLE1DDE gives 6.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * The <code>COINIT</code> flags given to {@link ComFunctions#coInitializeEx(CoInit)}.
 */
public class CoInit extends ComEnumeration {
    public static final int MULTITHREADED = 0;
    public static final int APARTMENTTHREADED = 2;
    public static final int DISABLE_OLE1DDE = 4;
    public static final int SPEED_OVER_MEMORY = 8;

    public CoInit() {
    }

    public CoInit(long value) {
        super(value);
    }

    public Object clone() {
        return new CoInit(getValue());
    }
}
