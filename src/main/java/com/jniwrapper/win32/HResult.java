package com.jniwrapper.win32;

import com.jniwrapper.Int32;

/**
 * The Windows <code>HRESULT</code>: a signed 32-bit result code, negative for failures.
 */
public class HResult extends Int32 {
    public HResult() {
    }

    public HResult(long value) {
        super(value);
    }

    /**
     * Returns the code as "0x" and eight upper-case hexadecimal digits, e.g. "0x80040154".
     *
     * @param hResult the result code
     * @return the hexadecimal text of the code
     */
    public static String decodeHResult(int hResult) {
        // toHexString treats the int as unsigned, so a failure code keeps all eight digits.
        String digits = Integer.toHexString(hResult).toUpperCase();
        // Short codes get leading zeros: 1 gives "0x00000001".
        return "0x" + "00000000".substring(digits.length()) + digits;
    }

    public Object clone() {
        return new HResult(getValue());
    }
}
