package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

/**
 * The vtable of IAdviseSink, served by a Java COM object: onDataChange(Pointer.Void format,
 * Pointer.Void medium), onViewChange(UInt32 aspect, Int32 index), onRename(IUnknownImpl moniker),
 * onSave(), onClose(), none of which returns a value.
 */
public class IAdviseSinkVTBL extends IUnknownVTBL {
    public IAdviseSinkVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // Entries take the slots after IUnknown in this order, starting at 3, so moving one shifts
        // every later method. A null return type marks these methods as returning nothing to the
        // caller.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("onDataChange", null, new Parameter[]{new Pointer.Void(), new Pointer.Void()}),
            new VirtualMethodCallback("onViewChange", null, new Parameter[]{new UInt32(), new Int32()}),
            new VirtualMethodCallback("onRename", null, new Parameter[]{unownedInterface(new IUnknownImpl())}),
            new VirtualMethodCallback("onSave", null, new Parameter[0]),
            new VirtualMethodCallback("onClose", null, new Parameter[0])
        });
    }
}
