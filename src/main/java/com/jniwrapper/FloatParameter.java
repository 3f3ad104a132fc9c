package com.jniwrapper;

/**
 * A floating point parameter.
 */
public interface FloatParameter {
    /**
     * Values are exchanged as double whatever the native width.
     */
    double getValue();

    void setValue(double value);
}
