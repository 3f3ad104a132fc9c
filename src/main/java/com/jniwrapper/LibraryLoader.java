package com.jniwrapper;

import java.io.File;

/**
 * Finds and loads native libraries.
 */
public interface LibraryLoader {
    /**
     * @return the library file, or <code>null</code> where it is not found
     */
    File findLibrary(String name);

    /**
     * Loads a library into the Java VM.
     */
    void loadLibrary(String name);
}
