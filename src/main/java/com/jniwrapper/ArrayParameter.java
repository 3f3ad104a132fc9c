package com.jniwrapper;

/**
 * An array of parameters of one kind.
 */
public interface ArrayParameter {
    /**
     * The number of elements; forceElementCount changes it without replacing elements.
     */
    int getElementCount();

    /**
     * Sets the element count, keeping the existing elements.
     */
    void forceElementCount(int count);

    Parameter getElement(int index);

    void setElement(int index, Parameter element);
}
