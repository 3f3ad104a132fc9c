package com.jniwrapper;

/**
 * A multi-string: each string zero-terminated, the list ended by an empty string. Like the other
 * strings it goes to a function as a pointer.
 */
public class StringArray extends AnsiString {
    public StringArray(String[] values) {
        super(join(values));
    }

    private static String join(String[] values) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            // Each value gets its own zero. The string's terminator then forms the ending empty
            // string, so {"a","b"} becomes "a\0b\0" followed by that terminator.
            result.append(values[i]).append('\0');
        }
        return result.toString();
    }
}
