package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int16;

/**
 * The automation boolean <code>VARIANT_BOOL</code>: a 16-bit value, -1 for true and 0 for false.
 */
public class VariantBool extends Int16 {
    public VariantBool() {
    }

    public VariantBool(boolean value) {
        setBooleanValue(value);
    }

    /**
     * Takes the raw 16-bit number; values other than -1 and 0 are kept as given.
     */
    public VariantBool(long value) {
        super(value);
    }

    /**
     * @return <code>true</code> for any value other than 0
     */
    public boolean getBooleanValue() {
        return getValue() != 0;
    }

    public void setBooleanValue(boolean value) {
        // -1 sets all 16 bits, 0xFFFF, which is the native true value.
        setValue(value ? -1 : 0);
    }

    public Object clone() {
        return new VariantBool(getValue());
    }
}
