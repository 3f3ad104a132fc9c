package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.ComException;

/**
 * An object active in place: its deactivation and position.
 */
public interface IOleInPlaceObject extends IOleWindow {
    /**
     * Same text as IOleInPlaceObjectImpl.INTERFACE_IDENTIFIER; change both together.
     */
    String INTERFACE_IDENTIFIER = "{00000113-0000-0000-C000-000000000046}";

    /**
     * Deactivates the object in place: it takes its window away and tells its site.
     */
    void inPlaceDeactivate() throws ComException;
}
