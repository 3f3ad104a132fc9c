/*
 * Builds zero-terminated strings of platform-wide characters. Every constructor ends in the
 * two-argument one, which turns a capacity given in characters into a length in bytes.
 */
package com.jniwrapper;

/**
 * A zero-terminated string of 2-byte characters.
 */
public class WideString extends ZeroTerminatedString {
    private static final int charLength = PlatformContext.getWideCharLength();

    public WideString() {
        this(256);
    }

    public WideString(int length) {
        this("", length);
    }

    public WideString(String value) {
        // The capacity is one more than the text so that the terminator fits; for example, "abc"
        // gets 4 characters.
        this(value, value.length() + 1);
    }

    /**
     * @param length the capacity in characters, the terminator included
     */
    public WideString(String value, int length) {
        super(new byte[0], length * charLength, charLength);
        setValue(value);
    }

    public WideString(WideString source) {
        this(source.getValue(), source.getMaxLength());
    }

    public Object clone() {
        return new WideString(this);
    }
}
