package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * A storage medium (STGMEDIUM): the kind of medium (TYMED), its handle or interface, and the
 * object to release it through.
 */
public class StgMedium extends Structure {
    private final UInt32 tymed = new UInt32();
    private final Pointer.Void handle = new Pointer.Void();
    private final Pointer.Void unkForRelease = new Pointer.Void();

    public StgMedium() {
        // Field order is the native layout and must not change.
        init(new Parameter[]{tymed, handle, unkForRelease});
    }

    public Object clone() {
        StgMedium result = new StgMedium();
        // Copies the pointer values only, not what they point to.
        result.read(Parameter.toByteArray(this), 0);
        return result;
    }
}
