package com.jniwrapper.win32.automation;

import com.jniwrapper.Function;
import com.jniwrapper.UInt;
import com.jniwrapper.util.EnumItem;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleInPlaceObject;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.system.Kernel32;
import com.jniwrapper.win32.ui.User32;
import com.jniwrapper.win32.ui.WindowTools;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

/**
 * This component is a container for any OLE object that supports in-place activation.
 * <br>
 * <code>OleContainer</code> handles events and loads OLE objects into itself.
 */
public class OleContainer extends Canvas {
  private static final Logger logger = Logger.getInstance(OleContainer.class);

  private PrintHandler printDocumentHandler;
  private FileOperationsHandler fileOperationsHandler;
  private boolean initialized = false;
  private Wnd detachedWindow;
  private AutoActivateMode autoActivateMode = AutoActivateMode.DoubleClick;
  private Wnd containerWindow = new Wnd();
  private SizeMode sizeMode = SizeMode.Clip;
  private ProcessMessageListener messageListener = new OleContainerMessageListener();
  private OleContainerHelper helper = new OleContainerHelper(this);
  private boolean focused = false;
  private List focusListeners = new LinkedList();
  private PropertyChangeListener focusOwnerListener;

  /**
   * Creates an instance of <code>OleContainer</code> AWT component.
   */
  public OleContainer() {
    setupListeners();
  }

  /**
   * Sets how the OLE object is to be displayed when it is inserted into a container.
   *
   * @param sizeMode
   * @see #getSizeMode()
   * @see SizeMode#Clip
   * @see SizeMode#Stretch
   * @see SizeMode#Scale
   * @see SizeMode#Center
   * @see SizeMode#AutoSize
   */
  public void setSizeMode(SizeMode sizeMode) {
    // Setting the same mode again does nothing. A null argument is accepted and stored, and the
    // next comparison against this.sizeMode will then throw.
    if (!this.sizeMode.equals(sizeMode)) {
      this.sizeMode = sizeMode;
      resizeToViewSize();
      invalidate();
    }
  }

  /**
   * Returns how the OLE object is to be displayed when it is inserted into a container.
   *
   * @return The OLE object display mode.
   * @see #setSizeMode(SizeMode)
   */
  public SizeMode getSizeMode() {
    return sizeMode;
  }

  /**
   * Adds the specified focus listener to receive focus events from this OleContainer.
   *
   * @param l The focus listener.
   * @see #removeFocusListener(FocusListener)
   */
  public synchronized void addFocusListener(FocusListener l) {
    // Adding the same listener twice keeps one copy, so it gets each event only once.
    if (!focusListeners.contains(l)) {
      focusListeners.add(l);
    }
  }

  /**
   * Removes the specified focus listener so that it no longer receives focus events from this OleContainer.
   * <p/>
   * OleContainer supports in-place activations of any OLE document. The focus logic is a bit more complex than common
   * Swing focus handling. When the user clicks the OleContainer, inplace activation takes place and the focus is given
   * to the in-place active object. Thus OleContainer loses focus and in-place deactivation occurs soon when the
   * in-place active object loses the focus.
   * <br>
   * One may need to know about the current focus state of the OleContainer, because in-place activation is as same as
   * OleContainer is focused. OleContainer fire <code>FocusEvent#FOCUS_GAINED</code> when in-place activation takes
   * place and <code>FocusEvent#FOCUS_LOST</code> when in-place deactivation takes place.
   *
   * @param l The focus listener.
   * @see #addFocusListener(FocusListener)
   */
  public synchronized void removeFocusListener(FocusListener l) {
    focusListeners.remove(l);
  }

  /**
   * Listeners are called in the order they were added, on the thread that fired the event.
   */
  private synchronized void fireFocusEvent(boolean hasFocus) {
    FocusEvent e = new FocusEvent(this, hasFocus ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);

    for (Iterator it = focusListeners.iterator(); it.hasNext();) {
      FocusListener focusListener = (FocusListener)it.next();

      if (hasFocus) {
        focusListener.focusGained(e);
      } else {
        focusListener.focusLost(e);
      }
    }
  }

  private void resizeToViewSize() {
    final IOleObjectImpl oleObject = helper.oleObject;
    // Bounds follow the object's view size only in AutoSize mode and only with a live object. The
    // current location is kept.
    if (oleObject != null && !oleObject.isNull()
        && sizeMode.equals(SizeMode.AutoSize))
    {
      Point location = getLocation();
      Size viewSize = getOleObjectViewSize();
      setBounds(location.x, location.y, viewSize.getCx(), viewSize.getCy());
    }
  }

  /**
   * Sets the auto-activation mode for OLE document.
   *
   * @param autoActivateMode
   * @see #getAutoActivateMode()
   */
  public void setAutoActivateMode(AutoActivateMode autoActivateMode) {
    this.autoActivateMode = autoActivateMode;
  }

  /**
   * Returns the OLE document auto-activation mode.
   *
   * @return The OLE document auto-activation mode.
   * @see #setAutoActivateMode(AutoActivateMode)
   */
  public AutoActivateMode getAutoActivateMode() {
    return autoActivateMode;
  }

  private boolean isFocused() {
    return focused;
  }

  private void setFocused(boolean focused) {
    this.focused = focused;
  }

  /**
   * True if AWT focus is on this canvas or if the native focus window is the object window or one
   * of its descendants. Wnd.getFocus() only sees the focus of the calling thread's input queue, so
   * the object window's thread input is attached for the walk and always detached in finally.
   */
  private boolean hasFocusWithin() {
    if (hasFocus()) {
      return true;
    }

    Wnd objectWindow = getObjectWindow();

    if (objectWindow == null || objectWindow.isNull()) {
      return false;
    }

    final int objectThreadId = objectWindow.getThreadId();

    User32.attachThreadInput(objectThreadId, Kernel32.getCurrentThreadId());
    try {
      // walk up from the focused window until the object window or the top is reached
      Wnd focus = Wnd.getFocus();
      // The walk stops at handle 0, the top of the parent chain, or at the object window. The
      // result is true only in the second case.
      while (focus.getValue() != 0 && focus.getValue() != objectWindow.getValue()) {
        focus = focus.getParent();
      }
      return focus.getValue() == objectWindow.getValue();
    } finally {
      User32.detachThreadInput(objectThreadId, Kernel32.getCurrentThreadId());
    }
  }

  private void setupListeners() {
    setFocusable(true);

    focusOwnerListener = new PropertyChangeListener() {
      private static final String PROPERTY_FOCUS_OWNER = "focusOwner";
      private static final String PROPERTY_PERMANENT_FOCUS_OWNER = "permanentFocusOwner";

      // Focus changes are tracked from the global focus manager rather than this component's own
      // focus events, because focus moves into the native object window, which AWT does not see.
      // Events fire only on a change: gained once on entry, lost once on exit.
      public void propertyChange(PropertyChangeEvent evt) {
        // With no object created, focus changes are ignored and the focused flag stays as it was.
        if (getOleObject() == null || getOleObject().isNull()) {
          return;
        }
        String propertyName = evt.getPropertyName();
        if (propertyName.equals(PROPERTY_FOCUS_OWNER)
            || propertyName.equals(PROPERTY_PERMANENT_FOCUS_OWNER))
        {
          boolean hasFocusWithin = hasFocusWithin();
          if (!isFocused() && hasFocusWithin) {
            fireFocusEvent(true);
            // After the gained event, keyboard focus is pushed into the object window.
            postSetFocus();
          } else if (isFocused() && !hasFocusWithin) {
            fireFocusEvent(false);
          }
          setFocused(hasFocusWithin);
        }
      }
    };

    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        scheduleClientUpdate();
      }
    });

    addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        // The message and focus listeners are registered while the component is showing and
        // removed when it stops, so a hidden or discarded container is not called.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
          registerMessageListener(isShowing());
        }
      }
    });

    addMouseListener(new MouseAdapter() {
      boolean isDoubleClick(MouseEvent e) {
        return e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2;
      }

      public void mouseClicked(MouseEvent e) {
        // Only a left-button double click activates, and only in DoubleClick mode. Verb 0 is
        // passed to doVerb.
        if (isDoubleClick(e) && autoActivateMode.equals(AutoActivateMode.DoubleClick)) {
          doVerb(0);
        }
      }
    });

  }

  private void registerMessageListener(boolean showing) {
    if (showing) {
      OleMessageLoop.addMessageListener(messageListener);
      FocusManager.getCurrentManager().addPropertyChangeListener(focusOwnerListener);
    } else {
      OleMessageLoop.removeMessageListener(messageListener);
      FocusManager.getCurrentManager().removePropertyChangeListener(focusOwnerListener);
    }
  }

  /**
   * Returns the current OLE document type.
   *
   * @return The OLE document type.
   */
  public CLSID getCurrentDocumentType() {
    return helper.classId;
  }

  /**
   * Opens an OLE document from a specified file.
   *
   * @param file The file to be loaded.
   */
  public void open(File file) {
    // Order: create, notify the file handler, then activate with verb -1. A create failure stops
    // here.
    createObject(file);
    notifyDocumentOpened(file);
    activate();
  }

  private Object callHelperNoArgs(String methodName) {
    return callHelper(methodName, null);
  }

  /**
   * Every helper call is run through the OLE message loop. Interruption is logged, and null is
   * returned. What the helper throws reaches the caller, a checked exception (the IOException of
   * load and save) wrapped in an UndeclaredThrowableException.
   */
  private Object callHelper(String methodName, Object[] objects) {
    try {
      return OleMessageLoop.invokeMethod(helper, methodName, objects);
    } catch (InterruptedException e) {
      logger.error("Failed to invoke method: " + methodName, e);
    } catch (InvocationTargetException e) {
      Throwable target = e.getTargetException();
      if (target instanceof RuntimeException) {
        throw (RuntimeException) target;
      }
      if (target instanceof Error) {
        throw (Error) target;
      }
      throw new UndeclaredThrowableException(target);
    }

    return null;
  }

  /**
   * Saves the current document into the specified file.
   *
   * @param file The file to save current document in.
   */
  public void save(File file) {
    // The target path is passed through the helper field before saveCurrentDocument runs.
    // A failed save is not notified.
    helper.filePath = file.getAbsolutePath();
    callHelperNoArgs("saveCurrentDocument");
    notifyDocumentSaved(file);
  }

  private void notifyDocumentOpened(File file) {
    if (fileOperationsHandler != null) {
      fileOperationsHandler.documentOpened(file);
    }
  }

  private void notifyDocumentSaved(File file) {
    if (fileOperationsHandler != null) {
      fileOperationsHandler.documentSaved(file);
    }
  }

  /**
   * Switches an inactive object to the active state.
   */
  protected void activate() {
    doVerb(-1);
  }

  public void addNotify() {
    super.addNotify();

    // Wnd(this) is built on the event dispatch thread; any other thread defers it with
    // invokeLater.
    if (SwingUtilities.isEventDispatchThread()) {
      containerWindow = new Wnd(this);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          containerWindow = new Wnd(OleContainer.this);
        }
      });
    }

    // Only a second or later addNotify() reparents; the first call just sets initialized. When
    // this runs off the event thread, containerWindow may still hold the old value here, because
    // the invokeLater above has not run yet.
    if (initialized) {
      // re-attach the window detached in removeNotify()
      Function setParent = User32.getInstance().getFunction("SetParent");
      setParent.invoke(null, detachedWindow, containerWindow);
    } else {
      initialized = true;
    }
  }

  public void paint(Graphics g) {
    super.paint(g);

    // Drawing through the helper happens only while the object is active. Otherwise only the
    // canvas background is painted.
    if (helper.isObjectActive()) {
      callHelperNoArgs("oleDraw");
    }
  }

  private Wnd getObjectWindow() {
    return (Wnd)callHelperNoArgs("getObjectWindow");
  }

  /**
   * Runs on the OLE message loop thread and waits for it. WM_SETFOCUS is posted to the object
   * window; thread input is attached only when that window belongs to another thread. Interruption
   * or failure is logged, not rethrown.
   */
  void postSetFocus() {
    Runnable task = new Runnable() {
      public void run() {
        Wnd objectWindow = getObjectWindow();
        if (objectWindow != null && !objectWindow.isNull()) {
          int objectWindowThreadId = objectWindow.getThreadId();
          int currentThreadId = Kernel32.getCurrentThreadId();
          // Attaching a thread to itself is skipped, so detach in finally is also done only when
          // attach was.
          boolean threadInputIsAttached = objectWindowThreadId == currentThreadId;
          if (!threadInputIsAttached) {
            User32.attachThreadInput(objectWindowThreadId, currentThreadId);
          }
          try {
            // 7 is WM_SETFOCUS
            objectWindow.postMessage(7, 0, 0);
          } finally {
            if (!threadInputIsAttached) {
              User32.detachThreadInput(objectWindowThreadId, Kernel32.getCurrentThreadId());
            }
          }
        }
      }
    };

    try {
      OleMessageLoop.invokeAndWait(task);
    } catch (InterruptedException e) {
      logger.error("", e);
    } catch (InvocationTargetException e) {
      logger.error("", e);
    }
  }

  /**
   * Before the peer is released, the first child window (GetWindow with 5) is reparented under the
   * message-only parent (-3), so the OLE object's window survives removal. addNotify() puts it
   * back once initialized is true. The lookup must run before super.removeNotify(), while this
   * component still has a native handle.
   */
  public void removeNotify() {
    // Detach the child window (GW_CHILD = 5) from this component's native window and park it
    // under the message-only window (HWND_MESSAGE = -3), so it can be re-attached in addNotify().
    Wnd window = new Wnd(WindowTools.getWindowHandle(this));
    detachedWindow = new Wnd();
    Function getWindow = User32.getInstance().getFunction("GetWindow");
    getWindow.invoke(detachedWindow, window, new UInt(5L));
    Function setParent = User32.getInstance().getFunction("SetParent");
    setParent.invoke(null, detachedWindow, new Wnd(-3L));

    super.removeNotify();
  }

  private void scheduleClientUpdate() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        callHelperNoArgs("updateClientSide");
      }
    });
  }

  private void createClientSite() {
    callHelperNoArgs("createClientSiteInstance");
  }

  /**
   * Creates a new OleObject of a specific type and load it into this component.
   *
   * @param classId ID of the type of OLE object to be loaded.
   * @throws ComException
   */
  public synchronized void createObject(CLSID classId) throws ComException {
    // Any existing object is destroyed and a fresh client site is created before create, so only
    // one object is held at a time. The same order is used by every createObject and insertObject
    // overload.
    destroyObject();

    createClientSite();
    callHelper("create", new Object[]{classId});
  }

  /**
   * Creates a new OleObject of  a specific type and load it into this component.
   *
   * @param programID PrgID of the type of OLE object to be loaded.
   * @throws ComException
   */
  public synchronized void createObject(String programID) throws ComException {
    destroyObject();

    createClientSite();
    callHelper("create", new Object[]{programID});
  }

  /**
   * Creates a new OleObject  and load it into this component.
   *
   * @param filePath the file, the type of OLE object
   *                 is deduced from this file
   * @throws ComException
   */
  public synchronized void createObject(File filePath) throws ComException {
    destroyObject();

    createClientSite();
    callHelper("create", new Object[]{filePath});
  }

  /**
   * Inserts an existing IOleObject  and load it into this component.
   *
   * @param oleObject The object to be inserted.
   */
  public void insertObject(IOleObject oleObject) {
    // This is checked before destroyObject(), so a null or empty argument leaves the current
    // object in place.
    checkObjectNotNull(oleObject);
    destroyObject();
    createClientSite();
    callHelper("insert", new Object[]{oleObject});
  }

  private void checkObjectNotNull(IOleObject oleObject) {
    if (oleObject == null || oleObject.isNull()) {
      throw new IllegalArgumentException("OleObject is null");
    }
  }

  /**
   * Destroy current object and all corresponding resources.
   */
  public synchronized void destroyObject() {
    callHelperNoArgs("destroy");
    invalidate();
  }

  /**
   * Returns the current OLE object.
   *
   * @return The OleObject.
   */
  public IOleObjectImpl getOleObject() {
    return helper.oleObject;
  }

  /**
   * Returns the IOleClientSite object.
   *
   * @return The IOleClientSite object.
   */
  public IOleClientSite getOleClientSite() {
    return helper.clientSite;
  }

  /**
   * Executes the specified verb.
   *
   * @param verbNumber The verb to be executed.
   */
  public synchronized void doVerb(int verbNumber) {
    // Before the first addNotify() this is silently a no-op. After it, a missing object throws
    // IllegalStateException.
    if (initialized) {
      final IOleObjectImpl oleObject = helper.oleObject;
      if (oleObject == null || oleObject.isNull()) {
        throw new IllegalStateException("OleObject is not created.");
      }
      callHelper("doVerb", new Object[]{new Integer(verbNumber)});
      validate();
      // The client-side update is deferred to the event thread so it runs after validate() has
      // laid out the new bounds.
      scheduleClientUpdate();
    }
  }

  /**
   * Deactivates an active in-place object and discards the object's undo state.
   */
  public synchronized void uiDeactivate() {
    callHelperNoArgs("uiDeactivate");
  }

  /**
   * Switches an inactive object to the active state.
   */
  public synchronized void uiActivate() {
    doVerb(-4);
  }

  /**
   * The native handle is narrowed to int, so any high bits are dropped.
   */
  int getContainerHandle() {
    return (int)containerWindow.getValue();
  }

  boolean isInPrintPreview() {
    final IOleObjectImpl oleObject = helper.oleObject;
    return oleObject != null && !oleObject.isNull() && printDocumentHandler != null
        && printDocumentHandler.isInPrintPreview();
  }

  boolean hasInPlaceObject() {
    return helper.handler != null && helper.handler.getInPlaceObject() != null
        && !helper.handler.getInPlaceObject().isNull();
  }

  /**
   * Notifies an in-place active object that it has been deactivated.
   * The call is performed in the OLE message loop thread.
   */
  public void inPlaceDeactivate() {
    // The in-place object is deactivated on the OLE message loop thread, and this thread waits for
    // it. When there is no handler or in-place object, nothing happens.
    Runnable task = new Runnable() {
      public void run() {
        InPlaceObjectHandler h = helper.handler;
        if (h != null) {
          IOleInPlaceObject inPlaceObject = h.getInPlaceObject();
          if (inPlaceObject != null && !inPlaceObject.isNull()) {
            inPlaceObject.inPlaceDeactivate();
          }
        }
      }
    };
    try {
      OleMessageLoop.invokeAndWait(task);
    } catch (InterruptedException e) {
      logger.error("", e);
    } catch (InvocationTargetException e) {
      logger.error("", e);
    }
  }

  public Rectangle getContainerBounds() {
    Rectangle containerBounds = getBounds();
    // A zero width or height falls back to 300x200. The location is always reset to 0,0, so the
    // result is in local coordinates.
    if (containerBounds.getHeight() == 0d || containerBounds.getWidth() == 0d) {
      containerBounds = new Rectangle(300, 200);
    }
    containerBounds.setLocation(0, 0);
    return containerBounds;
  }

  Rectangle getScreenBounds() {
    Point p = getLocation();
    Dimension size = getSize();
    return new Rectangle(p.x, p.y, size.width, size.height);
  }

  Rectangle getLocalBounds() {
    Dimension size = getSize();
    return new Rectangle(0, 0, size.width, size.height);
  }

  /**
   * Returns the actual dimensions of the current OLE object.
   *
   * @return The OLE object's view size.
   */
  public Size getOleObjectViewSize() {
    return (Size)callHelperNoArgs("getOleObjectViewSize");
  }

  /**
   * Loads an OLE object from specified stream.
   *
   * @param stream The stream from which object is to be loaded.
   * @throws IOException If an I/O error occurs during object loading.
   */
  public void load(InputStream stream) throws IOException {
    try {
      callHelper("load", new Object[]{stream});
    } catch (UndeclaredThrowableException e) {
      throw (IOException) e.getUndeclaredThrowable();
    }
  }

  /**
   * Loads an OLE object from specified byte array.
   *
   * @param buffer byte array from which object is to be loaded.
   */
  public void load(byte[] buffer) {
    // A null array is rejected. An IOException during load is logged instead of thrown.
    if (buffer == null) {
      throw new IllegalArgumentException("The input byte array is null.");
    }
    ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
    try {
      load(stream);
    } catch (IOException e) {
      logger.error("", e);
    }
  }

  /**
   * Saves the current document into the specified stream.
   *
   * @param stream The stream to save object in.
   * @throws IOException If I/O error occurs during object saving.
   */
  public void save(OutputStream stream) throws IOException {
    try {
      callHelper("save", new Object[]{stream});
    } catch (UndeclaredThrowableException e) {
      throw (IOException) e.getUndeclaredThrowable();
    }
  }

  /**
   * Saves the objects into the byte array.
   *
   * @return Byte array which represents this object.
   */
  public byte[] save() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      save(stream);
    } catch (IOException e) {
      logger.error("", e);
    }
    return stream.toByteArray();
  }

  /**
   * Returns the print document handler.
   *
   * @return the print document hander which is invoked
   *         when execute Print command is performed inside the OLE object.
   * @see #setPrintDocumentHandler(PrintHandler)
   */
  public PrintHandler getPrintDocumentHandler() {
    return printDocumentHandler;
  }

  /**
   * Sets the print document handler, which is invoked when execute Print command is
   * performed inside the OLE object.
   *
   * @param printDocumentHandler print document handler implementation
   * @see #getPrintDocumentHandler()
   */
  public void setPrintDocumentHandler(PrintHandler printDocumentHandler) {
    // The previous handler is detached before the new one is attached. Passing null throws
    // NullPointerException after the old handler has already been detached.
    if (this.printDocumentHandler != null) {
      this.printDocumentHandler.setContainer(null);
    }
    this.printDocumentHandler = printDocumentHandler;
    this.printDocumentHandler.setContainer(this);
  }

  /**
   * Returns the file operations handler.
   *
   * @return the file operations handler.
   * @see #setFileOperationsHandler(FileOperationsHandler)
   */
  public FileOperationsHandler getFileOperationsHandler() {
    return fileOperationsHandler;
  }

  /**
   * Sets the file operations handler. It handles the file operations
   * executed on the OLE document inplace activated in this OleContainer.
   *
   * @param fileOperationsHandler file operations handler implementation.
   * @see #getFileOperationsHandler()
   */
  public void setFileOperationsHandler(FileOperationsHandler fileOperationsHandler) {
    // The detach-then-attach order is the same as for the print handler, and so is the null
    // behaviour.
    if (this.fileOperationsHandler != null) {
      this.fileOperationsHandler.setContainer(null);
    }
    this.fileOperationsHandler = fileOperationsHandler;
    this.fileOperationsHandler.setContainer(this);
  }

  public static class AutoActivateMode extends EnumItem {
    /** Manual auto-activation mode */
    public static AutoActivateMode Manual = new AutoActivateMode(0);
    /** Get-focus auto-activation mode */
    public static AutoActivateMode GetFocus = new AutoActivateMode(1);
    /** Double-click auto-activation mode */
    public static AutoActivateMode DoubleClick = new AutoActivateMode(2);

    private AutoActivateMode(int value) {
      super(value);
    }
  }

  public static class SizeMode extends EnumItem {
    /** Clip size mode */
    public static SizeMode Clip = new SizeMode(0);
    /** Center size mode */
    public static SizeMode Center = new SizeMode(1);
    /** Scale size mode */
    public static SizeMode Scale = new SizeMode(2);
    /** Stretch size mode */
    public static SizeMode Stretch = new SizeMode(3);
    /** Auto-Size size mode */
    public static SizeMode AutoSize = new SizeMode(4);

    private SizeMode(int value) {
      super(value);
    }
  }

  private class OleContainerMessageListener implements ProcessMessageListener {

    /**
     * Keyboard messages are handed to the in-place active object's translateAccelerator. Every
     * message returns false, including translated ones and those seen with no handler, so
     * processing always continues. COM failures are logged.
     */
    public boolean onMessage(Msg msg) {
      InPlaceObjectHandler h = helper.handler;
      if (h == null) {
        return false;
      }
      final int msgValue = (int)msg.getMessage().getValue();
      // keyboard messages: WM_KEYDOWN (256) .. WM_KEYLAST (264)
      if (msgValue >= 256 && msgValue <= 264) {
        IOleInPlaceActiveObjectImpl activeObject = h.getInPlaceActiveObject();
        if (activeObject != null && !activeObject.isNull()) {
          try {
            activeObject.translateAccelerator(msg);
          } catch (ComException e) {
            logger.error("", e);
          }
        }
      }

      return false;
    }

  }

}
