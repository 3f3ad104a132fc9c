package com.jniwrapper.win32;

import com.jniwrapper.util.FunctionCache;

/**
 * Cache of the functions of one Windows system library, looked up by name once.
 */
public class WinFunctionCache extends FunctionCache {
    /**
     * @param libraryName the library name without prefix and extension, e.g. "ole32"
     */
    public WinFunctionCache(String libraryName) {
        // The library name is passed to FunctionCache unchanged.
        super(libraryName);
    }
}
