package com.jniwrapper;

/**
 * A parameter holding a string.
 */
public interface StringParameter {
    /**
     * This is the text held by any string parameter, whatever its character width.
     */
    String getValue();

    void setValue(String value);
}
