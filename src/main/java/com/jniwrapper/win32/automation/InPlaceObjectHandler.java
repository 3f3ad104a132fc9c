package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.ole.IOleInPlaceObject;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;

/**
 * Keeps the interfaces of the object that is active in place in a container.
 */
public interface InPlaceObjectHandler {
    /**
     * @return the in-place object, <code>null</code> while no object is active in place
     */
    IOleInPlaceObject getInPlaceObject();

    /**
     * @return the in-place active object, <code>null</code> while no object is active in place
     */
    IOleInPlaceActiveObjectImpl getInPlaceActiveObject();
}
