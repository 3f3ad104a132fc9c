package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Const;
import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IMonikerImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.LogPalette;
import com.jniwrapper.win32.ole.IAdviseSink;
import com.jniwrapper.win32.ole.IDataObject;
import com.jniwrapper.win32.ole.IEnumOleVerb;
import com.jniwrapper.win32.ole.IEnumStatData;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleClose;
import com.jniwrapper.win32.ole.types.OleGetMoniker;
import com.jniwrapper.win32.ole.types.OleMisc;
import com.jniwrapper.win32.ole.types.OleWhichMk;
import com.jniwrapper.win32.ole.types.UserClassType;
import com.jniwrapper.win32.ui.Wnd;

/**
 * IOleObject provides methods that allow an object to be connected to its client and its client's document to support in-place editing
 * and linking. It is the central interface of an OLE compound document in COM. It provides the mechanism for loading the object
 * from persistent storage, embedding the object in a compound document, and letting the container and object exchange references to
 * interfaces.
 * </p>
 *
 * In order for an object to use OLE functionality within a container, it must implement the IOleObject interface.
 *
 * Inheritance:
 * </br> IUnknown -> IOleObject -> IOleObjectImpl
 *
 * @see com.jniwrapper.win32.ole.IOleObject
 */
public class IOleObjectImpl extends IUnknownImpl implements IOleObject
{
    /**
     * Only clone uses this logger, to record a failed copy.
     */
    private static Logger logger = Logger.getInstance(IOleObjectImpl.class);

    /**
     * Unique interface identifier as string.
     */
    public static final String INTERFACE_IDENTIFIER = "{00000112-0000-0000-C000-000000000046}";

    private static final IID iid = IID.create(INTERFACE_IDENTIFIER);

    /**
     * Constructs <code>IOleObject</code> object.
     */
    public IOleObjectImpl() 
    {
    }

    /**
     * Constructs <code>IOleObject</code> wrapper over native IOleObject object.
     *
     * @param unknownObject native IOleObject object
     * @throws ComException win32 native exception
     */
    protected IOleObjectImpl(IUnknownImpl unknownObject) throws ComException
    {
        super(unknownObject);
    }

    /**
     * Constructs <code>IOleObject</code> wrapper over native IOleObject object.
     *
     * @param unknownObject native IOleObject object
     */
    public IOleObjectImpl(IUnknown unknownObject)
    {
        super(unknownObject);
    }

    /**
     * Constructs <code>IOleObject</code> wrapper for an OLE object with specified <code>clsid</code>
     * and specified <code>clsCtx</code> scope of creation.
     *
     * @param clsid specific CLSID to be created
     * @param clsCtx object creation scope
     * @throws ComException win32 native exception
     */
    public IOleObjectImpl(CLSID clsid, ClsCtx clsCtx) throws ComException
    {
        super(clsid, clsCtx);
    }

    /**
     * Constructs <code>IOleObject</code> wrapper for an OLE object with specified <code>clsid</code>
     * and specified <code>clsCtx</code> scope of creation and aggregates it into the specified <code>unknownObject</code>.
     *
     * @param clsid specific CLSID to be created
     * @param unknownObject the controlling unknown of the aggregate
     * @param clsCtx object creation scope
     * @throws ComException win32 native exception
     */
    public IOleObjectImpl(CLSID clsid, IUnknown unknownObject, ClsCtx clsCtx) throws ComException
    {
        super(clsid, unknownObject, clsCtx);
    }

    /**
     * Returns the IID of the interface supported by this class.
     *
     * @return the IID of the interface supported by this class
     */
    public IID getIID()
    {
        return iid;
    }

    /**
     * Invokes the <i>IOleObject::SetClientSite</i> method.
     * </p>
     *
     * Establishes the has a relation between the embedded object and its container by allowing the object to get the
     * <code>IOleClientSite</code> interface of its container.
     *
     *
     * @param clientSite - <code>IOleClientSite</code> interface of the client site of the OLE object.<br>
     * If <code>null</code>, the object is being disconnected from the container.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IUnknownImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void setClientSite(IOleClientSite clientSite) throws ComException
    {
        // Null disconnects the object from its container, so it is sent as a null pointer.
        // Otherwise the site interface is passed by value through Const.
        invokeStandardVirtualMethod(3, (byte) 2, new Parameter[]{clientSite != null ? (Parameter)new Const((Parameter)clientSite) : IUnknownImpl.PTR_NULL});
    }

    /**
     * Invokes the <i>IOleObject::GetClientSite</i> method.
     *
     * @return <code>IOleClientSiteImpl</code> object which is the <code>IOleClientSite</code> interface of the client site of the OLE object.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IUnknownImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public IOleClientSite getClientSite() throws ComException
    {
        // An empty wrapper is created to receive the out pointer. The null check on the next line
        // can never be true, because the wrapper was just created.
        IOleClientSiteImpl clientSite = new IOleClientSiteImpl();
        // OutOnly makes the native method fill clientSite with the returned interface pointer.
        invokeStandardVirtualMethod(4, (byte) 2, new Parameter[]{clientSite != null ? (Parameter)new Pointer.OutOnly(clientSite) : IUnknownImpl.PTR_NULL});
        return clientSite;
    }

    /**
     * Invokes the <i>IOleObject::SetHostNames</i> method.
     * </p>
     *
     * Notifies an object when it is embedded to provide the names of the embedding container application
     * and the embedding container document, which the object can use for container and containee user interface.
     *
     * @param containerApp - Name of the container application.
     * @param containerObj - Name of the embedded object as known by the container.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void setHostNames(BStr containerApp, BStr containerObj) throws ComException
    {
        // Either name may be null, and a null name becomes a null pointer. The order is container
        // application first, then container object.
        invokeStandardVirtualMethod(
                5,
                (byte)2,
                new Parameter[]{containerApp != null ? containerApp : IUnknownImpl.PTR_NULL ,
                        containerObj != null ? containerObj: IUnknownImpl.PTR_NULL}
        );
    }

    /**
     * Invokes the <i>IOleObject::Close</i> method.
     * </p>
     *
     * Puts an embedded object in the loaded state from either the running or the active state.
     *
     * @param dwSaveOption - Flag used to assist in deciding whether or not the object should be saved and if a prompt should be made.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void close(OleClose dwSaveOption) throws ComException
    {
        invokeStandardVirtualMethod(
                6,
                (byte)2,
                new Parameter[]{dwSaveOption}
        );
    }

    /**
     * Invokes the <i>IOleObject::SetMoniker</i> method.
     * </p>
     *
     * Sets the full moniker of the object when the container recognizes that it is linked to the object.
     *
     * @param dwWhichMoniker - Flag that determines which kind of moniker is being assigned.
     * @param pMoniker - Full moniker for the object as known by its container.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void setMoniker(OleWhichMk dwWhichMoniker, IMoniker pMoniker) throws ComException
    {
        // A null moniker becomes a null pointer. Otherwise it is passed by value through Const.
        invokeStandardVirtualMethod(
                7,
                (byte)2,
                new Parameter[]{dwWhichMoniker, pMoniker != null ? new Const((Parameter)pMoniker) : IUnknownImpl.PTR_NULL}
        );
    }

    /**
     * Invokes the <i>IOleObject::GetMoniker</i> method.
     * </p>
     *
     * Gets the moniker for the object.
     *
     * @param dwAssign - Determines how the moniker is assigned.
     * @param dwWhichMoniker - Determines which moniker is being retrieved.
     * @return <code>IMonikerImpl</code> object which identifies the object as known by its client.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public IMoniker getMoniker(OleGetMoniker dwAssign, OleWhichMk dwWhichMoniker) throws ComException
    {
        // This empty wrapper receives the moniker through an out pointer. After the call it refers
        // to the native moniker.
        IMonikerImpl ppMoniker = new IMonikerImpl();

        invokeStandardVirtualMethod(
                8,
                (byte)2,
                new Parameter[]{
                        dwAssign,
                        dwWhichMoniker,
                        ppMoniker != null ? (Parameter)new Pointer.OutOnly(ppMoniker) : IUnknownImpl.PTR_NULL}
        );
        return ppMoniker;
    }

    /**
     * Invokes the <i>IOleObject::InitFromData</i> method.
     *
     * @param dataObject - Data source for creating the object. If <code>null</code>, a null pointer is passed.
     * @param fCreation - Indicates whether this operation is part of the creation process or not. TRUE if the object is being initialized
     * as part of creation and FALSE if the method called in response to a paste operation.
     * @param dwReserved - Reserved. This should be 0.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */

    public void initFromData(IDataObject dataObject, VariantBool fCreation, Int32 dwReserved) throws ComException
    {
        // The arguments are data object, creation flag and reserved value, in that order. Only the
        // data object may be null.
        invokeStandardVirtualMethod(
                9,
                (byte)2,
                new Parameter[]{
                        dataObject != null ? new Const((Parameter)dataObject) : IUnknownImpl.PTR_NULL ,
                        fCreation,
                        dwReserved}
        );
    }

    /**
     * Invokes the <i>IOleObject::GetClipboardData</i> method.
     * </p>
     *
     * Retrieves a data object containing a copy of the object's current data.
     *
     * @param dwReserved - Reserved. This should be 0.
     * @return <code>IDataObjectImpl</code> which is a data object that contains a copy of the object's current data for use in links or copying the object to the clipboard.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public IDataObject getClipboardData(Int32 dwReserved) throws ComException
    {
        // This empty wrapper is filled through the out pointer by the native call.
        IDataObjectImpl ppDataObject = new IDataObjectImpl();

        invokeStandardVirtualMethod(
                10,
                (byte)2,
                new Parameter[]{
                        dwReserved,
                        ppDataObject != null ? (Parameter)new Pointer.OutOnly(ppDataObject) : IUnknownImpl.PTR_NULL}
        );

        return ppDataObject;
    }

    /**
     * Invokes the <i>IOleObject::DoVerb</i> method.
     * </p>
     *
     * Requests an object to perform an action.
     *
     * @param dwVerb - Verb number that describes the operation. These are specific to each object.
     * @param lpmsg - Pointer to MSG to support in-place activation.
     * @param pActiveSite - <code>IOleClientSite</code> interface of the client site that requested the action.
     * @param dwReserved - Reserved. This should be 0.
     * @param hwndParent - Handle to that window in which the object is activated.
     * @param lprcPosRect - Pointer to a <code>Rect</code> structure containing the object's display site rectangle in pixels relative to hwndParent.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void doVerb(LongInt dwVerb, Msg lpmsg, IOleClientSite pActiveSite, LongInt dwReserved, Wnd hwndParent, Rect lprcPosRect) throws ComException
    {
        // The message and rectangle pointers are flagged as null when their objects are null.
        // pActiveSite and hwndParent are passed as given, so they must be non-null.
        invokeStandardVirtualMethod(
                11,
                (byte)2,
                new Parameter[]{
                        dwVerb,
                        new com.jniwrapper.Pointer(lpmsg, (lpmsg == null)),
                        (Parameter)pActiveSite,
                        dwReserved,
                        hwndParent,
                        new com.jniwrapper.Pointer(lprcPosRect, (lprcPosRect == null))
                }
        );
    }

    /**
     * Invokes the <i>IOleObject::EnumVerbs</i> method.
     * </p>
     *
     * Enumerates verbs supported by the object through an enumerator of type <code>IEnumOleVerb</code>.
     *
     * @return <code>IEnumOleVerbImpl</code> which is the enumerator that can enumerate an array of the verb definitions.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public IEnumOleVerb enumVerbs() throws ComException
    {
        // Here a plain Pointer is used rather than OutOnly, so the enumerator wrapper is also
        // marshalled in as well as out.
        IEnumOleVerbImpl ppEnumOleVerb = new IEnumOleVerbImpl();

        invokeStandardVirtualMethod(
                12,
                (byte)2,
                new Parameter[]{new com.jniwrapper.Pointer(ppEnumOleVerb)}
        );

        return ppEnumOleVerb;
    }

    /**
     * Invokes the <i>IOleObject::Update</i> method.
     * </p>
     *
     * Instructs the object to update itself so that it has the latest presentation and object name.
     *
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte)
     */
    public void update() throws ComException
    {
        // Slot 13 takes no arguments.
        invokeStandardVirtualMethod(13, (byte)2);
    }

    /**
     * Invokes the <i>IOleObject::IsUpToDate</i> method.
     * </p>
     *
     * Determines whether a linked OLE object is up to date with regard to its source moniker.
     *
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte)
     */
    public void isUpToDate() throws ComException
    {
        // Nothing is returned, so the up-to-date answer (S_OK or S_FALSE) does not reach the
        // caller unless the base call reports it as a ComException.
        invokeStandardVirtualMethod(14, (byte)2);
    }

    /**
     * Invokes the <i>IOleObject::GetUserClassID</i> method.
     * </p>
     *
     * @return <code>CLSID</code> object that contains the CLSID stored in the content of the registry for this object.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public CLSID getUserClassID() throws ComException
    {
        // This CLSID is filled in place by the native call.
        CLSID pClsid = new CLSID();

        invokeStandardVirtualMethod(
                15,
                (byte)2,
                new Parameter[]{pClsid != null ? (Parameter)new Pointer.OutOnly(pClsid) : IUnknownImpl.PTR_NULL}
        );

        return pClsid;
    }

    /**
     * Invokes the <i>IOleObject::GetUserType</i> method.
     * </p>
     *
     * Retrieves the user type name for an object. The user type name is a string that describes an object's type.
     *
     * @param dwFormOfType - Form of the type name desired.
     * @return <code>BStr</code> that receives the user type name of the OLE object.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public BStr getUserType(UserClassType dwFormOfType) throws ComException
    {
        // This BStr receives the user type name through an out pointer.
        BStr pszUserType = new BStr();

        invokeStandardVirtualMethod(
                16,
                (byte)2,
                new Parameter[]{
                        dwFormOfType,
                        pszUserType != null ? (Parameter)new Pointer.OutOnly(pszUserType) : IUnknownImpl.PTR_NULL}
        );

        return pszUserType;
    }

    /**
     * Invokes the <i>IOleObject::SetExtent</i> method.
     * </p>
     *
     * Sets the size to which the object should display itself in the requested aspect.
     *
     * @param dwDrawAspect - Aspect for which the size is being given.
     * @param psizel - Pointer to a Size structure defining the display rectangle for the object in HiMetric units.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void setExtent(DvAspect dwDrawAspect, Size psizel) throws ComException
    {
        // A null size becomes a null pointer. The size is passed by const pointer because the
        // native method only reads it.
        invokeStandardVirtualMethod(
                17,
                (byte)2,
                new Parameter[]{
                        dwDrawAspect,
                        psizel != null ? new com.jniwrapper.Pointer.Const(psizel) : IUnknownImpl.PTR_NULL
                }
        );
    }

    /**
     * Invokes the <i>IOleObject::GetExtent</i> method.
     * </p>
     *
     * @param dwDrawAspect - Aspect for which the size is being given.
     * @return <code>Size</code> object that defines the display rectangle for the object in HiMetric units.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public Size getExtent(DvAspect dwDrawAspect) throws ComException
    {
        // This Size is filled in by the native method; the values are in HiMetric units.
        Size psizel = new Size();

        invokeStandardVirtualMethod(
                18,
                (byte)2,
                new Parameter[]{
                        dwDrawAspect,
                        new Pointer.OutOnly(psizel)
                }
        );

        return psizel;
    }

    /**
     * Invokes the <i>IOleObject::Advise</i> method.
     * </p>
     *
     * Sets up an advisory connection with an advise sink (using the <code>IAdviseSink</code> interface).
     * If <code>pAdvSink</code> is <code>null</code>, a null pointer is passed.
     *
     * @param pAdvSink - Pointer to an AdviseSink instance.
     * @return <code>Int32</code> object that is used later if the connection is terminated.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public Int32 advise(IAdviseSink pAdvSink) throws ComException
    {
        // Keep the returned token: unadvise needs it to remove this connection.
        Int32 pdwConnection = new Int32();

        invokeStandardVirtualMethod(
                19,
                (byte)2,
                new Parameter[]{
                        pAdvSink != null ? (Parameter)new Const((Parameter)pAdvSink) : IUnknownImpl.PTR_NULL,
                        new Pointer.OutOnly(pdwConnection)
                }
        );

        return pdwConnection;
    }

    /**
     * Invokes the <i>IOleObject::Unadvise</i> method.
     * </p>
     *
     * Destroys a notification connection that had been previously established.
     *
     * @param pdwConnection - Token specifying the connection to remove.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void unadvise(Int32 pdwConnection) throws ComException
    {
        // The token is passed by value and must be the one returned by advise.
        invokeStandardVirtualMethod(
                20,
                (byte)2,
                new Parameter[]{pdwConnection}
        );
    }

    /**
     * Invokes the <i>IOleObject::EnumAdvise</i> method.
     * </p>
     *
     * Creates an enumerator for the list of advisory connections currently maintained by an object.
     *
     * @return <code>IEnumStatDataImpl</code> object that is the enumerator that can enumerate an array of all the currently active connections.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public IEnumStatData enumAdvise() throws ComException
    {
        // This enumerator wrapper is filled through the out pointer.
        IEnumStatDataImpl ppenumAdvise = new IEnumStatDataImpl();

        invokeStandardVirtualMethod(
                21,
                (byte)2,
                new Parameter[]{ppenumAdvise != null ? (Parameter)new Pointer.OutOnly(ppenumAdvise) : IUnknownImpl.PTR_NULL}
        );

        return ppenumAdvise;
    }

    /**
     * Invokes the <i>IOleObject::GetMiscStatus</i> method.
     * </p>
     *
     * Returns status flags specific to the object for a given aspect.
     *
     * @param dwAspect - Aspect of interest.
     * @return <code>OleMisc</code> object that contains the status flags.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public OleMisc getMiscStatus(DvAspect dwAspect) throws ComException
    {
        // This OleMisc receives the status flags through an out pointer.
        OleMisc pdwStatus = new OleMisc();
        invokeStandardVirtualMethod(
                22,
                (byte)2,
                new Parameter[]{
                        dwAspect,
                        pdwStatus != null ? (Parameter)new Pointer.OutOnly(pdwStatus) : IUnknownImpl.PTR_NULL}
        );

        return pdwStatus;
    }

    /**
     * Invokes the <i>IOleObject::SetColorScheme</i> method.
     * </p>
     *
     * When implemented by an object, allows containers to suggest a logical palette to the object.
     *
     * @param pLogpal - Pointer to a LogPalette structure defining the new colors to be used for the object.
     * @throws ComException If an error occurs or the method is not supported.
     *
     * @see IOleObjectImpl#invokeStandardVirtualMethod(int, byte, Parameter[])
     */
    public void setColorScheme(LogPalette pLogpal) throws ComException
    {
        // Slot 23 is the last IOleObject method. A null palette becomes a null pointer.
        invokeStandardVirtualMethod(
                23,
                (byte)2,
                new Parameter[]{pLogpal != null ? new com.jniwrapper.Pointer.Const(pLogpal) : IUnknownImpl.PTR_NULL}
        );
    }

    /**
     * {@inheritDoc}
     * </p>
     *
     * Invokes <code>protected IOleObjectImpl</code> constructor. New IOleObjectImpl object will be connected to the same
     * physical object as original one (i.e. both original and cloned objects will reference the same native physical objects).
     * Also ensures that the object referenced by the clone is of same type as the original one.
     *
     * @see IUnknownImpl#IUnknownImpl(IUnknownImpl)
     */
    public Object clone()
    {
        IOleObjectImpl clone = null;
        try
        {
            clone = new IOleObjectImpl(this);
        }
        catch (ComException e)
        {
            // The failure is logged with an empty message, and clone then returns null.
            logger.error("", e);
        }
        return clone;
    }
}
