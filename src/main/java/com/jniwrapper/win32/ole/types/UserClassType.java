package com.jniwrapper.win32.ole.types;

import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * The form of a user type name (USERCLASSTYPE): 1 full, 2 short, 3 application.
 */
public class UserClassType extends ComEnumeration {
    public UserClassType() {
    }

    public UserClassType(long value) {
        super(value);
    }

    public Object clone() {
        // Clones share no state; only the value is carried over.
        return new UserClassType(getValue());
    }
}
