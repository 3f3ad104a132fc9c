/*
 * Registers a Java class as a COM class under a new CLSID and drives it only through IDispatch, by
 * DISPID and invoke flags. Covers argument order, the default member as a property, errors
 * returned as HRESULTs, string results and reference counts. Also checks that the server object
 * leaves the factory's instances and is collected after its last release. The factory is
 * registered once, in the first setUp, and all tests share it.
 */
package com.jniwrapper.win32.com.server;

import java.lang.ref.WeakReference;

import junit.framework.TestCase;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;
import com.jniwrapper.win32.com.types.RegCls;

/**
 * A COM class written in Java, created and called by name through COM (job W2).
 */
public class DispatchServerTest extends TestCase {
    /**
     * The members a client reaches by name through IDispatch; getIDsOfNames looks up these method
     * names.
     */
    public interface ICalc extends IDispatch {
        Int32 add(Int32 a, Int32 b);

        Int32 sub(Int32 a, Int32 b);

        void fail() throws ComException;

        String greet(BStr name);
    }

    public static class Calc extends IDispatchServer implements ICalc {
        /**
         * Weak reference to the newest server object, so the test can see whether it is collected
         * after its last release.
         */
        static WeakReference last;

        public Calc(CoClassMetaInfo metaInfo) {
            super(metaInfo);
            last = new WeakReference(this);
        }

        public Int32 add(Int32 a, Int32 b) {
            return new Int32(a.getValue() + b.getValue());
        }

        public Int32 sub(Int32 a, Int32 b) {
            return new Int32(a.getValue() - b.getValue());
        }

        public void fail() throws ComException {
            // Thrown as a ComException so that 0x80040005 reaches the client as the HRESULT of
            // Invoke.
            throw new ComException(0x80040005);
        }

        public String greet(BStr name) {
            return "Hello, " + name.getValue();
        }

        // claims type information, so that the count travels back through the out parameter
        public UInt getTypeInfoCount() {
            return new UInt(1);
        }
    }

    /**
     * Set on the first setUp and kept for the whole run, so the class is registered only once.
     */
    private static IClassFactoryServer factory;
    private static CLSID clsid;

    protected void setUp() {
        if (factory == null) {
            ComFunctions.coInitialize();
            factory = new IClassFactoryServer(Calc.class);
            // IDispatch is the only interface registered, and it is also the default one the
            // factory hands out.
            factory.registerInterface(IDispatch.class, new IDispatchVTBL(factory));
            factory.setDefaultInterface(IDispatch.class);
            clsid = new CLSID(ComFunctions.coCreateGuid());
            ComFunctions.coRegisterClassObject(clsid, factory.createIClassFactory(),
                new ClsCtx(ClsCtx.INPROC_SERVER), new RegCls(RegCls.MULTIPLEUSE));
        }
    }

    /**
     * Each call makes a fresh server object through COM by its CLSID; the interface pointer lands
     * in the wrapper passed in.
     */
    private static IDispatchImpl create() {
        IDispatchImpl calc = new IDispatchImpl();
        ComFunctions.coCreateInstance(clsid, null, new ClsCtx(ClsCtx.INPROC_SERVER), calc);
        return calc;
    }

    /**
     * Looks up one name into a one-element DISPID array; an unknown name makes getIDsOfNames
     * throw.
     */
    private static DispID dispId(IDispatchImpl calc, String name) {
        ComplexArray ids = new ComplexArray(new DispID(), 1);
        calc.getIDsOfNames(new IID(), new ComplexArray(new Parameter[]{new BStr(name)}), new UInt(1),
            new LocaleID(), ids);
        return (DispID) ids.getElement(0);
    }

    /**
     * Calls a member; the arguments are given in rgvarg order, the last one first.
     */
    private static Variant invoke(IDispatchImpl calc, DispID member, int flags, Parameter[] args) {
        Variant result = new Variant();
        calc.invoke(member, new IID(), new LocaleID(), new UInt16(flags), new DispParams(args, null), result,
            null, null);
        return result;
    }

    /**
     * Returns the HRESULT the call fails with, or 0 when it succeeds.
     */
    private static int hresult(Runnable call) {
        try {
            call.run();
        } catch (ComException e) {
            return e.getHResult();
        }
        return 0;
    }

    public void testJavaClassCalledByName() throws Exception {
        IDispatchImpl calc = create();
        // Flag 1 is DISPATCH_METHOD; the arguments are reversed, so add receives 2 and 3 and
        // returns 5.
        Variant sum = invoke(calc, dispId(calc, "add"), 1, new Parameter[]{new Variant(3), new Variant(2)});
        assertEquals(5, ((Int32) sum.getValue()).getValue());

        // DispID 0, the default member, is written with flag 4, DISPATCH_PROPERTYPUT.
        invoke(calc, new DispID(0), 4, new Parameter[]{new Variant(7)});
        // method plus property get, as many clients ask for a property
        assertEquals(7, ((Int32) invoke(calc, new DispID(0), 3, null).getValue()).getValue());

        Object server = Calc.last.get();
        assertTrue(factory.getInstances().contains(server));
        // Releasing the only reference gives 0 and must remove the server from the factory's
        // instances; setNull keeps the wrapper from releasing a second time.
        assertEquals(0, calc.release().getValue());
        calc.setNull();
        assertFalse(factory.getInstances().contains(server));
        server = null;
        // Collection is retried up to 100 times, 10 ms apart, until the weak reference clears.
        for (int i = 0; i < 100 && Calc.last.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(Calc.last.get());
    }

    public void testArgumentsInDeclarationOrder() {
        IDispatchImpl calc = create();
        // Given in rgvarg order as 3 then 10, the call is sub(10, 3), which gives 7.
        Variant difference = invoke(calc, dispId(calc, "sub"), 1, new Parameter[]{new Variant(3), new Variant(10)});
        assertEquals(7, ((Int32) difference.getValue()).getValue());
    }

    public void testErrorsReachTheCaller() {
        final IDispatchImpl calc = create();
        // 0x80020006 is DISP_E_UNKNOWNNAME, because ICalc has no member mul.
        assertEquals(0x80020006, hresult(new Runnable() {
            public void run() {
                dispId(calc, "mul");
            }
        }));
        assertEquals(0x80040005, hresult(new Runnable() {
            public void run() {
                invoke(calc, dispId(calc, "fail"), 1, null);
            }
        }));
        final IUnknownImpl factoryOfCalc = new IUnknownImpl();
        // 0x80004002 is E_NOINTERFACE: the server object does not offer IClassFactory, and the
        // output wrapper is left null.
        assertEquals(0x80004002, hresult(new Runnable() {
            public void run() {
                calc.queryInterface(new IID(IClassFactory.INTERFACE_IDENTIFIER), factoryOfCalc);
            }
        }));
        assertTrue(factoryOfCalc.isNull());
    }

    public void testStringResultsKeptByTheCaller() throws InterruptedException {
        IDispatchImpl calc = create();
        DispID greet = dispId(calc, "greet");
        Variant first = invoke(calc, greet, 1, new Parameter[]{new Variant("Ann")});
        Variant second = invoke(calc, greet, 1, new Parameter[]{new Variant("Bob")});
        // Collection between the calls and the reads checks that each returned string stays
        // readable in the caller's Variant.
        System.gc();
        Thread.sleep(100);
        assertEquals("Hello, Ann", first.getBstrVal().getValue());
        assertEquals("Hello, Bob", second.getBstrVal().getValue());

        Variant tea = new Variant("darjeeling first flush");
        invoke(calc, new DispID(0), 4, new Parameter[]{tea});
        Variant.variantClear(new Pointer(tea));  // the caller frees its argument
        // Flag 2 is DISPATCH_PROPERTYGET; the default member still returns the text after the
        // caller cleared its argument, so the server kept its own copy.
        assertEquals("darjeeling first flush", invoke(calc, new DispID(0), 2, null).getBstrVal().getValue());
    }

    public void testVariantsHoldTheirOwnReferences() throws InterruptedException {
        IDispatchImpl calc = create();
        // Each Variant takes its own reference and gives it up when collected; afterwards addRef
        // and release giving 1 shows only calc's reference remains.
        new Variant(calc);
        new Variant(new IUnknownImpl((IUnknown) calc));
        System.gc();
        Thread.sleep(100);
        calc.addRef();
        assertEquals(1, calc.release().getValue());
    }

    public void testOutParameters() {
        IDispatchImpl calc = create();
        // The 1 comes from Calc's override, passed back through the out parameter of
        // GetTypeInfoCount.
        assertEquals(1, calc.getTypeInfoCount().getValue());

        IUnknownImpl first = new IUnknownImpl();
        IUnknownImpl second = new IUnknownImpl();
        calc.queryInterface(new IID(IUnknown.INTERFACE_IDENTIFIER), first);
        // Asking two wrappers of the same object for IUnknown must give the same pointer, by COM's
        // identity rule, and that pointer differs from the IDispatch pointer calc holds.
        new IDispatchImpl(calc).queryInterface(new IID(IUnknown.INTERFACE_IDENTIFIER), second);
        assertEquals(first.getValue(), second.getValue());
        assertFalse(first.getValue() == calc.getValue());
    }
}
