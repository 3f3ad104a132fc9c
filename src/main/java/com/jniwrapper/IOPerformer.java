package com.jniwrapper;

/**
 * An operation on a parameter and a data buffer, handed to
 * {@link Parameter#acceptIOPerformer}; wrappers hand it on to the parameter they wrap.
 */
public interface IOPerformer {
    /**
     * Receives the buffer, offset and flags that were given to acceptIOPerformer.
     */
    void performIO(Parameter parameter, DataBuffer dataBuffer, int offset, boolean direct, boolean write);
}
