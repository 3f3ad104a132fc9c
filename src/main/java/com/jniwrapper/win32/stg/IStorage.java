package com.jniwrapper.win32.stg;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.stg.types.StgCommit;

/**
 * A structured storage: named streams and storages in one unit.
 */
public interface IStorage extends IUnknown {
    /**
     * IStorageImpl parses its IID from this string rather than keeping its own.
     */
    String INTERFACE_IDENTIFIER = "{0000000B-0000-0000-C000-000000000046}";

    /**
     * Writes the changes made to the storage to the medium under it.
     */
    void commit(StgCommit grfCommitFlags) throws ComException;
}
