package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * An enumerator of an object's advisory connections.
 */
public interface IEnumStatData extends IUnknown {
    /**
     * Same text as IEnumStatDataImpl.INTERFACE_IDENTIFIER; change both together.
     */
    String INTERFACE_IDENTIFIER = "{00000105-0000-0000-C000-000000000046}";
}
