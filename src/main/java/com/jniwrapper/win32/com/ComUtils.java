package com.jniwrapper.win32.com;

import com.jniwrapper.win32.com.impl.IUnknownImpl;

/**
 * Utility methods for supporting of internal mechanisms such generating stubs and
 * COM interface implementations.
 */
public class ComUtils {
    /**
     * Find class which implements given interface class.
     *
     * @param clazz COM interface class
     * @return class which implements given interface
     * @throws ClassNotFoundException if implementation not found
     */
    public static Class findImplementation(Class clazz) throws ClassNotFoundException {
        // Classes that already extend IUnknownImpl are returned as they are.
        if (IUnknownImpl.class.isAssignableFrom(clazz)) {
            return clazz;
        }
        // Maps the interface to "<package>.impl.<SimpleName>Impl" and loads it with the
        // interface's own class loader. For example, a.b.IFoo becomes a.b.impl.IFooImpl.
        if (IUnknown.class.isAssignableFrom(clazz)) {
            StringBuffer sb = new StringBuffer();
            Package clazzPackage = clazz.getPackage();
            if (clazzPackage != null) {
                sb.append(clazzPackage.getName()).append(".");
            }
            sb.append("impl").append(".").append(simpleName(clazz.getName())).append("Impl");
            String fullName = sb.toString();
            // This throws ClassNotFoundException when no such implementation exists.
            return clazz.getClassLoader().loadClass(fullName);
        }
        throw new IllegalArgumentException(clazz + " isn't generated stub for COM interface");
    }

    private static String simpleName(String classFullName) {
        int lastDotIndex = classFullName.lastIndexOf(".");
        if (lastDotIndex != -1) {
            return classFullName.substring(lastDotIndex + 1);
        } else {
            return classFullName;
        }
    }
}
