package com.jniwrapper;

/**
 * AnsiString provides more specific wrapping for C string values.
 * A C string is a character array where the last element in the
 * array has to be zero. This is really a fairly natural way of
 * delimiting strings. If a character value of zero was not special
 * then there would be no way of delimiting character arrays.
 * Fixed-length arrays are of little use in a real program.
 * In C and C++ string are passed with reference to a specific
 * location in memory where the string starts, rather than the
 * string itself simply being stored as a piece of data.
 */
public class AnsiString extends ZeroTerminatedString {
    /**
     * Byte width of one character, used both for the terminator and to scale lengths given in
     * characters.
     */
    private static final int charLength = PlatformContext.getCharLength();

    /**
     * Creates an empty <b> AnsiString </b> with default length.
     */
    public AnsiString() {
        this(256);
    }

    /**
     * Creates an empty <b> AnsiString </b> with the specified length.
     */
    public AnsiString(int length) {
        this("", length);
    }

    /**
     * Creates a ASCIIZ-string from the Java-string exculding
     * the \000 character at the end.
     */
    public AnsiString(String value) {
        this(toNativeBytes(value));
    }

    /**
     * Creates an <b> AnsiString </b> with the specified length and initial value.
     */
    public AnsiString(String value, int length) {
        // The length is given in characters and converted to bytes here, e.g. 256 characters at
        // width 1 gives 256 bytes.
        this(toNativeBytes(value), length * charLength);
    }

    private AnsiString(byte[] value) {
        // Reserves room for the terminator, e.g. "abc" at width 1 gives 3 + 1 = 4 bytes.
        this(value, value.length + charLength);
    }

    private AnsiString(byte[] value, int length) {
        super(value, length, charLength);
    }

    public AnsiString(AnsiString source) {
        this(source.getValue(), source.getMaxLength());
    }


    protected String bytesToString(byte[] bytes) {
         int length = 0;
        // Stops at the first zero byte or at getMaxLength, whichever comes first, so an
        // unterminated buffer still yields a bounded string.
        for (; length < getMaxLength() && bytes[length] != 0; length++) {
        }

        return new String(bytes, 0, length);
    }

    protected byte[] stringToBytes(String value) {
        return toNativeBytes(value);
    }

    private static byte[] toNativeBytes(String value) {
        // An empty string maps to a zero-length array; other strings use the platform default
        // charset.
        return (value.length() == 0) ? new byte[0] : value.getBytes();
    }

    public Object clone() {
        return new AnsiString(this);
    }

    protected int getStrLen(DataBuffer dataBuffer, int offset) {
        // Scans at most getLength bytes; if none is zero, the whole length counts as the string.
        for (int i = offset; i < offset + getLength(); i++) {
            if (dataBuffer.readByte(i) == 0) {
                return i - offset;
            }
        }
        return getLength();
    }

    public int getAlignmentRequirement() {
        return charLength;
    }
}
