package com.jniwrapper.win32.ole;

/**
 * A document window of a container, asked for border space by an object active in place.
 */
public interface IOleInPlaceUIWindow extends IOleWindow {
    /**
     * Braced form, as IID.create accepts; getWindow comes from IOleWindow.
     */
    String INTERFACE_IDENTIFIER = "{00000115-0000-0000-C000-000000000046}";
}
