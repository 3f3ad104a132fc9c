package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.com.IUnknown;

/**
 * Represents the COM interface IRecordInfo, which describes the user-defined type (record) held
 * by a VT_RECORD variant.
 */
public interface IRecordInfo extends IUnknown {
}
