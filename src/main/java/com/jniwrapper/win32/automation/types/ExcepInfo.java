/*
 * Lays out EXCEPINFO: a code, a reserved word, three BSTR strings, a help context, a reserved
 * pointer, a deferred fill-in function pointer and an scode. The reserved slots are wrapped in
 * Unused so they keep their place in the layout. The string accessors map a Java null to a zero
 * BSTR pointer in both directions. The copy constructor first builds the default layout and then
 * copies values into those fields, so strings are reallocated as new native strings rather than
 * sharing pointers.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.Unused;
import com.jniwrapper.win32.com.types.SCode;

/**
 * @exclude
 */
public class ExcepInfo extends Structure {
//    public struct tagEXCEPINFO {
//        public USHORT wCode;
//        public USHORT wReserved;
//        public BSTR bstrSource;
//        public BSTR bstrDescription;
//        public BSTR bstrHelpFile;
//        public DWORD dwHelpContext;
//        public void *pvReserved;
//        public HRESULT (__stdcall *pfnDeferredFillIn)(struct tagEXCEPINFO *pexcepinfo);
//        public SCODE scode;
//    };

    private UInt16 wCode = new UInt16();
    /**
     * Keeps the 16-bit reserved slot in the layout without exposing a value.
     */
    private Unused reserved = new Unused(new UInt16());
    private BStr bstrSource = new BStr();
    private BStr bstrDescription = new BStr();
    private BStr bstrHelpFile = new BStr();
    private UInt32 dwHelpContext = new UInt32();
    /**
     * Pointer-sized reserved slot, also wrapped in Unused.
     */
    private Unused pvReserved = new Unused(new Pointer(null, true));
    /**
     * Starts with no referenced object.
     */
    private Pointer pfnDeferredFillIn = new Pointer(null, true);
    private SCode scode = new SCode();

    public ExcepInfo() {
        init(new Parameter[] {
            wCode,
            reserved,
            bstrSource,
            bstrDescription,
            bstrHelpFile,
            dwHelpContext,
            pvReserved,
            pfnDeferredFillIn,
            scode
        }, (short) 8);
    }

    public ExcepInfo(ExcepInfo info) {
        // this() registers the fields first, and the values are then set on those same objects.
        this();
        wCode.setValue(info.wCode.getValue());
        // Reading and setting again allocates a new native string with the same characters; a null
        // string stays a zero pointer.
        bstrSource.setValue(info.bstrSource.getValue());
        bstrDescription.setValue(info.bstrDescription.getValue());
        bstrHelpFile.setValue(info.bstrHelpFile.getValue());
        dwHelpContext.setValue(info.dwHelpContext.getValue());
        // Only the referenced object is copied over; it is not cloned.
        pfnDeferredFillIn.setReferencedObject(info.pfnDeferredFillIn.getReferencedObject());
        scode.setValue(info.scode.getValue());
    }

    public int getWCode() {
        return (int) wCode.getValue();
    }

    public void setWCode(int code) {
        wCode.setValue(code);
    }

    public String getBstrSource() {
        // isNull re-reads the slot, so a pointer written by a native call is seen before any
        // decoding.
        if (bstrSource.isNull()) {
            return null;
        } else {
            return bstrSource.getValue();
        }
    }

    public void setBstrSource(String source) {
        // A null source writes a zero pointer instead of allocating a string.
        if (source == null) {
            bstrSource.setNull();
        } else {
            bstrSource.setValue(source);
        }
    }

    public String getBstrDescription() {
        if (bstrDescription.isNull()) {
            return null;
        } else {
            return bstrDescription.getValue();
        }
    }

    public void setBstrDescription(String description) {
        if (description == null) {
            bstrDescription.setNull();
        } else {
            bstrDescription.setValue(description);
        }
    }

    public String getBstrHelpFile() {
        if (bstrHelpFile.isNull()) {
            return null;
        } else {
            return bstrHelpFile.getValue();
        }
    }

    public void setBstrHelpFile(String helpFile) {
        if (helpFile == null) {
            bstrHelpFile.setNull();
        } else {
            bstrHelpFile.setValue(helpFile);
        }
    }

    public long getDwHelpContext() {
        return dwHelpContext.getValue();
    }

    public void setDwHelpContext(long helpContext) {
        dwHelpContext.setValue(helpContext);
    }

    public Unused getPvReserved() {
        // Returns the field object itself, so changes made through it go straight into the
        // structure.
        return pvReserved;
    }

    public Pointer getPfnDeferredFillIn() {
        return pfnDeferredFillIn;
    }

    public SCode getScode() {
        // Returned directly, like the other accessors, so setting its value changes the structure.
        return scode;
    }

    public Object clone() {
        return new ExcepInfo(this);
    }

}
