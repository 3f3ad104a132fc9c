package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The list of directories that libraries are searched in, in order.
 */
class LibraryPathHolder {
    private final List directories = new ArrayList();

    LibraryPathHolder(String path) {
        if (path != null) {
            addPath(path);
        }
    }

    /**
     * Adds each directory of a path list separated by {@link File#pathSeparator}.
     */
    synchronized void addPath(String path) {
        // StringTokenizer skips empty entries, so "a::b" adds only a and b.
        for (StringTokenizer tokens = new StringTokenizer(path, File.pathSeparator); tokens.hasMoreTokens();) {
            addPath(new File(tokens.nextToken()));
        }
    }

    synchronized void addPath(File directory) {
        // File.equals compares path strings, so "dir" and "./dir" both get added; the first copy
        // keeps its place in the search order.
        if (!directories.contains(directory)) {
            directories.add(directory);
        }
    }

    /**
     * @param list directories as <code>File</code>s or path lists
     */
    synchronized void addPath(List list) {
        for (Iterator i = list.iterator(); i.hasNext();) {
            Object item = i.next();
            if (item instanceof File) {
                addPath((File) item);
            } else {
                // Any other item, null included, is turned into a path list with String.valueOf.
                addPath(String.valueOf(item));
            }
        }
    }

    /**
     * @return the first existing file of that name in the directories, an absolute name if it
     * exists, else <code>null</code>
     */
    synchronized File findLibrary(String fileName) {
        File file = new File(fileName);
        // Absolute names bypass the directory list.
        if (file.isAbsolute()) {
            return file.exists() ? file : null;
        }
        for (Iterator i = directories.iterator(); i.hasNext();) {
            // Directories are tried in the order they were added; the first existing file wins.
            file = new File((File) i.next(), fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
