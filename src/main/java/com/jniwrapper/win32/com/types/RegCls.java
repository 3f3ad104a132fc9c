/*
 * Holds REGCLS registration flags as a COM enumeration value. Its clone builds a new RegCls from
 * the value, so the copy keeps this type.
 */
package com.jniwrapper.win32.com.types;

/**
 * The <code>REGCLS</code> flags of a class object registration.
 */
public class RegCls extends ComEnumeration {
    public static final int SINGLEUSE = 0;
    public static final int MULTIPLEUSE = 1;
    public static final int MULTI_SEPARATE = 2;
    /**
     * The non-zero values are single bits, so they combine with OR; for example MULTIPLEUSE |
     * SUSPENDED gives 1 | 4 = 5.
     */
    public static final int SUSPENDED = 4;

    public RegCls() {
    }

    public RegCls(long value) {
        super(value);
    }

    public Object clone() {
        return new RegCls(getValue());
    }
}
