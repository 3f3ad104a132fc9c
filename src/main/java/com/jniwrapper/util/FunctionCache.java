package com.jniwrapper.util;

import com.jniwrapper.Function;
import com.jniwrapper.Library;

/**
 * This class helps to lookup a function in a library
 * and avoid unnecessary native calls.
 */
public class FunctionCache {
    /**
     * Entries are softly held and can vanish under memory pressure. The function is then looked up
     * again.
     */
    private SoftCache softCache = new SoftCache();
    private String libraryName;
    private Library library;

    /**
     * Constructs a FunctionCache.
     *
     * @param libraryName a name of library to get functions from.
     * @throws IllegalArgumentException if <code>libraryName</code> argument is null or empty.
     */
    public FunctionCache(String libraryName) {
        // A non-empty name is required here, because getLibrary builds the library from it on
        // first use.
        if ((libraryName == null) || ("".equals(libraryName))) {
            throw new IllegalArgumentException("Library name must not be be emtpy or null.");
        }
        this.libraryName = libraryName;
    }

    /**
     * Constructs a FunctionCache with given library.
     *
     * @param library a library to get a function from.
     * @throws NullPointerException if <code>library</code> argument is null.
     */
    public FunctionCache(Library library) {
        if (library == null) {
            throw new NullPointerException();
        }
        this.library = library;
        // No name is kept, since getLibrary never builds a library when one was given.
        this.libraryName = null;
    }

    /**
     * @return either the configured library, or constructed by given library name.
     * @throws IllegalStateException if library is null, and library name is not configured.
     */
    private Library getLibrary() {
        if (library == null) {
            if ((libraryName == null) || "".equals(libraryName)) {
                throw new IllegalStateException("Library name is not configured.");
            }
            // Created on the first lookup, not at construction, so a bad name shows up only then.
            library = new Library(libraryName);
        }
        return library;
    }


    /**
     * Returns the <code>Function</code> with given name.
     * This method does not perform native call if function already been looked up.
     * If function does not exists in the library, and returns null, the method will
     * perform native calls every time.
     *
     * @param functionName a name of the function to lookup.
     */
    public Function getFunction(String functionName) {
        Function func = (Function)softCache.get(functionName);
        if (func != null) {
            return func;
        }
        func = getLibrary().getFunction(functionName);
        // Null results are not cached, so a missing function costs a native lookup on every call.
        if (func != null) {
            softCache.put(functionName, func);
        }
        return func;
    }


}
