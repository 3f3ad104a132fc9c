/*
 * Declares how a container works an OLE embedded object: the site and host names it gets, its
 * monikers, data transfer, verbs, class and user type, extent, advisory connections, status flags
 * and colours. Every method throws ComException when the native call fails. Interface results come
 * back as the types this package declares, such as IEnumOleVerb and IDataObject.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.gdi.LogPalette;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleClose;
import com.jniwrapper.win32.ole.types.OleGetMoniker;
import com.jniwrapper.win32.ole.types.OleMisc;
import com.jniwrapper.win32.ole.types.OleWhichMk;
import com.jniwrapper.win32.ole.types.UserClassType;
import com.jniwrapper.win32.ui.Wnd;

/**
 * An OLE compound document object, as its container talks to it.
 */
public interface IOleObject extends IUnknown {
    String INTERFACE_IDENTIFIER = "{00000112-0000-0000-C000-000000000046}";

    /**
     * The object keeps this site and returns it later from getClientSite.
     */
    void setClientSite(IOleClientSite clientSite) throws ComException;

    IOleClientSite getClientSite() throws ComException;

    void setHostNames(BStr containerApp, BStr containerObj) throws ComException;

    /**
     * dwSaveOption chooses whether the object saves its data before it closes.
     */
    void close(OleClose dwSaveOption) throws ComException;

    void setMoniker(OleWhichMk dwWhichMoniker, IMoniker pMoniker) throws ComException;

    IMoniker getMoniker(OleGetMoniker dwAssign, OleWhichMk dwWhichMoniker) throws ComException;

    void initFromData(IDataObject dataObject, VariantBool fCreation, Int32 dwReserved) throws ComException;

    IDataObject getClipboardData(Int32 dwReserved) throws ComException;

    /**
     * dwVerb picks the action, and the message, active site, parent window and rectangle tell the
     * object where it runs.
     */
    void doVerb(LongInt dwVerb, Msg lpmsg, IOleClientSite pActiveSite, LongInt dwReserved, Wnd hwndParent,
                Rect lprcPosRect) throws ComException;

    IEnumOleVerb enumVerbs() throws ComException;

    void update() throws ComException;

    void isUpToDate() throws ComException;

    CLSID getUserClassID() throws ComException;

    BStr getUserType(UserClassType dwFormOfType) throws ComException;

    void setExtent(DvAspect dwDrawAspect, Size psizel) throws ComException;

    Size getExtent(DvAspect dwDrawAspect) throws ComException;

    /**
     * The returned connection number is the value that unadvise needs to end this same connection.
     */
    Int32 advise(IAdviseSink pAdvSink) throws ComException;

    void unadvise(Int32 pdwConnection) throws ComException;

    IEnumStatData enumAdvise() throws ComException;

    OleMisc getMiscStatus(DvAspect dwAspect) throws ComException;

    /**
     * The palette goes to the object as the LOGPALETTE structure built by LogPalette.
     */
    void setColorScheme(LogPalette pLogpal) throws ComException;
}
