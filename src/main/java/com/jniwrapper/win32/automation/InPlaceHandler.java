package com.jniwrapper.win32.automation;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownServer;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceFrame;
import com.jniwrapper.win32.ole.IOleInPlaceObject;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceObjectImpl;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;

/**
 * The container side of an OLE object in an {@link OleContainer}: one COM object that is its
 * client site, in-place site, in-place frame, command target, document site and advise sink
 * (the vtables that OleContainerHelper registers call the methods below by name). It keeps the
 * interfaces of the object while the object is active in place. The container has no menus,
 * tool space or status bar, and does not scroll.
 */
public class InPlaceHandler extends IUnknownServer implements InPlaceObjectHandler {
    private static final Logger logger = Logger.getInstance(InPlaceHandler.class);

    /**
     * Hex literals above 0x7FFFFFFF are negative ints in Java, which is the form a failure HRESULT
     * takes.
     */
    private static final int E_NOTIMPL = 0x80004001;
    private static final int E_NOINTERFACE = 0x80004002;
    private static final int INPLACE_E_NOTOOLSPACE = 0x800401A1;
    private static final int OLECMDERR_E_NOTSUPPORTED = 0x80040100;
    /**
     * S_FALSE, 1, is a success code meaning "no". It is returned where the handler declines.
     */
    private static final HResult S_FALSE = new HResult(1);

    private OleContainer container;
    private boolean active;
    private boolean frameActive;
    private IOleInPlaceObjectImpl inPlaceObject;
    private IOleInPlaceActiveObjectImpl activeObject;

    /**
     * @param metaInfo the class of the handler, which serves its interfaces
     */
    public InPlaceHandler(CoClassMetaInfo metaInfo) {
        super(metaInfo);
    }

    void setContainer(OleContainer container) {
        this.container = container;
    }

    /**
     * @return whether the object is active in place
     */
    boolean isActive() {
        return active;
    }

    /**
     * UI activation state is not kept.
     */
    void setUiActive(boolean uiActive) {
    }

    /**
     * Objects are always activated in place, in the container's window.
     */
    boolean isInPlaceMode() {
        return true;
    }

    /**
     * @param frameActive whether the next UI activation takes the focus to the container
     */
    void setFrameActive(boolean frameActive) {
        this.frameActive = frameActive;
    }

    /**
     * @return the in-place active object, through which the object's window is reached
     */
    IOleInPlaceActiveObjectImpl getOleWindow() {
        return activeObject;
    }

    public IOleInPlaceObject getInPlaceObject() {
        return inPlaceObject;
    }

    public IOleInPlaceActiveObjectImpl getInPlaceActiveObject() {
        return activeObject;
    }

    /**
     * Moves the object's window to a new place in the container.
     */
    void updateObjectRect(Rect rect) {
        if (inPlaceObject != null) {
            // The same rectangle is used as both place and clip. Nothing happens while no object
            // is active in place.
            inPlaceObject.setObjectRects(rect, rect);
        }
    }

    /**
     * Deactivates the object if it is active in place and lets the container go.
     */
    void close() {
        if (inPlaceObject != null) {
            try {
                // A failure is logged, not thrown, so the interfaces are still released and the
                // container let go.
                inPlaceObject.inPlaceDeactivate();
            } catch (ComException e) {
                logger.error("", e);
            }
        }
        // Deactivation may already have released the interfaces through onInPlaceDeactivate.
        // releaseObject checks for null, so a second release does nothing.
        releaseObject();
        container = null;
    }

    private void releaseObject() {
        active = false;
        // Each interface is released once and its field cleared, so a repeated call changes
        // nothing.
        if (inPlaceObject != null) {
            inPlaceObject.release();
            inPlaceObject.setNull();
            inPlaceObject = null;
        }
        if (activeObject != null) {
            activeObject.release();
            activeObject.setNull();
            activeObject = null;
        }
    }

    private static void copy(Parameter from, Parameter to) {
        // Copies the native bytes of from into to. Both must have the same layout, as two Rects
        // do.
        byte[] bytes = new byte[from.getLength()];
        from.write(bytes, 0);
        to.read(bytes, 0);
    }

    // ---- IOleClientSite ----

    public void saveObject() {
        // Refused with E_NOTIMPL, because the container does not save objects.
        throw new ComException(E_NOTIMPL);
    }

    public void getMoniker(UInt32 assign, UInt32 which, IUnknownImpl moniker) {
        throw new ComException(E_NOTIMPL);
    }

    public void getContainer(IUnknownImpl oleContainer) {
        // The container offers no IOleContainer, so it answers E_NOINTERFACE.
        throw new ComException(E_NOINTERFACE);
    }

    public void showObject() {
        // After close there is no container and nothing is painted.
        if (container != null) {
            container.repaint();
        }
    }

    public void onShowWindow(Bool show) {
    }

    public void requestNewObjectLayout() {
        throw new ComException(E_NOTIMPL);
    }

    // ---- IOleWindow ----

    /**
     * @return the container's window, the parent of the object's window
     */
    public Wnd getWindow() {
        // Gives 0 once the container is gone.
        return new Wnd(container != null ? container.getContainerHandle() : 0);
    }

    public void contextSensitiveHelp(Bool enterMode) {
    }

    // ---- IOleInPlaceSite ----

    public HResult canInPlaceActivate() {
        // Answers S_FALSE when there is no container. In-place mode is always on, so that check
        // never refuses.
        return container != null && isInPlaceMode() ? null : S_FALSE;
    }

    public void onInPlaceActivate() {
        // Releases interfaces kept from an earlier activation before taking new ones, so none is
        // held twice.
        releaseObject();
        // Requires a container, so this must not come after close.
        IUnknownImpl object = container.getOleObject();
        inPlaceObject = new IOleInPlaceObjectImpl(object);
        activeObject = new IOleInPlaceActiveObjectImpl(object);
        active = true;
    }

    /**
     * The object shows its tools and, when the verb asked for it, takes the focus: the focus comes
     * to the container, and from there the object's window (a native child of the container's)
     * takes it, as it takes the keyboard from the container's window.
     */
    public void onUIActivate() {
        // Captured now, so the later task still has the container after close clears the field.
        final OleContainer focusTarget = container;
        if (frameActive && focusTarget != null) {
            // The focus is changed on the AWT event thread, not on the calling thread.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // When the container already has the focus, the Java focus owner is cleared
                    // instead of requesting the focus again.
                    if (focusTarget.isFocusOwner()) {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                    } else {
                        focusTarget.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Gives the object the container as its frame and as its document window, with the
     * container's whole area as the object's place and clip.
     */
    public void getWindowContext(IUnknownImpl frame, IUnknownImpl document, Rect position, Rect clip,
                                 Pointer.Void frameInfo) {
        // Fills frame with this handler's own IOleInPlaceFrame interface, because the container
        // acts as the frame.
        queryInterface(new IID(IOleInPlaceFrame.INTERFACE_IDENTIFIER), (IUnknown) frame);
        // A null document window means the frame serves as the document window too.
        document.setNull();
        Rect bounds = new Rect(container.getLocalBounds());
        // Written into the caller's structures, which the object reads after the call.
        copy(bounds, position);
        copy(bounds, clip);
    }

    public void scroll(LongInt extent) {
        throw new ComException(E_NOTIMPL);
    }

    public void onUIDeactivate(Bool undoable) {
    }

    public void onInPlaceDeactivate() {
        // Releases the same way close does, so the next onInPlaceActivate starts clean.
        releaseObject();
    }

    public void discardUndoState() {
    }

    public void deactivateAndUndo() {
        throw new ComException(E_NOTIMPL);
    }

    public void onPosRectChange(Rect position) {
        // Any new place the object asks for is accepted.
        updateObjectRect(position);
    }

    // ---- IOleInPlaceUIWindow and IOleInPlaceFrame ----

    public void getBorder(Rect border) {
        // There is no tool space, so every border request fails with INPLACE_E_NOTOOLSPACE.
        throw new ComException(INPLACE_E_NOTOOLSPACE);
    }

    public void requestBorderSpace(Rect widths) {
        throw new ComException(INPLACE_E_NOTOOLSPACE);
    }

    public void setBorderSpace(Rect widths) {
        // null means the object needs no space, which is accepted. Any request for space is
        // refused.
        if (widths != null) {
            throw new ComException(INPLACE_E_NOTOOLSPACE);
        }
    }

    public void setActiveObject(IUnknownImpl object, Pointer.Void name) {
    }

    public void insertMenus(Handle menu, Pointer.Void widths) {
    }

    public void setMenu(Handle menu, Handle descriptor, Wnd objectWindow) {
    }

    public void removeMenus(Handle menu) {
    }

    public void setStatusText(Pointer.Void text) {
    }

    public void enableModeless(Bool enable) {
    }

    /**
     * The container has no accelerators of its own.
     */
    public HResult translateAccelerator(Pointer.Void message, UInt16 command) {
        // S_FALSE means the key was not translated, so the object handles it itself.
        return S_FALSE;
    }

    // ---- IOleCommandTarget and IOleDocumentSite ----

    public void queryStatus(Pointer.Void group, UInt32 count, Pointer.Void commands, Pointer.Void text) {
        // No commands are supported.
        throw new ComException(OLECMDERR_E_NOTSUPPORTED);
    }

    public void exec(Pointer.Void group, UInt32 command, UInt32 option, Pointer.Void in, Pointer.Void out) {
        throw new ComException(OLECMDERR_E_NOTSUPPORTED);
    }

    public void activateMe(IUnknownImpl view) {
        throw new ComException(E_NOTIMPL);
    }

    // ---- IAdviseSink ----

    public void onDataChange(Pointer.Void format, Pointer.Void medium) {
    }

    /**
     * The object's view changed: the container paints it again.
     */
    public void onViewChange(UInt32 aspect, Int32 index) {
        // Repaints the same way showObject does, and does nothing after close.
        showObject();
    }

    public void onRename(IUnknownImpl moniker) {
    }

    public void onSave() {
    }

    public void onClose() {
    }
}
