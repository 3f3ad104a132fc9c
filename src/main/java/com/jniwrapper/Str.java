package com.jniwrapper;

/**
 * A zero-terminated string of the platform's character width: wide where
 * {@link PlatformContext#isUnicode()}, else one byte.
 */
public class Str extends ZeroTerminatedString {
    /**
     * Each character takes 2 bytes where strings are wide, otherwise 1 byte.
     */
    private static final int charLength = PlatformContext.isUnicode() ? PlatformContext.getWideCharLength() : PlatformContext.getCharLength();

    public Str() {
        this(256);
    }

    public Str(int length) {
        this("", length);
    }

    public Str(String value) {
        // The capacity is one more than the text, to leave room for the terminator.
        this(value, value.length() + 1);
    }

    /**
     * @param length the capacity in characters, the terminator included
     */
    public Str(String value, int length) {
        // The capacity is converted from characters to bytes. For example, "abc" takes 4 * 2 = 8
        // bytes where strings are wide.
        super(new byte[0], length * charLength, charLength);
        setValue(value);
    }

    public Str(Str source) {
        this(source.getValue(), source.getMaxLength());
    }

    public Object clone() {
        return new Str(this);
    }
}
