/*
 * Tests the OLE client wrappers against one object made through OleCreate, checking that each
 * wrapper's calls reach that object and that results come back through return values and
 * out-parameters. Both tests first call createObject. The first test runs extent, accelerator,
 * printing, print preview and callback calls in order on the same object, so later checks depend
 * on earlier calls such as the extent and initial page number set. The second test checks that a
 * failing HRESULT surfaces as a ComException.
 */
package com.jniwrapper.win32.ole.impl;

import static org.junit.Assert.*;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleRender;
import com.jniwrapper.win32.ole.types.StgMedium;
import com.jniwrapper.win32.stg.StorageFunctions;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.system.GlobalMemoryBlock;
import org.junit.Test;

/**
 * The OLE client wrappers on an object of the stand-in document server, made by OleCreate.
 */
public class OleWrappersTest {
    /**
     * OLE is initialized again on each call. The empty wrapper is filled in by oleCreate as its
     * out-parameter, and the new object's storage is a docfile over lockbytes on a fresh global
     * memory block.
     */
    private static IOleObjectImpl createObject() {
        OleFunctions.oleInitialize();
        IOleObjectImpl object = new IOleObjectImpl();
        OleFunctions.oleCreate(CLSID.createFromProgID("StandIn.Document"), new IID(IOleObjectImpl.INTERFACE_IDENTIFIER),
            new OleRender(1), null, null, StorageFunctions.stgCreateDocfileOnILockBytes(
                StorageFunctions.createILockBytesOnHGlobal(new GlobalMemoryBlock(), true), new StgMode(0x1012),
                new Int32()), object);
        return object;
    }

    @Test
    public void wrappersCallTheObject() {
        IOleObjectImpl object = createObject();
        DvAspect content = new DvAspect(1);
        // Before any setExtent, the object reports its own default width of 5080.
        assertEquals(5080, object.getExtent(content).getCx());
        object.setExtent(content, new Size(300, 200));
        // The height read back is the 200 passed to setExtent, so the call reached the object.
        assertEquals(200, object.getExtent(content).getCy());
        assertEquals(CLSID.createFromProgID("StandIn.Document"), object.getUserClassID());

        // Each wrapper below is built from the same object, so they all act on it.
        IOleInPlaceActiveObjectImpl active = new IOleInPlaceActiveObjectImpl(object);
        assertEquals(1, active.translateAccelerator(new Msg()).getValue()); // S_FALSE: no accelerator

        IPrintImpl print = new IPrintImpl(object);
        // Pages are numbered from this value, so getPageInfo then reports 3 as the first page and
        // 1 page in all.
        print.setInitialPageNum(new LongInt(3));
        Int32 first = new Int32();
        Int32 pages = new Int32();
        print.getPageInfo(first, pages);
        assertEquals(3, first.getValue());
        assertEquals(1, pages.getValue());
        // printed starts at -1 so that the check below proves the call wrote it.
        Int32 printed = new Int32(-1);
        print.print(new Int32(0), new Handle(), new Handle(), null, null, new Int32(3), printed, new Int32());
        assertEquals(1, printed.getValue());
        Int32 last = new Int32();
        print.print(new Int32(0), new Handle(), new Handle(), new StgMedium(), null, new Int32(3), printed, last);
        assertEquals(3, last.getValue()); // the medium goes by pointer, the arguments after it stay in place

        IInPlacePrintPreviewImpl preview = new IInPlacePrintPreviewImpl(object);
        // The preview gets a callback wrapper on the same object, and the query below relies on
        // preview being active.
        preview.startPrintPreview(new Int32(0), null, new IPreviewCallbackImpl(object), new Int32(1));
        assertEquals(0, preview.invokeStandardVirtualMethod(5, (byte) 2).getValue()); // QueryStatus: S_OK
        preview.endPrintPreview(new VariantBool(true));
        // After endPrintPreview the same query returns 1, so its status follows whether preview is
        // running.
        assertEquals(1, preview.invokeStandardVirtualMethod(5, (byte) 2).getValue());

        // These two calls have no assertions, so the test only needs them not to throw.
        new IContinueCallbackImpl(object).fContinuePrinting(new Int32(1), new Int32(1), new BStr("document"));
        new IPreviewCallbackImpl(object).Notify(new Int32(1), new Int32(0), new WideString("document"));
    }

    @Test
    public void unknownAdviseConnectionIsRefused() {
        IOleObjectImpl object = createObject();
        try {
            // The fresh object has made no advise connections, so 42 matches none of them.
            object.unadvise(new Int32(42));
            fail("no such connection");
        } catch (ComException e) {
            assertEquals("0x80040004", e.getHResultHex()); // OLE_E_NOCONNECTION
        }
    }
}
