package com.jniwrapper;

/**
 * A pointer-sized parameter that goes to native code by reference; {@link CallbackLayout} files
 * it under TYPE_REFERENCE.
 */
abstract class x extends Parameter {
    x() {
        super(null, 0);
    }

    /**
     * The length is always the platform pointer width, whatever the constructor passed.
     */
    public int getLength() {
        return PlatformContext.getPointerLength();
    }
}
