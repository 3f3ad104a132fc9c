/*
 * Picks one concrete factory class in a static initializer and exposes its single instance through
 * getInstance. Callback and other code use it to wrap byte arrays, allocate native memory and wrap
 * native addresses.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.security.AccessController;
import java.security.PrivilegedAction;

public abstract class DataBufferFactory {
    private static final Logger logger = Logger.getInstance(DataBufferFactory.class);

    public static final String PROPERTY_UNSAFE = "com.jniwrapper.useunsafe";
    public static final String PROPERTY_SAFEMEM = "com.jniwrapper.safemem";

    private static DataBufferFactory instance;

    static {
        // Later checks override earlier ones: the Unsafe suffix is added only if sun.misc.Unsafe
        // loads, PROPERTY_SAFEMEM switches to BufferFactory13, and a missing java.nio forces
        // BufferFactory13 regardless.
        String factoryClassName = "com.jniwrapper.BufferFactory14";

        if(isPropertySet(PROPERTY_UNSAFE)) {
            try {
                Class.forName("sun.misc.Unsafe");
                factoryClassName += "Unsafe";   // BufferFactory14Unsafe
            } catch (Exception e) {
            }
        }

        if(isPropertySet(PROPERTY_SAFEMEM)) {
            factoryClassName = "com.jniwrapper.BufferFactory13";
        }

        try {
            Class.forName("java.nio.ByteBuffer");
        } catch (ClassNotFoundException e) {
            factoryClassName = "com.jniwrapper.BufferFactory13";
        }

        try {
            // A load or instantiation failure is logged and rethrown as IllegalStateException, so
            // this class fails to initialize.
            instance = (DataBufferFactory) Class.forName(factoryClassName).newInstance();
        } catch (Exception e) {
            logger.error("", e);
            throw new IllegalStateException("Cannot load required factory class: " + factoryClassName);
        }
    }

    private static boolean isPropertySet(final String propertyName) {
        // Only the property's presence counts, so any value, even "false", enables the option; the
        // lookup runs inside doPrivileged.
        return ((Boolean) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return new Boolean(System.getProperty(propertyName) != null);
            }
        })).booleanValue();
    }

    protected DataBufferFactory() {
    }

    public static DataBufferFactory getInstance() {
        return instance;
    }

    public abstract DataBuffer createArrayBuffer(byte[] data);

    public abstract MemoryBuffer allocateMemoryBuffer(int size);

    public abstract MemoryBuffer createExternMemoryBuffer(long address, int size);
}
