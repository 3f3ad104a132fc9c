package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

/**
 * The vtable of IOleCommandTarget, served by a Java COM object: queryStatus(Pointer.Void group, UInt32
 * count, Pointer.Void commands, Pointer.Void text), exec(Pointer.Void group, UInt32 command, UInt32
 * option, Pointer.Void in, Pointer.Void out).
 */
public class IOleCommandTargetVTBL extends IUnknownVTBL {
    public IOleCommandTargetVTBL(CoClassMetaInfo metaInfo) {
        super(metaInfo);
        // queryStatus must stay in slot 3 and exec in slot 4. The command group, command array and
        // text arrive as raw pointers; count gives how many commands the array holds.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("queryStatus", new HResult(),
                new Parameter[]{new Pointer.Void(), new UInt32(), new Pointer.Void(), new Pointer.Void()}),
            new VirtualMethodCallback("exec", new HResult(),
                new Parameter[]{new Pointer.Void(), new UInt32(), new UInt32(), new Pointer.Void(), new Pointer.Void()})
        });
    }
}
