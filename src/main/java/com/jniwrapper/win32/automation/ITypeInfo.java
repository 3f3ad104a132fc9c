package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The COM interface that describes a type.
 */
public interface ITypeInfo extends IUnknown {
    /**
     * The standard IID of ITypeInfo, in the same form.
     */
    String INTERFACE_IDENTIFIER = "{00020401-0000-0000-C000-000000000046}";
}
