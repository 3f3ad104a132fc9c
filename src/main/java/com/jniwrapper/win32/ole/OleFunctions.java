package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.WinFunctionCache;

/**
 * The functions of the ole32 library: the COM runtime that
 * {@link com.jniwrapper.win32.com.ComFunctions} looks up here, and OLE.
 */
public class OleFunctions extends WinFunctionCache {
    private static final OleFunctions instance = new OleFunctions();

    private OleFunctions() {
        super("ole32");
    }

    /**
     * @return the shared function cache of ole32
     */
    public static OleFunctions getInstance() {
        return instance;
    }
}
