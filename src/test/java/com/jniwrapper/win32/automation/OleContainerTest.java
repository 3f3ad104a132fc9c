/*
 * Runs an OleContainer in a visible Frame and drives one object through its life: creation by
 * CLSID and by ProgID, in-place activation with focus and deactivation, the size modes, saving to
 * bytes and reloading, opening and saving files with handler notices, and destruction. The tests
 * then check that an object loaded from bytes goes with destroyObject, and that calls without an
 * object, with an unknown class, or with bad or null data fail with particular exceptions.
 * Counting focus manager listeners before and after checks that the container removes the watchers
 * it adds.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.ole.impl.IOleInPlaceObjectImpl;
import org.junit.Test;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An OleContainer in a Frame on the X display that DISPLAY names, holding objects of the
 * stand-in document server (ProgID "StandIn.Document", files "*.sdoc", extent 2 x 1 inches).
 */
public class OleContainerTest {
    /**
     * One object serves both handler roles; the container calls setContainer when the handler is
     * installed, and file notices are kept in order in events.
     */
    static class Handlers implements PrintHandler, FileOperationsHandler {
        OleContainer container;
        List events = new ArrayList();

        public void setContainer(OleContainer container) {
            this.container = container;
        }

        public boolean isInPrintPreview() {
            return false;
        }

        public void closePrintPreview() {
        }

        public void newDocumentCreated() {
            events.add("new");
        }

        public void documentOpened(File file) {
            events.add("opened " + file.getName());
        }

        public void documentSaved(File file) {
            events.add("saved " + file.getName());
        }
    }

    @Test
    public void containerInFrame() throws Exception {
        // Compared with the count at the end, so the container must remove every focus listener it
        // added.
        int focusWatchers = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners().length;
        Frame frame = new Frame("OleContainerTest");
        OleContainer container = new OleContainer();
        frame.add(container);
        frame.setSize(400, 300);
        frame.setVisible(true);
        // the frame's first focus reaches the container before there is an object: the focus
        // event checked below then comes from the activation alone
        for (long end = System.currentTimeMillis() + 5000; !container.isFocusOwner() && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        try {
            Handlers handlers = new Handlers();
            container.setPrintDocumentHandler(handlers);
            container.setFileOperationsHandler(handlers);
            assertSame(container, handlers.container);

            container.createObject(new CLSID("{5D2A7C18-3B4E-4F1A-9E62-0A1B2C3D4E5F}"));
            assertFalse(container.getOleObject().isNull());
            // Creating by ProgID replaces the first object; the document type must be the same
            // CLSID, so both calls name one class.
            container.createObject("StandIn.Document");
            assertEquals("{5D2A7C18-3B4E-4F1A-9E62-0A1B2C3D4E5F}", container.getCurrentDocumentType().toString());

            final List focus = new ArrayList();
            container.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    synchronized (focus) {
                        focus.add(e);
                        focus.notifyAll();
                    }
                }
            });
            // Verb -1 is OLE's show verb; activating the object must give the container a
            // focus-gained event.
            container.doVerb(-1);
            synchronized (focus) {
                // Waits at most five seconds in 100 ms slices; the listener's notifyAll ends the
                // wait early.
                for (long end = System.currentTimeMillis() + 5000; focus.isEmpty() && System.currentTimeMillis() < end;) {
                    focus.wait(100);
                }
            }
            assertEquals(FocusEvent.FOCUS_GAINED, ((FocusEvent) focus.get(0)).getID());
            // The in-place window exists while active and getWindow must throw once
            // inPlaceDeactivate has run.
            IOleInPlaceObjectImpl inPlace = new IOleInPlaceObjectImpl(container.getOleObject());
            assertFalse(inPlace.getWindow().isNull());
            container.inPlaceDeactivate();
            try {
                inPlace.getWindow();
                fail("no window once deactivated");
            } catch (RuntimeException expected) {
            }

            // Every mode reports the same 192 by 96 view size, that is 96 pixels for each inch of
            // the 2 x 1 inch extent, and AutoSize then widens the container to 192.
            OleContainer.SizeMode[] modes = {OleContainer.SizeMode.Clip, OleContainer.SizeMode.Center,
                OleContainer.SizeMode.Scale, OleContainer.SizeMode.Stretch, OleContainer.SizeMode.AutoSize};
            for (int i = 0; i < modes.length; i++) {
                container.setSizeMode(modes[i]);
                assertEquals(192, container.getOleObjectViewSize().getCx());
                assertEquals(96, container.getOleObjectViewSize().getCy());
            }
            assertEquals(192, container.getWidth());

            // Saving to bytes, destroying and loading must bring back an object with the same
            // height.
            byte[] saved = container.save();
            container.destroyObject();
            container.load(saved);
            assertFalse(container.getOleObject().isNull());
            assertEquals(96, container.getOleObjectViewSize().getCy());

            File file = File.createTempFile("document", ".sdoc");
            File copy = File.createTempFile("copy", ".sdoc");
            // Real content makes the length comparison mean something: the file is opened, saved
            // as copy, and the copy opened in turn.
            FileWriter writer = new FileWriter(file);
            writer.write("a document");
            writer.close();
            container.open(file);
            container.save(copy);
            container.open(copy);
            assertFalse(container.getOleObject().isNull());
            assertEquals(file.length(), copy.length());
            assertTrue(handlers.events.contains("opened " + copy.getName()));
            assertTrue(handlers.events.contains("saved " + copy.getName()));
            file.delete();
            copy.delete();
        } finally {
            // Destroyed before the frame goes so the object does not outlive its window.
            container.destroyObject();
            frame.dispose();
        }
        assertEquals(focusWatchers, KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners().length);
    }

    @Test
    public void loadedObjectGoesWithDestroy() throws Exception {
        Frame frame = new Frame("OleContainerTest");
        OleContainer source = new OleContainer();
        OleContainer fresh = new OleContainer();
        frame.add(source, BorderLayout.NORTH);
        frame.add(fresh, BorderLayout.SOUTH);
        frame.setSize(400, 300);
        frame.setVisible(true);
        try {
            source.createObject("StandIn.Document");
            // Bytes saved from one container load into another, and destroying the loaded object
            // must clear it to null.
            fresh.load(source.save());
            assertFalse(fresh.getOleObject().isNull());
            fresh.destroyObject();
            assertNull(fresh.getOleObject());
        } finally {
            source.destroyObject();
            frame.dispose();
        }
    }

    @Test
    public void refusesVerbWithoutObjectAndReportsFailures() throws Exception {
        Frame frame = new Frame("OleContainerTest");
        OleContainer container = new OleContainer();
        frame.add(container);
        frame.pack();
        frame.setVisible(true);
        try {
            // With no object yet, a verb is refused with IllegalStateException.
            container.doVerb(0);
            fail("no object yet");
        } catch (IllegalStateException expected) {
        }
        try {
            // An unregistered CLSID must surface as ComException carrying the COM error code.
            container.createObject(new CLSID("{11111111-2222-3333-4444-555555555555}"));
            fail("no such class");
        } catch (ComException expected) {
            assertEquals(0x80040154, expected.getHResult()); // REGDB_E_CLASSNOTREG
        }
        try {
            // Five arbitrary bytes are not a saved object and must raise IOException.
            container.load(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}));
            fail("not a saved object");
        } catch (IOException expected) {
        } finally {
            frame.dispose();
        }
        try {
            // The cast selects the byte-array overload; null is refused even after the frame has
            // been disposed.
            container.load((byte[]) null);
            fail("null bytes");
        } catch (IllegalArgumentException expected) {
        }
    }
}
