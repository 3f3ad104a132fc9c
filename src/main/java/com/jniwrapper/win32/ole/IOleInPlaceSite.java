package com.jniwrapper.win32.ole;

/**
 * The site of an object that is activated in place.
 */
public interface IOleInPlaceSite extends IOleWindow {
    /**
     * Braced form, as IID.create accepts; getWindow comes from IOleWindow.
     */
    String INTERFACE_IDENTIFIER = "{00000119-0000-0000-C000-000000000046}";
}
