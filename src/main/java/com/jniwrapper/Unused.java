package com.jniwrapper;

/**
 * A reserved member of a structure: it keeps the place of the parameter it wraps.
 */
public class Unused extends ParameterWrapper {
    public Unused(Parameter parameter) {
        super(parameter);
    }

    /**
     * Wraps a clone of the delegate rather than the delegate itself.
     */
    public Object clone() {
        return new Unused((Parameter) getDelegate().clone());
    }
}
