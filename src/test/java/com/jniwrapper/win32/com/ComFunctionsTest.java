/*
 * Exercises the COM runtime wrappers in ComFunctions: GUIDs, task memory, a class factory built
 * from Java callbacks and registered under a new CLSID, and server info that carries an auth
 * identity. It also checks how HRESULTs are handled: success codes such as S_FALSE pass, failures
 * throw ComException, and a null interface is refused before any call. Each test runs between a
 * coInitialize in setUp and a coUninitialize in tearDown.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.impl.IClassFactoryImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.RegCls;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

/**
 * The COM runtime through ComFunctions (job W1), and the HRESULT and vtable-call rules.
 */
public class ComFunctionsTest extends TestCase {
    /**
     * Every lookup and registration here uses an in-process server context.
     */
    private static final ClsCtx INPROC = new ClsCtx(ClsCtx.INPROC_SERVER);

    protected void setUp() {
        ComFunctions.coInitialize();
    }

    protected void tearDown() {
        ComFunctions.coUninitialize();
    }

    /**
     * Passes only when the call throws a ComException whose HRESULT, as hex text, equals the given
     * string.
     */
    private static void assertFails(String hResultHex, Runnable call) {
        try {
            call.run();
            fail();
        } catch (ComException e) {
            assertEquals(hResultHex, e.getHResultHex());
        }
    }

    public void testGuidsTaskMemoryAndUnregisteredClass() {
        GUID a = ComFunctions.coCreateGuid();
        assertFalse(a.equals(ComFunctions.coCreateGuid()));
        // The top four bits of Data3 hold the GUID version, and CoCreateGuid makes random version
        // 4 GUIDs.
        assertEquals(4, a.getData3() >> 12);
        // The string form must parse back to an equal GUID.
        assertEquals(a, new GUID(a.toString()));
        Pointer.Void memory = ComFunctions.coTaskMemAlloc(new ULongInt(16));
        memory = ComFunctions.coTaskMemRealloc(memory, new ULongInt(4096));
        assertFalse(memory.isNull());
        ComFunctions.coTaskMemFree(memory);
        final CLSID nobody = new CLSID(ComFunctions.coCreateGuid());
        // 0x80040154 is REGDB_E_CLASSNOTREG, because a freshly made GUID names no registered
        // class.
        assertFails("0x80040154", new Runnable() {
            public void run() {
                ComFunctions.coCreateInstance(nobody, null, INPROC);
            }
        });
    }

    /** A class factory whose vtable is made of callbacks; it creates itself. */
    private static class TestFactory {
        /**
         * Receives the address of the native object; QueryInterface and CreateInstance both hand
         * out this same address.
         */
        final Pointer.Void self = new Pointer.Void();
        /**
         * Starts at 1 for the test's own reference; QueryInterface, AddRef and CreateInstance
         * raise it, and Release lowers it.
         */
        int refs = 1;
        int creations;
        final Pointer object;

        TestFactory() {
            final HResult qiResult = new HResult(), createResult = new HResult();
            final UInt32 addRefResult = new UInt32(), releaseResult = new UInt32();
            final Pointer.Void qiOut = new Pointer.Void(), createOut = new Pointer.Void();
            // The slots follow the IClassFactory vtable order: QueryInterface, AddRef, Release,
            // then CreateInstance.
            Structure vtbl = new Structure(new Parameter[]{
                new Callback(new Parameter[]{new Pointer.Void(), new Pointer.Void(), new Pointer.OutOnly(qiOut)}, qiResult) {
                    public void callback() {
                        // The IID asked for is ignored; the object itself is returned with its
                        // count raised.
                        qiOut.setValue(self.getValue());
                        refs++;
                    }
                },
                new Callback(new Parameter[]{new Pointer.Void()}, addRefResult) {
                    public void callback() {
                        addRefResult.setValue(++refs);
                    }
                },
                new Callback(new Parameter[]{new Pointer.Void()}, releaseResult) {
                    public void callback() {
                        releaseResult.setValue(--refs);
                    }
                },
                new Callback(new Parameter[]{new Pointer.Void(), new Pointer.Void(), new Pointer.Void(),
                                             new Pointer.OutOnly(createOut)}, createResult) {
                    public void callback() {
                        createOut.setValue(self.getValue());
                        refs++;
                        creations++;
                    }
                }});
            // The object is a structure whose only member points to the vtable, the layout COM
            // expects; self is set to its address.
            object = new Pointer(new Structure(new Parameter[]{new Pointer(vtbl)}));
            object.asVoidPointer(self);
        }
    }

    public void testRegisteredClassFactory() {
        TestFactory test = new TestFactory();
        IUnknownImpl unknown = new IUnknownImpl();
        unknown.fromVoidPointer(test.self);
        // With auto-delete off, the wrapper does not release the object by itself, so refs counts
        // only what COM does.
        unknown.setAutoDelete(false);
        final CLSID clsid = new CLSID(ComFunctions.coCreateGuid());
        UInt32 cookie = ComFunctions.coRegisterClassObject(clsid, unknown, INPROC, new RegCls(RegCls.MULTIPLEUSE));
        // Registration took one reference of its own: 1 + 1 = 2.
        assertEquals(2, test.refs);

        IClassFactoryImpl factory = new IClassFactoryImpl();
        factory.setAutoDelete(false);
        ComFunctions.coGetClassObject(clsid, INPROC, new Pointer.Void(), factory);
        assertEquals(test.self.getValue(), factory.getValue());
        IUnknownImpl created = (IUnknownImpl) ComFunctions.coCreateInstance(clsid, null, INPROC);
        created.setAutoDelete(false);
        assertEquals(test.self.getValue(), created.getValue());
        assertEquals(1, test.creations);
        // Before these releases refs is 4: 2 after registration, plus one for the factory fetched
        // and one for the object created; each release returns the new count.
        assertEquals(3, factory.release().getValue());
        assertEquals(2, created.release().getValue());

        // Revoking gives back the registration's reference, leaving the test's own 1, and later
        // lookups fail as not registered.
        ComFunctions.coRevokeClassObject(cookie);
        assertEquals(1, test.refs);
        assertFails("0x80040154", new Runnable() {
            public void run() {
                ComFunctions.coGetClassObject(clsid, INPROC, new Pointer.Void(), new IClassFactoryImpl());
            }
        });
    }

    public void testServerInfoCarriesAuthIdentity() throws InterruptedException {
        CoAuthIdentity identity = new CoAuthIdentity();
        identity.setFlags(2);  // SEC_WINNT_AUTH_IDENTITY_UNICODE
        CoAuthInfo authInfo = new CoAuthInfo();
        authInfo.setpAuthIdentityData(new Pointer(identity));
        CoServerInfo server = new CoServerInfo("host");
        server.setAuthInfo(authInfo);
        System.gc();  // the native copy of the auth info lives as long as the server info
        Thread.sleep(100);
        // The flag 2 is read back through the server info's own auth info and identity pointer.
        assertEquals(2, server.getAuthInfo().getpAuthIdentityData().getFlags());
    }

    public void testSuccessCodesPassAndFailuresThrow() {
        ComFunctions.coInitialize(); // S_FALSE: already initialised
        ComFunctions.coUninitialize();
        // 0x80010106 is RPC_E_CHANGED_MODE: setUp already put this thread in a single-threaded
        // apartment, so asking for multithreaded fails.
        assertFails("0x80010106", new Runnable() {
            public void run() {
                ComFunctions.coInitializeEx(new CoInit(CoInit.MULTITHREADED));
            }
        });
    }

    public void testNullInterfaceIsNotCalled() {
        // 0x80004003 is E_POINTER, raised by a wrapper that holds no interface pointer.
        assertFails("0x80004003", new Runnable() {
            public void run() {
                new IUnknownImpl().addRef();
            }
        });
    }

    public void testClassOfCompoundFile() throws Exception {
        CLSID clsid = new CLSID(ComFunctions.coCreateGuid());
        byte[] file = new byte[1024];
        // These eight bytes are the compound file signature at the start of the header.
        System.arraycopy(new byte[]{(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A,
            (byte) 0xE1}, 0, file, 0, 8);
        file[0x1E] = 9; // 512-byte sectors; directory in sector 0, right after the header
        // The root directory entry begins sector 0 at file offset 512, and its class id lies 0x50
        // bytes into the entry.
        clsid.write(file, 512 + 0x50);
        final File path = File.createTempFile("class", ".doc");
        path.deleteOnExit();
        FileOutputStream out = new FileOutputStream(path);
        out.write(file);
        out.close();
        assertEquals(clsid, ComFunctions.getClassFromFile(path.getPath()));
        path.delete();
        // 0x800401EA is MK_E_CANTOPENFILE, now that the file is deleted.
        assertFails("0x800401EA", new Runnable() {
            public void run() {
                ComFunctions.getClassFromFile(path.getPath());
            }
        });
    }
}
