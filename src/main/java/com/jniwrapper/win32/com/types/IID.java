package com.jniwrapper.win32.com.types;

/**
 * An interface identifier.
 */
public class IID extends GUID {
    public IID() {
    }

    /**
     * @param value the identifier text, e.g. "{00000000-0000-0000-C000-000000000046}"
     */
    public IID(String value) {
        super(value);
    }

    public IID(GUID source) {
        super(source);
    }

    /**
     * Creates an interface identifier from its text.
     *
     * @param value the identifier text, with or without braces
     * @return the identifier
     */
    public static IID create(String value) {
        // Text that is not a GUID throws IllegalArgumentException.
        return new IID(value);
    }

    public Object clone() {
        // Returns an IID rather than a GUID, so copies keep the subclass.
        return new IID(this);
    }
}
