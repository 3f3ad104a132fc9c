package com.jniwrapper;

import java.io.File;

/**
 * A native shared library. It is found through {@link DefaultLibraryLoader} (its name mapped
 * to the platform's form, e.g. <code>libfoo.so</code>), else handed to the system's loader as
 * given, such as <code>libc.so.6</code>; it is loaded on first use and unloaded when collected.
 */
public class Library {
    /**
     * The name of this library's own native part.
     */
    public static final String NATIVE_CODE = "jniwrap";

    /**
     * Guarded by the class lock of ensureNativeCode. It is set only after loadLibrary returns, so
     * a failed load is retried on the next call.
     */
    private static boolean nativeCodeLoaded = false;

    private final String name;
    /**
     * 0 means not loaded; getHandle loads whenever it sees 0.
     */
    private int handle;

    public Library(String name) {
        this.name = name;
    }

    /**
     * Loads the native part of this library into the Java VM once.
     */
    public static synchronized void ensureNativeCode() {
        if (!nativeCodeLoaded) {
            DefaultLibraryLoader.getInstance().loadLibrary(NATIVE_CODE);
            nativeCodeLoaded = true;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * @return the handle of the loaded library; loads it first if needed
     */
    public synchronized int getHandle() {
        if (handle == 0) {
            load();
        }
        return handle;
    }

    private void load() {
        ensureNativeCode();
        File file = DefaultLibraryLoader.getInstance().findLibrary(name);
        // A name the loader cannot find goes to the system loader as given, so names such as
        // libc.so.6 still resolve.
        handle = nativeLoadLibrary(file != null ? file.getAbsolutePath() : name);
        // The resource holds only the handle, not this Library, so the phantom reference can still
        // see this object become unreachable and trigger the unload.
        NativeResourceCollector.getInstance().addNativeResource(this, new LibraryResource(handle));
    }

    public Function getFunction(String functionName) throws NoSuchFunctionException {
        return new Function(this, functionName);
    }

    /**
     * @param callingConvention the function's calling convention, <code>null</code> for the
     * platform default
     */
    public Function getFunction(String functionName, Byte callingConvention) throws NoSuchFunctionException {
        Function function = getFunction(functionName);
        // With null, the Function keeps its own default convention.
        if (callingConvention != null) {
            function.setCallingConvention(callingConvention.byteValue());
        }
        return function;
    }

    public String toString() {
        return "Library " + name;
    }

    private static class LibraryResource implements NativeResource {
        private int handle;

        LibraryResource(int handle) {
            this.handle = handle;
        }

        public void release() {
            if (handle != 0) {
                nativeUnloadLibrary(handle);
            }
            // Clearing the handle makes a second release do nothing.
            handle = 0;
        }
    }

    static native int nativeLoadLibrary(String path);

    static native void nativeUnloadLibrary(int handle);
}
