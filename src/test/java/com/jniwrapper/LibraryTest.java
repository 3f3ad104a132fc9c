/*
 * Checks how native libraries are found and loaded: DefaultLibraryLoader's name mapping and search
 * path, LibraryPathHolder splitting a path list, FunctionCache reuse, and AppletHelper copying the
 * jniwrap library from a URL into the temp directory. The AppletHelper tests also require that a
 * download breaking off leaves no file, and that an existing file owned by another account is
 * refused.
 */
package com.jniwrapper;

import com.jniwrapper.util.AppletHelper;
import com.jniwrapper.util.FunctionCache;
import junit.framework.TestCase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.FileSystems;
import java.nio.file.Files;

/**
 * Finding and loading libraries (jobs C7, U1, U3).
 */
public class LibraryTest extends TestCase {
    public void testLoaderFindsAndLoadsLibraries() throws Exception {
        DefaultLibraryLoader loader = DefaultLibraryLoader.getInstance();
        assertEquals(".so", DefaultLibraryLoader.getLibraryExtension());
        // The lib prefix and .so suffix are added unless the name already ends with the extension.
        assertEquals("libfoo.so", DefaultLibraryLoader.mapLibraryName("foo"));
        assertEquals("foo.so", DefaultLibraryLoader.mapLibraryName("foo.so"));
        assertNotNull(loader.findLibrary("jniwrap"));
        loader.loadLibrary("jniwrap");

        File directory = createTempDirectory();
        // An empty file suffices, so finding a library checks only that the file exists.
        new FileOutputStream(new File(directory, "libextra.so")).close();
        assertNull(loader.findLibrary("extra"));
        loader.addPath(directory);
        assertEquals(new File(directory, "libextra.so"), loader.findLibrary("extra"));
    }

    public void testPathListUsesPlatformSeparator() throws Exception {
        File directory = createTempDirectory();
        new FileOutputStream(new File(directory, "libsecond.so")).close();
        // The first entry does not exist; entries split on File.pathSeparator, and the search goes
        // on to the second.
        LibraryPathHolder holder = new LibraryPathHolder("/nonexistent" + File.pathSeparator + directory);
        assertEquals(new File(directory, "libsecond.so"), holder.findLibrary("libsecond.so"));
    }

    public void testFunctionCache() {
        FunctionCache cache = new FunctionCache("libc.so.6");
        Function abs = cache.getFunction("abs");
        // Repeated lookups of one name return the same Function object.
        assertSame(abs, cache.getFunction("abs"));
        Int result = new Int();
        new FunctionCache(new Library("libc.so.6")).getFunction("abs").invoke(result, new Int(-3));
        assertEquals(3, result.getValue());
        try {
            // An empty library name is refused already when the cache is built.
            new FunctionCache("");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    public void testAppletHelperInstallsNativeLibrary() throws Exception {
        // The target is the temp directory plus the platform file name for jniwrap; deleting it
        // first means the check sees a fresh copy.
        File installed = new File(System.getProperty("java.io.tmpdir"), System.mapLibraryName("jniwrap"));
        installed.delete();
        File original = DefaultLibraryLoader.getInstance().findLibrary("jniwrap");
        AppletHelper.getInstance().init(original.toURI().toURL());
        assertEquals(original.length(), installed.length());
    }

    public void testAppletHelperTakesOnlyWholeLibrariesOfItsUser() throws Exception {
        File installed = new File(System.getProperty("java.io.tmpdir"), System.mapLibraryName("jniwrap"));
        installed.delete();
        // The stream gives 100 zero bytes and then an IOException, so the transfer breaks off
        // partway.
        URL cut = new URL(null, "cut:jniwrap", new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    public void connect() {
                    }
                    public InputStream getInputStream() {
                        return new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
                            public int read() throws IOException {
                                throw new IOException("connection lost");
                            }
                        });
                    }
                };
            }
        });
        try {
            AppletHelper.getInstance().init(cut);
            fail("the download broke off");
        } catch (IOException expected) {
        }
        // No partial file may remain after the failed download.
        assertFalse(installed.exists());

        new FileOutputStream(installed).close();
        // Giving the file to the account nobody needs superuser rights on Linux; init must then
        // refuse to use it.
        Files.setOwner(installed.toPath(), FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
        try {
            AppletHelper.getInstance().init(DefaultLibraryLoader.getInstance().findLibrary("jniwrap").toURI().toURL());
            fail("another user's file");
        } catch (IOException expected) {
        } finally {
            // Deleted in the finally block so later runs do not find the foreign-owned file.
            installed.delete();
        }
    }

    private static File createTempDirectory() throws Exception {
        // createTempFile only reserves a unique name; the file is replaced by a directory of that
        // name.
        File directory = File.createTempFile("libs", "");
        directory.delete();
        directory.mkdir();
        return directory;
    }
}
