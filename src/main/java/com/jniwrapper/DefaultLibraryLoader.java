package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

/**
 * A default implementation of the {@link LibraryLoader} interface.
 */
public class DefaultLibraryLoader implements LibraryLoader
{
	private static final String LIBRARY_PATH_PROPERTY = "java.library.path";

	private static DefaultLibraryLoader instance = null;

	/**
	 * The search path is built once per loader, inside a privileged block so that reading the
	 * system property and the reflective access below still work when a security manager is
	 * installed.
	 */
	private LibraryPathHolder delegate = (LibraryPathHolder)AccessController.
			doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					String loaderPath = System.getProperty(LIBRARY_PATH_PROPERTY);

					// Get the directory where the jniwrap library was found
					ClassLoader loader = DefaultLibraryLoader.this.getClass().getClassLoader();
					try
					{
						// Reflection reaches the class loader's own findLibrary, so the directory
						// where jniwrap was found is added to the search path.
						Method findLibraryMethod = resolveFindLibraryMethod(DefaultLibraryLoader.this, loader.getClass());
						findLibraryMethod.setAccessible(true);
						Object fileLib = findLibraryMethod.invoke(loader, new Object[]{"jniwrap"});
						if (fileLib != null)
						{
							File fFileLib = new File(fileLib.toString());
							// The platform's path separator, as LibraryPathHolder splits on it.
							loaderPath += File.pathSeparator + fFileLib.getParent();
						}
					} catch (Exception e)
					{
						// Any failure is only logged, and the holder is still built from the plain
						// property value.
						Logger.getInstance(DefaultLibraryLoader.class).error("", e);
					}

					return new LibraryPathHolder(loaderPath);
				}
			});

	private static String libraryExtension = null;

	private DefaultLibraryLoader()
	{
		/* empty */
	}

	// Walks up the class hierarchy until a declared findLibrary(String) method is found.
	private Method findLibraryMethod(Class loaderClass) throws NoSuchMethodException
	{
		// The walk ends after Object, whose superclass is null, and then the method throws.
		while (loaderClass != null)
		{
			try
			{
				return loaderClass.getDeclaredMethod("findLibrary", new Class[]{String.class});
			} catch (NoSuchMethodException e)
			{
				loaderClass = loaderClass.getSuperclass();
			}
		}

		throw new NoSuchMethodException("Can't find findLibrary method");
	}

	/**
	 * Get a shared instance of the DefaultLibraryLoader. This method is used by default (when executing function
	 * first time) so users should rarely use it.
	 *
	 * @return library loader
	 */
	public static DefaultLibraryLoader getInstance()
	{
		if (instance == null)
			instance = new DefaultLibraryLoader();
		return instance;
	}

	/**
	 * Adds a directory to the library path of this loader.
	 *
	 * @param directory directory to be added to the library search path
	 */
	public void addPath(File directory)
	{
		delegate.addPath(directory);
	}

	/**
	 * Adds paths to the library path of this loader.
	 *
	 * @param list paths to be added to library search
	 */
	public void addPath(List list)
	{
		delegate.addPath(list);
	}

	/**
	 * Adds a directory to the library path of this loader.
	 *
	 * @param directory directory to be added to the library search path
	 */
	public void addPath(String directory)
	{
		delegate.addPath(directory);
	}

	/**
	 * Finds library <code>name</code>. Looks for library in the path and returns the first match.
	 *
	 * @param name name of the library
	 * @return a <code>File</code> object pointing to the library or <code>null</code> if library could not be found.
	 * @see #addPath(File)
	 */
	public File findLibrary(String name)
	{
		Object res = null;

		final String[] param = new String[1];

		// Relative names are mapped to platform form, e.g. "foo" becomes "foo.dll" on Windows or
		// "libfoo.so" on Linux. Absolute paths are searched as given.
		if(!new File(name).isAbsolute())
			param[0] = mapLibraryName(name);
		else
			param[0] = name;

		// The action reads param[0] each time it runs, so changing param[0] and running it again
		// retries with a new name.
		PrivilegedAction action = new PrivilegedAction()
		{
			public Object run()
			{
				return getDelegate(DefaultLibraryLoader.this).findLibrary(param[0]);
			}
		};
		res = AccessController.doPrivileged(action);

		// On macOS a miss is retried twice. For "foo", the first retry is "foo.dylib" and the
		// second is "libfoo.dylib".
		if(res == null && CallbackLayout.isMacOs())
		{
			if(!name.endsWith(".dylib"))
				param[0] = name + ".dylib";
			else
				param[0] = name;
			res = AccessController.doPrivileged(action);
			if(res == null)
			{
				param[0] = "lib" + param[0];
				res = AccessController.doPrivileged(action);
			}
		}

		return (File)res;
	}

	/**
	 *  Loads the native library specified by the filename argument. It uses <code>System.load()</code> when the
	 *  library is found, otherwise <code>System.loadLibrary()</code>.
	 *
	 * @param name name of the library
	 */
	public void loadLibrary(String name)
	{
		final String libraryName = name;
		File lib = findLibrary(name);
		// If the library is not on this loader's path, the JVM's own search through
		// java.library.path is used.
		if(lib == null)
		{
			AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					System.loadLibrary(libraryName);
					return null;
				}
			});
		} else
			System.load(lib.getAbsolutePath());
	}


	/**
	 * Converts library name <code>name</code> to it's system-dependent representation.
	 *
	 * @param name name of the library
	 * @return system-dependent library name
	 */
	public static String mapLibraryName(String name)
	{
		// Names that already end in the extension are kept, so "foo.dll" is not mapped to
		// "foo.dll.dll".
		if(name.endsWith(getLibraryExtension()))
			return name;
		else
			return System.mapLibraryName(name);
	}

	/**
	 * Getting platform specific library extension. The library extension depends on platform.
	 *
	 * @return platform specific library extension
	 */
	public static String getLibraryExtension()
	{
		if(libraryExtension == null)
		{
			// The extension is whatever follows the test name in its mapped form, e.g.
			// "libFooLibraryName.so" gives ".so". If the name cannot be found in the mapped form,
			// the extension is "". Every name then ends with it, so mapLibraryName returns names
			// unchanged.
			String testName = "FooLibraryName";
			String mappedName = System.mapLibraryName(testName);
			int index = mappedName.indexOf(testName);
			if(index == -1)
			{
				// unsupported platform
				libraryExtension = "";
			} else
				libraryExtension = mappedName.substring(index + testName.length());
		}
		return libraryExtension;
	}

	static Method resolveFindLibraryMethod(DefaultLibraryLoader loader, Class loaderClass) throws NoSuchMethodException
	{
		return loader.findLibraryMethod(loaderClass);
	}

	static LibraryPathHolder getDelegate(DefaultLibraryLoader loader)
	{
		return loader.delegate;
	}

}
