/*
 * Wraps an IRecordInfo interface pointer. Unlike the other wrappers, clone builds the new wrapper
 * through the base copy constructor rather than through queryInterface.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.win32.automation.IRecordInfo;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

/**
 * Holds a pointer to an IRecordInfo interface.
 */
public class IRecordInfoImpl extends IUnknownImpl implements IRecordInfo {
    public IRecordInfoImpl() {
    }

    public IRecordInfoImpl(IRecordInfoImpl that) {
        super(that);
    }

    public Object clone() {
        return new IRecordInfoImpl(this);
    }
}
