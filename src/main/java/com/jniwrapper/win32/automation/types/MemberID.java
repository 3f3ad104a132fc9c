package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;

/**
 * Maps to the native MEMBERID: the 32-bit identifier of a type member.
 */
public class MemberID extends Int32 {
    public MemberID() {
    }

    public MemberID(long value) {
        super(value);
    }

    /**
     * The clone holds the number only, not this instance's native storage.
     */
    public Object clone() {
        return new MemberID(getValue());
    }
}
