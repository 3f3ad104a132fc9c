/*
 * Turns native COM calls on an interface's virtual method table into reflective calls on the Java
 * server instance bound to the calling interface pointer. Each VirtualMethodCallback puts a hidden
 * this-pointer before its native parameters and resolves its Java target once, at construction, by
 * name and by the classes of the unwrapped parameters. On each call it finds the instance through
 * the shared CoClassMetaInfo and removes the this-pointer and any out-parameter. It then invokes
 * the target and writes the result into the out-parameter or the native return value. When the
 * return type is HResult, failures become HRESULT codes; otherwise they are rethrown.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Callback;
import com.jniwrapper.JNIWrapperException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.Structure;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class represents a virtual function table (vtbl) of an interface.
 */
public class CoInterfaceVTBL extends Structure {
    private static final Logger logger = Logger.getInstance(CoInterfaceVTBL.class);

    /**
     * Supplies the instance class for method lookup and maps interface pointers to live instances;
     * every callback of this table reads it through the enclosing instance.
     */
    private final CoClassMetaInfo metaInfo;

    /**
     * Creates an empty VTBL.
     */
    protected CoInterfaceVTBL(CoClassMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    /**
     * An exact public match is tried first. Failing that, public methods with the same name and
     * parameter count are scanned, and the first whose declared types are each supertypes of the
     * signature classes is taken. If none fits, the original NoSuchMethodException is wrapped and
     * thrown. getMethods has no fixed order, so with several compatible overloads the choice is
     * not fixed.
     */
    private static Method findMethod(CoClassMetaInfo metaInfo, String methodName, Class[] signature) {
        Class ownerClass = metaInfo.getInstanceClass();
        Method result;
        try {
            result = ownerClass.getMethod(methodName, signature);
        } catch (NoSuchMethodException e) {
            Method[] methods = ownerClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (method.getName().equals(methodName)) {
                    Class[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length == signature.length) {
                        boolean found = true;
                        for (int j = 0; j < paramTypes.length; j++) {
                            if (!paramTypes[j].isAssignableFrom(signature[j])) {
                                found = false;
                                break;
                            }
                        }
                        if (found) {
                            return method;
                        }
                    }
                }
            }
            throw JNIWrapperException.createException(e);
        } catch (SecurityException e) {
            throw JNIWrapperException.createException(e);
        }

        return result;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * This class represents a virtual method.
     */
    protected class VirtualMethodCallback extends Callback {
        /**
         * Java target resolved at construction and made accessible once.
         */
        private final Method method;
        /**
         * Slot 0 of the native parameters, filled with the calling interface pointer on each call.
         */
        private final Pointer.Void thisPointer;
        /**
         * Index of the out-parameter among the caller's params (this-pointer excluded), or -1 when
         * there is none.
         */
        private final int outIndex;

        /**
         * Unwraps one level only. A null pointer yields null, and a non-const pointer to a
         * StringParameter stays the pointer itself. Any other pointer becomes its referenced
         * object, and non-pointers pass through unchanged.
         */
        private Parameter unwrapParameter(Parameter original) {
            if (original instanceof Pointer) {
                Pointer ptr = (Pointer) original;
                if (ptr.isNull()) {
                    return null;
                } else {
                    Parameter param = ptr.getReferencedObject();
                    if (!(original instanceof Pointer.Const) && (param instanceof StringParameter)) {
                        return original;
                    } else {
                        original = param;
                    }
                }
            }

            return original;
        }

        /**
         * Creates a new VirtualMethodCallback without a parameter treated as a return parameter.
         *
         * @param name       method name
         * @param returnType return type
         * @param params     array of parameters
         */
        public VirtualMethodCallback(String name, Parameter returnType, Parameter[] params) {
            // -1 means the result goes to the native return value, not an out-parameter.
            this(name, returnType, params, -1);
        }

        /**
         * Creates a new VirtualMethodCallback.
         *
         * @param name         method name
         * @param returnType   return type
         * @param params       array of parameters
         * @param returnParamIndex index of the parameter treated as a return parameter
         */
        public VirtualMethodCallback(String name, Parameter returnType, Parameter[] params, int returnParamIndex) {
            super();
            thisPointer = new Pointer.Void();
            outIndex = returnParamIndex;
            // From here native parameter i corresponds to params[i + 1], which callback and
            // stripThisPointer rely on.
            init(prependThisPointer(params), returnType);

            // The out-parameter is left out of the Java signature; for example, three params with
            // returnParamIndex 1 give a two-class signature built from params[0] and params[2].
            int signatureSize = (returnParamIndex < 0) ? params.length : params.length - 1;
            Class[] signature = new Class[signatureSize];
            for (int i = 0, index = 0; i < params.length; i++) {
                if (i == returnParamIndex) continue;
                Parameter param = params[i];
                // Unwrapped the same way as in invokeTarget, so the method found accepts the
                // objects it will later receive; pointers here must be non-null, since unwrapping
                // a null pointer yields null.
                param = unwrapParameter(param);
                signature[index++] = param.getClass();
            }

            method = lookupMethod(metaInfo, name, signature);

            makeAccessible(method);
        }

        /**
         * setAccessible runs inside doPrivileged so a security manager checks this code's
         * permissions, letting non-public server classes be invoked.
         */
        private void makeAccessible(final Method method) {
            AccessController.doPrivileged(new PrivilegedAction() {
                private final Method targetMethod = method;

                public Object run() {
                    AccessibleObject.setAccessible(new AccessibleObject[]{targetMethod}, true);
                    return null;
                }
            });
        }

        private Parameter[] prependThisPointer(Parameter[] params) {
            Parameter[] newParams = new Parameter[params.length + 1];
            newParams[0] = thisPointer;
            System.arraycopy(params, 0, newParams, 1, params.length);
            return newParams;
        }

        /**
         * Removes slot 0 and, if present, the out-parameter. Example: outIndex 1 with native
         * [this, a, out, b] gives length 2: the first copy takes a, the second copies from index 3
         * and takes b, giving [a, b].
         */
        private Parameter[] stripThisPointer(Parameter[] params) {
            Parameter[] newParams;
            if (outIndex < 0) {
                newParams = new Parameter[params.length - 1];
                if (params.length > 1) {
                    System.arraycopy(params, 1, newParams, 0, params.length - 1);
                }
            } else {
                newParams = new Parameter[params.length - 2];
                if (outIndex > 0) {
                    System.arraycopy(params, 1, newParams, 0, outIndex);
                }
                if (params.length - 2 - outIndex > 0) {
                    System.arraycopy(params, outIndex + 2, newParams, outIndex, params.length - 2 - outIndex);
                }
            }
            return newParams;
        }

        /**
         * Is invoked when a method is called.
         */
        public void callback() {
            // Holds the native values of the current call, including the this-pointer at index 0.
            Parameter[] params = getParameters();
            try {
                Object retVal = invokeTarget();
                if (outIndex >= 0) {
                    // Return value is placed into the provided parameter.
                    Pointer.OutOnly retParam = (Pointer.OutOnly) params[outIndex + 1];
                    if (retVal == null) {
                        throw new RuntimeException("Return value cannot be null.");
                    }
                    Parameter retValParam = (Parameter) retVal;

                    Parameter originalRetParam = retParam.getReferencedObject();

                    // Class and byte length must match exactly, since setReferencedObject writes
                    // the returned value into the caller's out storage.
                    if ((originalRetParam.getClass() != retValParam.getClass()) ||
                            (originalRetParam.getLength() != retValParam.getLength())) {
                        throw new RuntimeException("Incorrectly generated classes: returned value is not of expected class or length.");
                    }
                    retParam.setReferencedObject(retValParam);
                    setSuccessHResult();
                } else {
                    // With no out-parameter, a non-null Java result is copied byte by byte into
                    // the native return value. A null result, as from a void method, only sets
                    // S_OK when the return type is HResult.
                    Parameter returnValue = getReturnValue();
                    if (returnValue != null) {
                        if (retVal != null) {
                            byte[] data = Parameter.toByteArray((Parameter) retVal);
                            getReturnValue().read(data, 0);
                        } else {
                            setSuccessHResult();
                        }
                    }
                }
            } catch (InvocationTargetException ex) {
                // The target itself threw: a ComException supplies its own HRESULT, while anything
                // else is logged and reported as E_UNEXPECTED.
                Parameter returnValue = getReturnValue();
                Throwable firstCause = ex.getTargetException();

                if (returnValue instanceof HResult) {
                    if (firstCause instanceof ComException) {
                        ComException comException = (ComException) firstCause;
                        ((HResult) returnValue).setValue(comException.getHResult());
                    } else {
                        logger.error("", ex);
                        // E_UNEXPECTED
                        ((HResult) returnValue).setValue(-2147418113L);
                    }
                } else {
                    JNIWrapperException.throwException(ex);
                }
            } catch (Exception ex) {
                // Covers reflection failures, the RuntimeExceptions raised above, and casts that
                // fail on unexpected parameter types.
                Parameter returnValue = getReturnValue();
                if (returnValue instanceof HResult) {
                    logger.error("", ex);
                    // E_UNEXPECTED
                    ((HResult) returnValue).setValue(-2147418113L);
                } else {
                    JNIWrapperException.throwException(ex);
                }
            }
        }

        /**
         * Has no effect when the native return type is not HResult.
         */
        private void setSuccessHResult() {
            Parameter returnValue = getReturnValue();
            if (returnValue instanceof HResult) {
                // S_OK
                ((HResult) returnValue).setValue(0L);
            }
        }

        private Object invokeTarget() throws IllegalAccessException, InvocationTargetException {
            // The lookup is keyed by the pointer native code passed in, so one callback serves
            // every instance sharing this table.
            IUnknownServer target = metaInfo.getInstanceByInterfacePointer(thisPointer);
            Parameter[] params = stripThisPointer(getParameters());
            for (int i = 0; i < params.length; i++) {
                params[i] = unwrapParameter(params[i]);
            }

            return method.invoke(target, (Object[]) params);
        }

    }

    static CoClassMetaInfo getMetaInfo(CoInterfaceVTBL instance) {
        return instance.metaInfo;
    }

    static Method lookupMethod(CoClassMetaInfo metaInfo, String methodName, Class[] signature) {
        return findMethod(metaInfo, methodName, signature);
    }

    static Logger getLogger() {
        return logger;
    }
}
