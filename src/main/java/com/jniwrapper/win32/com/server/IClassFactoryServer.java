/*
 * Serves as a COM class factory that builds Java server instances of one class and keeps the
 * lookups their callbacks need. The constructor registers the IUnknown vtbl, makes it the default
 * interface, and then picks a public constructor taking this factory. createInstance builds an
 * instance, pushes it on the instance stack and lets it complete creation. registerInstance
 * records each of an instance's interface pointers so getInstanceByInterfacePointer can find the
 * instance later; unregisterInstance clears them again.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.util.Logger;
import com.jniwrapper.util.SoftCache;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IClassFactoryImpl;
import com.jniwrapper.win32.com.types.IID;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class IClassFactoryServer extends IUnknownServer implements IClassFactory, CoClassMetaInfo {
    private static final Logger logger = Logger.getInstance(IClassFactoryServer.class);
    private static final String interfaceIdentifierField = "INTERFACE_IDENTIFIER";

    /**
     * Static, so every factory passes the same ServerInfo to its superclass.
     */
    private static final ServerInfo serverInfo = new ServerInfo();

    private Class instanceClass;
    /**
     * Stays null when no constructor matches, in which case createInstance reports E_UNEXPECTED.
     */
    private Constructor constructor;

    /**
     * Maps each registered interface IID to a pointer to its vtbl.
     */
    private Map vtblMap = new HashMap();
    /**
     * Keyed by interface pointers converted to void pointers, matching the this-pointer callbacks
     * receive.
     */
    private SoftCache instanceCache = new SoftCache();

    private Set serverSet = new HashSet();
    private IID defaultIID = null;

    /**
     * Instances created and not yet released.
     */
    private Stack instances = new Stack();

    public IClassFactoryServer(Class instanceClass) {
        super(serverInfo);
        this.instanceClass = instanceClass;

        registerInterface(IUnknown.class, new IUnknownVTBL(this));
        setDefaultInterface(IUnknown.class);

        selectConstructor();
    }

    private void selectConstructor() {
        Constructor[] constructors = instanceClass.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Constructor ctor = constructors[i];
            Class[] params = ctor.getParameterTypes();
            // The sole parameter must accept this factory's runtime class, so a constructor taking
            // CoClassMetaInfo or IClassFactoryServer qualifies; the first match in getConstructors
            // order wins.
            if ((params.length == 1) && params[0].isAssignableFrom(getClass())) {
                constructor = ctor;
                makeAccessible(constructor);
                break;
            }
        }
    }

    public Map getMapIIDToVTBLPointer() {
        return vtblMap;
    }

    /**
     * Registering the same interface again replaces its earlier vtbl pointer; failures are logged
     * and rethrown keeping only the message.
     */
    public void registerInterface(Class iface, IUnknownVTBL vtbl) {
        try {
            IID iid = readInterfaceIID(iface);
            Pointer ptr = new Pointer(vtbl);
            vtblMap.put(iid, ptr);
        } catch (Exception e) {
            logger.error("", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setDefaultInterface(Class iface) {
        try {
            defaultIID = readInterfaceIID(iface);
        } catch (Exception e) {
            logger.error("", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    public IID getDefaultInterfaceIID() {
        return defaultIID;
    }

    public void registerInstance(IUnknownServer instance) {
        Map map = instance.getInterfacePointerMap();
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            Pointer ptr = (Pointer) map.get(key);
            Pointer.Void voidPtr = new Pointer.Void();
            // Converted to a void pointer so the key compares equal to the raw this-pointer passed
            // to callbacks.
            ptr.asVoidPointer(voidPtr);
            instanceCache.put(voidPtr, instance);
        }

        serverSet.add(instance);
    }

    public void unregisterInstance(IUnknownServer instance) {
        serverSet.remove(instance);
        instances.remove(instance);
        for (Iterator i = instance.getInterfacePointerMap().values().iterator(); i.hasNext();) {
            Pointer.Void voidPtr = new Pointer.Void();
            ((Pointer) i.next()).asVoidPointer(voidPtr);
            // Each key is overwritten with null rather than removed.
            instanceCache.put(voidPtr, null);
        }
    }

    public IUnknownServer getInstanceByInterfacePointer(Pointer.Void voidPtr) {
        return (IUnknownServer) instanceCache.get(voidPtr);
    }

    /**
     * Reads a static String field declared on iface itself (not inherited) and parses it into an
     * IID.
     */
    private static IID readInterfaceIID(Class iface) throws NoSuchFieldException, IllegalAccessException, ComException {
        Field idField = iface.getDeclaredField(interfaceIdentifierField);
        String iid = (String) idField.get(iface);
        return new IID(iid);
    }

    public void createInstance(IUnknown pUnkOuter, String requiredIIDStr, IUnknown ppvObject) throws ComException {
        IID requiredIID = IID.create(requiredIIDStr);
        createInstance(pUnkOuter, requiredIID, ppvObject);
    }

    public void createInstance(IUnknown pUnkOuter, IID requiredIID, IUnknown ppvObject) throws ComException {
        IUnknownServer instance;
        try {
            // Each instance receives this factory as its constructor argument.
            instance = (IUnknownServer) constructor.newInstance(new Object[]{this});
            getInstances().push(instance);
        } catch (Exception ex) {
            // E_UNEXPECTED
            throw ComException.createComException(ex, -2147418113);
        }

        // Called outside the try so a ComException from creation reaches the caller unchanged.
        instance.create(pUnkOuter, requiredIID, ppvObject);
    }

    private void makeAccessible(final Constructor constructor) {
        AccessController.doPrivileged(new PrivilegedAction() {
            private final Constructor targetConstructor = constructor;
            public Object run() {
                AccessibleObject.setAccessible(new AccessibleObject[]{targetConstructor}, true);
                return null;
            }
        });
    }

    /**
     * Returns a stack of the created not released instances.
     *
     * @return a stack of instances.
     */
    public Stack getInstances() {
        return instances;
    }

    public void lockServer(VariantBool fLock) throws ComException {
        // Not implemented.
    }

    /**
     * Returns the class of instances created by this factory.
     *
     * @return class of instances
     */
    public Class getInstanceClass() {
        return instanceClass;
    }

    /**
     * Exposes this factory itself through create; returns null if creation throws ComException.
     */
    public IClassFactory createIClassFactory() {
        try {
            IID factoryIID = new IID("{00000001-0000-0000-C000-000000000046}");
            IClassFactoryImpl factory = new IClassFactoryImpl();
            create(null, factoryIID, factory);
            return factory;
        } catch (ComException e) {
            return null;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
