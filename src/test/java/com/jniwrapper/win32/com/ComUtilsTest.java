/*
 * Checks that ComUtils.findImplementation maps a COM interface to its implementation class,
 * returns an implementation class given to it unchanged, and throws IllegalArgumentException for
 * an interface that is not COM.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.com.impl.IClassFactoryImpl;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;

import junit.framework.TestCase;

/**
 * Finding the implementation class of a COM interface (job W3).
 */
public class ComUtilsTest extends TestCase {
    public void testImplementationOfInterface() throws Exception {
        assertEquals(IOleObjectImpl.class, ComUtils.findImplementation(IOleObject.class));
        assertEquals(IClassFactoryImpl.class, ComUtils.findImplementation(IClassFactory.class));
        assertEquals(IClassFactoryImpl.class, ComUtils.findImplementation(IClassFactoryImpl.class));
        try {
            ComUtils.findImplementation(Runnable.class);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
