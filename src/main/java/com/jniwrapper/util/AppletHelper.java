package com.jniwrapper.util;

import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.NativeResourceCollector;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The helper class for use applet stuff with JniWrapper library.
 */
public class AppletHelper {
    private static final String PATH_SEPARATOR = "/";
    /**
     * Subclasses can replace the shared instance through setInstance.
     */
    private static AppletHelper instance = new AppletHelper();


    public static AppletHelper getInstance() {
        return instance;
    }

    protected static void setInstance(AppletHelper instance) {
        AppletHelper.instance = instance;
    }


    protected AppletHelper() {
    }


    private void installFromCodeBase(Applet applet) throws IOException {
        String libraryUrlString = getLibraryUrl(applet);
        URL libraryUrl = new URL(libraryUrlString);
        ensureLibraryInstalled(libraryUrl);
    }

    /**
     * A separator is added only when the code base lacks one. So ".../app" and ".../app/" both
     * give ".../app/" plus the platform's library file name.
     */
    private static String getLibraryUrl(Applet applet) {
        StringBuffer sb = new StringBuffer();
        String codeBase = applet.getCodeBase().toString();
        sb.append(codeBase);
        if (!codeBase.endsWith(PATH_SEPARATOR)) {
            sb.append(PATH_SEPARATOR);
        }
        sb.append(getLibraryFileName());
        return sb.toString();
    }

    /**
     * Looks for the JniWrap library on the disk and if not exists downloads it from URL
     */
    private void ensureLibraryInstalled(URL url) throws IOException {
        // An existing file is reused without downloading only if the current user owns it.
        File file = createLibraryFile();
        if (!file.exists()) {
            downloadTo(url, file);
        } else if (!Files.getOwner(file.toPath()).getName().equals(System.getProperty("user.name"))) {
            // The temp folder is shared: a library that another user put there is not loaded.
            throw new IOException(file + " belongs to another user");
        }
        // The library folder is added to the loader path whether the file was downloaded or
        // already there.
        DefaultLibraryLoader.getInstance().addPath(file.getParentFile());
    }

    /**
     * The bytes go to a file of their own and take the library's name only once all are written,
     * so a failed download leaves no library behind.
     */
    private void downloadTo(URL url, File file) throws IOException {
        // The part file sits in the target folder, so renameTo stays within one file system.
        File part = File.createTempFile("jniwrap", ".part", file.getParentFile());
        try {
            InputStream in = new BufferedInputStream(url.openStream());
            try {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
                try {
                    StreamUtils.copy(in, out, 1024);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot install " + file);
            }
        } finally {
            // After a successful rename the part file no longer exists, so this only removes what
            // a failed download left.
            part.delete();
        }
    }

    /**
     * The temp file only locates the system temp folder and is deleted at once. This throws
     * IOException if that folder is not writable.
     */
    private File createLibraryFile() throws IOException {
        File tempFile = File.createTempFile("someTemp","txt");
        File file = new File(tempFile.getParentFile(), getLibraryFileName());
        tempFile.delete();
        return file;
    }

    public void init(Applet applet) throws IOException {
        installFromCodeBase(applet);
    }

    public void init(URL url) throws IOException {
        ensureLibraryInstalled(url);
    }

    public void start() {
        NativeResourceCollector.getInstance().start();
    }

    public void stop() {
        NativeResourceCollector.getInstance().stop();
    }

    private static String getLibraryFileName() {
        return System.mapLibraryName("jniwrap");
    }
}
