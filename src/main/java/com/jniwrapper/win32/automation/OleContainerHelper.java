/*
 * Hosts one OLE embedded object for an OleContainer. The object is created by CLSID, ProgID or
 * file, adopted with insert, or restored with load, and it is backed by a compound storage over
 * in-memory lock-bytes. Each of these paths sets storage and oleObject and then calls runObject.
 * runObject attaches clientSite, an InPlaceHandler made through a shared static class factory, and
 * registers it as the advise sink. save and load move the storage's global memory through a stream
 * with a signature, version and length header. destroy undoes the setup in reverse order, and the
 * drawing, verb and activation methods act on the shared oleObject, clientSite and handler fields.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt8;
import com.jniwrapper.util.EnumItem;
import com.jniwrapper.util.Logger;
import com.jniwrapper.util.StreamUtils;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IPersistFileImpl;
import com.jniwrapper.win32.com.impl.IPersistStorageImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.DC;
import com.jniwrapper.win32.gdi.WindowDC;
import com.jniwrapper.win32.ole.IAdviseSink;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleCommandTarget;
import com.jniwrapper.win32.ole.IOleDocumentSite;
import com.jniwrapper.win32.ole.IOleInPlaceFrame;
import com.jniwrapper.win32.ole.IOleInPlaceSite;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.IOleWindow;
import com.jniwrapper.win32.ole.IViewObject2;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.ole.impl.IAdviseSinkImpl;
import com.jniwrapper.win32.ole.impl.IOleClientSiteImpl;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.ole.impl.IViewObject2Impl;
import com.jniwrapper.win32.ole.server.IAdviseSinkVTBL;
import com.jniwrapper.win32.ole.server.IOleClientSiteVTBL;
import com.jniwrapper.win32.ole.server.IOleCommandTargetVTBL;
import com.jniwrapper.win32.ole.server.IOleDocumentSiteVTBL;
import com.jniwrapper.win32.ole.server.IOleInPlaceFrameVTBL;
import com.jniwrapper.win32.ole.server.IOleInPlaceSiteVTBL;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleClose;
import com.jniwrapper.win32.ole.types.OleRender;
import com.jniwrapper.win32.stg.IStorage;
import com.jniwrapper.win32.stg.StorageFunctions;
import com.jniwrapper.win32.stg.impl.ILockBytesImpl;
import com.jniwrapper.win32.stg.types.StgCommit;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.system.GlobalMemoryBlock;
import com.jniwrapper.win32.system.Kernel32;
import com.jniwrapper.win32.system.MemoryAllocationAttributes;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class OleContainerHelper
{
    private static final Logger logger = Logger.getInstance(OleContainerHelper.class);

    /**
     * Device-capability indices that getScreenDpi reads as the horizontal and vertical pixels per
     * logical inch.
     */
    private static final int dpiXIndex = 88;
    private static final int dpiYIndex = 90;

    /**
     * Written first by save and required by load; any other four leading bytes make load throw
     * IOException.
     */
    private static final byte[] streamSignature = {'B', 'D', 'O', 'C'};

    /**
     * Built once when the class loads; createClassFactory also sets classFactoryServer as a side
     * effect.
     */
    private static final IClassFactory classFactory = createClassFactory();

    /**
     * Must keep no initializer: static initializers run in textual order, so an explicit value
     * here would overwrite the server that createClassFactory has already stored.
     */
    private static IClassFactoryServer classFactoryServer;

    /**
     * Compound storage over the in-memory lockBytes; the global block behind lockBytes holds the
     * bytes that save copies out and getObjectDataSize measures.
     */
    private IStorage storage;
    private ILockBytesImpl lockBytes;

    /**
     * Cookie returned by advise in adviseSink, handed back to unadvise in closeObject.
     */
    private int adviseCookie;
    private IMoniker moniker;

    /**
     * Read only by destroy to decide whether closeObject runs.
     */
    private boolean objectCreated = false;
    private boolean objectInserted = false;

    CLSID classId;
    IOleObjectImpl oleObject;
    IOleClientSiteImpl clientSite;

    InPlaceHandler handler;
    Size viewSize;

    String filePath;

    /**
     * Every instance the factory creates is an InPlaceHandler, and it answers QueryInterface for
     * all six registered interfaces. One COM object therefore serves as client site, in-place
     * site, document site, frame, command target and advise sink, with IOleClientSite as its
     * default interface.
     */
    private static IClassFactory createClassFactory()
    {
        classFactoryServer = new IClassFactoryServer(InPlaceHandler.class);
        classFactoryServer.registerInterface(IOleClientSite.class, new IOleClientSiteVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleInPlaceSite.class, new IOleInPlaceSiteVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleDocumentSite.class, new IOleDocumentSiteVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleInPlaceFrame.class, new IOleInPlaceFrameVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleCommandTarget.class, new IOleCommandTargetVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IAdviseSink.class, new IAdviseSinkVTBL(classFactoryServer));
        classFactoryServer.setDefaultInterface(IOleClientSite.class);
        return classFactoryServer.createIClassFactory();
    }

    private OleContainer oleContainer;

    public OleContainerHelper(OleContainer oleContainer)
    {
        this.oleContainer = oleContainer;
    }

    /**
     * Reflects the last commit into the storage, so call saveObject first for a current figure.
     */
    public int getObjectDataSize()
    {
        return StorageFunctions.getGlobalFromILockBytes(lockBytes).size();
    }

    /**
     * OleSave with fSameAsLoad true writes into our storage, SaveCompleted(null) ends the object's
     * save state, and the commit flushes to lockBytes. It does nothing when the container has no
     * object.
     */
    public void saveObject()
    {
        IOleObjectImpl objectImpl = oleContainer.getOleObject();
        if (objectImpl != null && !objectImpl.isNull()) {
            IPersistStorageImpl persistStorage = new IPersistStorageImpl(objectImpl);
            persistStorage.setAutoDelete(false);
            OleFunctions.oleSave(persistStorage, storage, new VariantBool(true));
            persistStorage.saveCompleted(null);
            persistStorage.release();

            storage.commit(new StgCommit(0L)); // STGC_DEFAULT
        }
    }

    /**
     * Output layout is the 4-byte signature, an int version of 1, an int byte count, then that
     * many bytes. For example, a 3072-byte block gives a stream of 4+4+4+3072 bytes when
     * StreamUtils writes 4-byte ints.
     */
    public void save(OutputStream outputStream) throws IOException
    {
        saveObject();

        GlobalMemoryBlock hGlobal = StorageFunctions.getGlobalFromILockBytes(lockBytes);

        int size = hGlobal.size();
        // The block stays locked while its bytes are copied; the finally unlocks it even if a
        // write fails.
        Handle handle = hGlobal.lock();

        PrimitiveArray primitiveArray = new PrimitiveArray(UInt8.class, size);
        Pointer pointer = new Pointer(primitiveArray);
        handle.asTypedPointer(pointer);

        try {
            outputStream.write(streamSignature);
            StreamUtils.writeInteger(outputStream, 1);
            StreamUtils.writeInteger(outputStream, size);
            outputStream.write(primitiveArray.getBytes());
        }
        finally {
            hGlobal.unlock();
        }
    }

    /**
     * Existing state is destroyed first, so a failed load leaves the helper empty rather than half
     * replaced.
     */
    public void load(InputStream inputStream) throws IOException
    {
        destroy();

        byte[] buffer = new byte[streamSignature.length];
        new DataInputStream(inputStream).readFully(buffer);
        if (Arrays.equals(streamSignature, buffer)) { // valid stream
            StreamUtils.readInteger(inputStream); // format version, not checked
            // A count below zero is rejected, and readBytes must then supply at least count bytes.
            // For example, count 1000 with 800 bytes read throws IOException, while surplus bytes
            // are ignored because the array spans only count bytes.
            int count = StreamUtils.readInteger(inputStream);
            if (count < 0) {
                throw new IOException("Invalid Stream Format");
            }
            byte[] dataBytes = StreamUtils.readBytes(inputStream);
            if (dataBytes == null || dataBytes.length < count) {
                throw new IOException("Invalid Stream Format");
            }

            // Movable memory, as an HGLOBAL-based lock-bytes expects.
            GlobalMemoryBlock hData = new GlobalMemoryBlock(count, MemoryAllocationAttributes.MOVEABLE);
            if (!hData.isNull()) {
                try {
                    Handle handle = hData.lock();
                    try {
                        PrimitiveArray primitiveArray = new PrimitiveArray(UInt8.class, count);
                        Pointer pointer = new Pointer(primitiveArray);
                        handle.asTypedPointer(pointer);
                        primitiveArray.read(dataBytes, 0);
                        pointer.write(new byte[Pointer.POINTER_LENGTH], 0); // copies the bytes into the block
                    }
                    finally {
                        hData.unlock();
                    }

                    // fDeleteOnRelease true hands ownership of the block to lockBytes.
                    lockBytes = StorageFunctions.createILockBytesOnHGlobal(hData, true);
                    // Clearing the local handle stops the catch block from freeing memory that
                    // lockBytes now owns; hData.isNull() is then true.
                    hData.setValue(0L);
                    // STGM_READWRITE | STGM_SHARE_EXCLUSIVE
                    storage = StorageFunctions.stgOpenStorageOnILockBytes(lockBytes, null, new StgMode(18L), null,
                        new Int32());
                    ((IUnknownImpl)storage).setAutoDelete(false); // released in releaseStorage, as createStorage's

                    // Rebuilds the object from the loaded storage.
                    IUnknown iUnknown = OleFunctions.oleLoad(storage, new IID(IOleObject.INTERFACE_IDENTIFIER), clientSite);
                    this.oleObject = new IOleObjectImpl(iUnknown);
                    oleObject.setAutoDelete(false);
                    objectCreated = true;

                    // The handler must exist before runObject attaches clientSite and queries it
                    // for the advise sink.
                    createClientSiteInstance();

                    runObject();

                    oleContainer.invalidate();
                    oleContainer.repaint();
                }
                catch (Exception e) {
                    logger.error("", e);
                    if (!hData.isNull()) {
                        hData.free();
                    }
                    destroy();
                    if (e instanceof IOException) {
                        throw (IOException)e;
                    }
                    throw new ComException(0x80004005); // E_FAIL
                }
            }
            else {
                // The movable global block could not be allocated.
                throw new OutOfMemoryError();
            }
        }
        else {
            throw new IOException("Invalid Stream Format");
        }
    }


    /**
     * IPersistFile::Save writes to filePath, which only create(File) sets. After create(CLSID),
     * create(String) or insert, filePath is null and this throws.
     */
    public void saveCurrentDocument()
    {
        String filePath_ = this.filePath;
        if (filePath_ != null) {
            IPersistFileImpl persistFile = new IPersistFileImpl();
            persistFile.setAutoDelete(false);
            oleObject.queryInterface(persistFile);
            persistFile.save(new BStr(filePath_), new VariantBool(true));
            persistFile.release();
        }
        else {
            throw new RuntimeException("Please specify file for save.");
        }
    }

    /**
     * Only with an in-place object: the object's window is told the frame lost activation, and the
     * handler records that its UI is no longer active.
     */
    public void uiDeactivate()
    {
        if (oleContainer.hasInPlaceObject()) {
            handler.getOleWindow().onFrameWindowActivate(new VariantBool(false));
            handler.setUiActive(false);
        }
    }

    /**
     * Mirror of uiDeactivate: signals frame activation and marks the handler UI-active.
     */
    public void uiActivate()
    {
        if (oleContainer.hasInPlaceObject()) {
            handler.getOleWindow().onFrameWindowActivate(new VariantBool(true));
            handler.setUiActive(true);
        }
    }

    /**
     * Passes the container's current bounds to an active handler so the in-place object's
     * rectangle follows the container; it is a no-op when there is no handler or it is inactive.
     */
    public void updateClientSide()
    {
        if (handler != null && handler.isActive()) {
            Rectangle containerBounds = oleContainer.getContainerBounds();
            handler.updateObjectRect(new Rect(containerBounds));
        }
    }

    /**
     * Wraps the HWND from IOleWindow::GetWindow; returns null when there is no handler or the
     * handler has no window.
     */
    public Wnd getObjectWindow()
    {
        if (handler != null) {
            IOleWindow oleWindow = handler.getOleWindow();
            if ((oleWindow != null) && !oleWindow.isNull()) {
                long value = oleWindow.getWindow().getValue();
                return new Wnd(value);
            }
        }
        return null;
    }

    /**
     * createInstance makes a new InPlaceHandler behind clientSite, and pop is relied on to return
     * that same instance so it can be bound to the container.
     */
    public void createClientSiteInstance()
    {
        clientSite = new IOleClientSiteImpl();
        clientSite.setAutoDelete(false);
        classFactory.createInstance(null, clientSite.getIID(), clientSite);
        handler = (InPlaceHandler)classFactoryServer.getInstances().pop();
        handler.setContainer(oleContainer);
    }

    /**
     * Creates new OLE object by it's CLSID
     * @param clsid CLSID of the object.
     */
    public void create(CLSID clsid)
    {
        // Clearing filePath makes saveCurrentDocument refuse until create(File) sets it again.
        filePath = null;
        classId = clsid;
        // Steps run in this order: an empty wrapper, fresh storage, OleCreate filling the wrapper,
        // then running it.
        initObjectImpl();
        createStorage();
        createObject();
        runObject();
        // With objectCreated set by initObjectImpl, destroy will close this object.
        objectInserted = false;
    }

    /**
     * Creates new OLE object by it's progID
     * @param progId ProgID of the object
     */
    public void create(String progId)
    {
        create(CLSID.createFromProgID(progId));
    }

    /**
     * Creates new OLE object from file
     * @param file file containing the object
     * @throws ComException if error
     */
    public void create(File file) throws ComException
    {
        // The CLSID read from the file is kept in classId.
        filePath = file.getAbsolutePath();
        classId = ComFunctions.getClassFromFile(file.getAbsolutePath());
        initObjectImpl();
        createStorage();
        createObjectFromFile();
        runObject();
        objectInserted = false;
    }

    public void insert(IOleObjectImpl object)
    {
        // An adopted object counts as inserted, not created; destroy still closes it because
        // objectInserted is true.
        objectCreated = false;
        objectInserted = true;
        filePath = null;
        classId = null;
        this.oleObject = object;
        // Balances the release in closeObject so the caller's own reference survives.
        oleObject.addRef(); // for release() in destroy()
        createStorage();
        // The adopted object gets a fresh storage and InitNew instead of OleCreate.
        initPersistStorage();
        runObject();

    }

    /**
     * InitNew binds the object to the new storage so that later OleSave calls in saveObject write
     * there. The wrapper is released in the finally even if the query or InitNew fails.
     */
    private void initPersistStorage()
    {
        IPersistStorageImpl persistStorage = new IPersistStorageImpl();
        try {
            persistStorage.setAutoDelete(false);
            oleObject.queryInterface(persistStorage);
            persistStorage.initNew(storage);
        }
        finally {
            persistStorage.release();
        }
    }

    /**
     * Moves the object to the running state before attaching clientSite. It then locks it running
     * (fLock true, fLastUnlockCloses false, undone in closeObject), sets host names, advises the
     * sink, marks it contained, and notifies any file-operations handler.
     */
    private void runObject()
    {
        IOleObjectImpl oleObjectImpl = oleObject;
        OleFunctions.oleRun(oleObjectImpl);
        oleObjectImpl.setClientSite(clientSite);
        OleFunctions.oleLockRunning(oleObjectImpl, new VariantBool(true), new VariantBool(false));
        setHostNames(oleObjectImpl);
        adviseSink();
        OleFunctions.oleSetContainedObject(oleObjectImpl, new Int32(1));

        FileOperationsHandler foh = oleContainer.getFileOperationsHandler();
        if (foh != null) {
            foh.newDocumentCreated();
        }
    }

    /**
     * Reads the content-aspect extent for all pieces (lindex -1) in HIMETRIC units; viewSize keeps
     * its old value when there is no object or no IViewObject2.
     */
    private void updateViewSize(IOleObjectImpl oleObjectImpl)
    {
        if ((oleObjectImpl != null) && !oleObjectImpl.isNull()) {
            IViewObject2 viewObject = new IViewObject2Impl(oleObjectImpl);
            if (!viewObject.isNull()) {
                viewSize = viewObject.getExtent(new DvAspect(1L), new Int32(-1), null); // DVASPECT_CONTENT
            }
        }
    }

    /**
     * The empty wrapper is filled in as the output argument of OleCreate or OleCreateFromFile.
     */
    private void initObjectImpl()
    {
        objectCreated = false;
        oleObject = new IOleObjectImpl();
        oleObject.setAutoDelete(false);
        objectCreated = true;
    }

    private void createStorage()
    {
        // STGM_CREATE | STGM_SHARE_EXCLUSIVE | STGM_READWRITE
        long mode = 4114L;

        // The block is handed over with fDeleteOnRelease true, so releasing lockBytes in destroy
        // also releases the memory.
        lockBytes = StorageFunctions.createILockBytesOnHGlobal(new GlobalMemoryBlock(), true);
        lockBytes.setAutoDelete(false);
        storage = StorageFunctions.stgCreateDocfileOnILockBytes(lockBytes, new StgMode(mode), new Int32());
        ((IUnknownImpl)storage).setAutoDelete(false);
    }

    private void createObject()
    {
        // OleRender 1 asks for a cached draw rendering with no specific format.
        OleFunctions.oleCreate(classId,
            new IID(IOleObject.INTERFACE_IDENTIFIER), // IID_IOleObject
            new OleRender(1L), null, /*formatEtc*/
            clientSite, storage, oleObject);
    }

    /**
     * Does nothing if filePath is null. GUID_NULL is passed as the class argument.
     */
    private void createObjectFromFile()
    {
        String filePath_ = filePath;
        if (filePath_ != null) {
            OleFunctions.oleCreateFromFile(new CLSID(CLSID.GUID_NULL),
                new BStr(filePath_),
                new IID(IOleObject.INTERFACE_IDENTIFIER), // IID_IOleObject
                new OleRender(1L),
                null, // formatEtc
                clientSite, storage, oleObject);
        }
    }

    /**
     * The client site's COM object also implements IAdviseSink, so it is queried for the sink; the
     * returned cookie is kept for unadvise.
     */
    private void adviseSink()
    {
        IAdviseSinkImpl adviseSink = new IAdviseSinkImpl();
        adviseSink.setAutoDelete(false);
        clientSite.queryInterface(adviseSink);

        adviseCookie = (int)oleObject.advise(adviseSink).getValue();
        adviseSink.release(); // the object holds its own reference while advised
    }

    /**
     * A null verbId throws NullPointerException on unboxing. The rectangle is in container-local
     * coordinates when in-place and in screen coordinates otherwise. The frame is made active only
     * for verbs -5, -1 and 0, so verb 1, for example, sets it inactive.
     */
    public void doVerb(Integer verbId)
    {
        Rect position;
        int theVerbId = verbId;
        if (handler.isInPlaceMode()) {
            position = new Rect(oleContainer.getLocalBounds());
        }
        else {
            position = new Rect(oleContainer.getScreenBounds());
        }
        switch (theVerbId) {
        case -5: // OLEIVERB_INPLACEACTIVATE
        case -1: // OLEIVERB_SHOW
        case 0:  // OLEIVERB_PRIMARY
            handler.setFrameActive(true);
            break;
        default:
            handler.setFrameActive(false);
            break;
        }

        oleObject.doVerb(new LongInt(theVerbId), null, //event
            clientSite, new LongInt(0L), new Wnd(oleContainer.getContainerHandle()),
            new Rect(position));
    }

    /**
     * Tears down in this order: print preview, handler, object, storage and moniker, client site,
     * then lockBytes, whose release frees the global block. Null checks let it run when nothing
     * exists, as load does first.
     */
    public void destroy()
    {
        if (oleContainer.isInPrintPreview()) {
            PrintHandler printHandler = oleContainer.getPrintDocumentHandler();
            if (printHandler != null) {
                printHandler.closePrintPreview();
            }
        }
        if (handler != null && !handler.isNull()) {
            handler.close();
        }
        // This condition is true when the object was either inserted or created (or loaded) by
        // this helper.
        if (oleObject != null && !oleObject.isNull() && ((!objectInserted && objectCreated) || objectInserted)) {
            closeObject();
        }
        releaseStorage();
        if (clientSite != null) {
            if (!clientSite.isNull()) {
                clientSite.release();
                clientSite.setNull();
            }
            clientSite = null;
        }
        if (lockBytes != null) {
            lockBytes.release();
            lockBytes.setNull();
            lockBytes = null;
        }
    }

    /**
     * Unadvises with the stored cookie and detaches the client site before closing without saving.
     * It then drops the running lock with fLastUnlockCloses true, cuts external connections to the
     * client site, and releases our reference.
     */
    private void closeObject()
    {
        if (oleContainer.isInPrintPreview()) {
            PrintHandler printHandler = oleContainer.getPrintDocumentHandler();
            if (printHandler != null) {
                printHandler.closePrintPreview();
            }
        }
        oleObject.unadvise(new Int32(adviseCookie));
        oleObject.setClientSite(null);
        OleClose close = new OleClose(1L); // OLECLOSE_NOSAVE
        oleObject.close(close);
        OleFunctions.oleLockRunning(oleObject, new VariantBool(false), new VariantBool(true));
        OleFunctions.coDisconnectObject(clientSite);

        oleObject.release();
        oleObject.setNull();
        oleObject = null;

    }

    /**
     * Null checks keep repeated calls from releasing a reference twice.
     */
    private void releaseStorage()
    {
        if ((storage != null) && !storage.isNull()) {
            storage.release();
            storage = null;
        }
        if ((moniker != null) && !moniker.isNull()) {
            moniker.release();
            moniker = null;
        }
    }

    /**
     * The container name is the parent component's name, or an empty string without a parent; the
     * object name is the container's class name.
     */
    void setHostNames(IOleObject oleObjectImpl)
    {
        Container parent = oleContainer.getParent();
        String name = (parent != null) ? parent.getName() : "";
        oleObjectImpl.setHostNames(new BStr(name), new BStr(oleContainer.getClass().getName()));
    }

    /**
     * Starts at 96×96 and overwrites both values from the device context, which is released in the
     * finally.
     */
    static Point getScreenDpi()
    {
        Point dpi = new Point(96, 96);
        DC dc = new WindowDC(new Wnd());
        try {
            dpi.x = dc.getDeviceCaps(dpiXIndex);
            dpi.y = dc.getDeviceCaps(dpiYIndex);
        }
        finally {
            dc.release();
        }
        return dpi;
    }

    //1 inch = 2540  OLE units
    static Size convertToPixels(Size size)
    {
        if (size == null) {
            throw new IllegalArgumentException("Size is null");
        }
        Point screenDpi = getScreenDpi();
        return new Size(Kernel32.mulDiv(size.getCx(), screenDpi.x, 2540),
            Kernel32.mulDiv(size.getCy(), screenDpi.y, 2540));
    }

    /**
     * Uses IOleObject::GetExtent rather than the view object, caches the HIMETRIC value in
     * viewSize, and returns it in pixels.
     */
    public Size getOleObjectViewSize()
    {
        if ((oleObject != null) && !oleObject.isNull()) {
            viewSize = oleObject.getExtent(new DvAspect(1L)); // DVASPECT_CONTENT
            return convertToPixels(viewSize);
        }
        else {
            throw new IllegalStateException("OleObject is not created.");
        }
    }

    /**
     * True only when an object exists and the handler is not active; a live object with a null
     * handler throws NullPointerException.
     */
    boolean isObjectActive()
    {
        return ((oleObject != null) && !oleObject.isNull() && !handler.isActive());
    }

    /**
     * Draws through OleDraw into the container window's DC, placing the object according to the
     * size mode. If viewSize was never set, convertToPixels throws IllegalArgumentException.
     */
    public void oleDraw()
    {
        DC dc = WindowDC.getWindowDC(new Wnd(oleContainer.getContainerHandle()));

        Rectangle clientRect = oleContainer.getBounds();
        int cx = clientRect.width;
        int cy = clientRect.height;
        Rect rect = new Rect(0L, 0L, cx, cy);

        updateViewSize(oleObject);
        Size requiredSize = convertToPixels(viewSize);

        if (oleContainer.getSizeMode().equals(OleContainer.SizeMode.Scale)) {
            int ww = cx;
            int hh = cy;
            // Scale fits the object inside the container while keeping its aspect ratio. For a
            // 400×300 container and a 200×100 object, 40000 > 60000 is false, so cy becomes
            // 100*400/200 = 200 and cx becomes 400.
            if (ww * requiredSize.getCy() > hh * requiredSize.getCx()) {
                requiredSize.setCx(requiredSize.getCx() * hh / requiredSize.getCy());
                requiredSize.setCy(hh);
            }
            else {
                requiredSize.setCy(requiredSize.getCy() * ww / requiredSize.getCx());
                requiredSize.setCx(ww);
            }
        }

        Rect rcObj;
        if (oleContainer.getSizeMode().isOneOf(new EnumItem[] {OleContainer.SizeMode.Center,
            OleContainer.SizeMode.Scale})) {
            // Centers the result. In the Scale example, x = 0 and y = (300-200)/2 = 50, giving the
            // rectangle (0,50,400,250).
            int x = (cx - requiredSize.getCx()) / 2;
            int y = (cy - requiredSize.getCy()) / 2;
            rcObj = new Rect(x, y, x + requiredSize.getCx(), y + requiredSize.getCy());
        }
        else if (oleContainer.getSizeMode().equals(OleContainer.SizeMode.Clip)) {
            // Clip draws at natural size from the origin and clips output to the container
            // rectangle.
            rcObj = new Rect(rect.getLeft(), rect.getTop(), requiredSize.getCx(), requiredSize.getCy());
            dc.intersectClipRect(rect.getLeftAsInt(),
                rect.getTopAsInt(),
                rect.getRightAsInt(),
                rect.getBottomAsInt());
        }
        else {
            // Any other mode stretches the object over the whole container.
            rcObj = new Rect(rect.getLeft(), rect.getTop(), cx, cy);
        }
        try {
            OleFunctions.oleDraw(oleObject, new DvAspect(1L), dc, rcObj); // DVASPECT_CONTENT
        }
        catch (ComException e) {
            logger.error("Failed to draw OleObject", e);
        }
        finally {
            dc.release();
        }
    }
}
