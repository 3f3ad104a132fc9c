package com.jniwrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Encodes the type codes and lengths of parameters for native calls.
 */
class CallbackLayout {
   static final int TYPE_UNKNOWN = -1;
   static final int TYPE_REFERENCE = 0;
   static final int TYPE_CHAR = 1;
   static final int TYPE_INT64 = 2;
   static final int TYPE_SINGLE_FLOAT = 3;
   static final int TYPE_DOUBLE_FLOAT = 4;
   static final int TYPE_COMPLEX = 5;

   private final static boolean macOs = System.getProperty("os.name").startsWith("Mac");


   private final static Map typeCodes = new HashMap();

   static Class pointerClass;
   static Class voidPointerClass;
   static Class callbackClass;
   static Class ansiStringClass;
   static Class strClass;
   static Class stringArrayClass;
   static Class wideStringClass;
   static Class xParameterClass;
   static Class charClass;
   static Class wideCharClass;
   static Class charTypeClassB;
   static Class charTypeClassF;
   static Class int64Class;
   static Class singleFloatClass;
   static Class doubleFloatClass;
   static Class arrayParameterClass;
   static Class structureClass;
   static Class unionClass;


   static final boolean isMacOs() {
      return macOs;
   }

   /**
    * Native calls and callbacks carry each parameter's type code everywhere but on Windows.
    */
   static final boolean isSupported() {
      return !System.getProperty("os.name").startsWith("Windows");
   }

   static {
      Integer zeroi = null;
      typeCodes.put((pointerClass == null) ? (pointerClass = classForName("com.jniwrapper.Pointer")) : pointerClass, zeroi = new Integer(TYPE_REFERENCE));
      typeCodes.put((voidPointerClass == null) ? (voidPointerClass = classForName("com.jniwrapper.Pointer$Void")) : voidPointerClass, zeroi);
      typeCodes.put((callbackClass == null) ? (callbackClass = classForName("com.jniwrapper.Callback")) : callbackClass, zeroi);
      typeCodes.put((ansiStringClass == null) ? (ansiStringClass = classForName("com.jniwrapper.AnsiString")) : ansiStringClass, zeroi);
      typeCodes.put((strClass == null) ? (strClass = classForName("com.jniwrapper.Str")) : strClass, zeroi);
      typeCodes.put((stringArrayClass == null) ? (stringArrayClass = classForName("com.jniwrapper.StringArray")) : stringArrayClass, zeroi);
      typeCodes.put((wideStringClass == null) ? (wideStringClass = classForName("com.jniwrapper.WideString")) : wideStringClass, zeroi);
      typeCodes.put((xParameterClass == null) ? (xParameterClass = classForName("com.jniwrapper.x")) : xParameterClass, zeroi);
      typeCodes.put(IntegerParameter.class, zeroi);
      typeCodes.put(Bool.class, zeroi);
      typeCodes.put(StringParameter.class, zeroi);

      Integer onei = new Integer(TYPE_CHAR);
      typeCodes.put((charClass == null) ? (charClass = classForName("com.jniwrapper.Char")) : charClass, onei);
      typeCodes.put((wideCharClass == null) ? (wideCharClass = classForName("com.jniwrapper.WideChar")) : wideCharClass, onei);
      typeCodes.put((charTypeClassB == null) ? (charTypeClassB = classForName("com.jniwrapper.b")) : charTypeClassB, onei);
      typeCodes.put((charTypeClassF == null) ? (charTypeClassF = classForName("com.jniwrapper.F")) : charTypeClassF, onei);

      Integer twoi = new Integer(TYPE_INT64);
      typeCodes.put((int64Class == null) ? (int64Class = classForName("com.jniwrapper.Int64")) : int64Class, twoi);

      Integer threei = new Integer(TYPE_SINGLE_FLOAT);
      typeCodes.put((singleFloatClass == null) ? (singleFloatClass = classForName("com.jniwrapper.SingleFloat")) : singleFloatClass, threei);

      Integer foui = new Integer(TYPE_DOUBLE_FLOAT);
      typeCodes.put((doubleFloatClass == null) ? (doubleFloatClass = classForName("com.jniwrapper.DoubleFloat")) : doubleFloatClass, foui);

      Integer fivei = new Integer(TYPE_COMPLEX);
      typeCodes.put((arrayParameterClass == null) ? (arrayParameterClass = classForName("com.jniwrapper.ArrayParameter")) : arrayParameterClass, fivei);
      typeCodes.put((structureClass == null) ? (structureClass = classForName("com.jniwrapper.Structure")) : structureClass, fivei);
      typeCodes.put((unionClass == null) ? (unionClass = classForName("com.jniwrapper.Union")) : unionClass, fivei);
   }

   /**
    * Gets the type code of the <code>parameter</code>.
    * Subclasses of known parameter types are cached on first lookup, one thread at a time.
    */
   static final synchronized int getParameterType(Parameter parameter) {
      if (parameter instanceof ParameterWrapper) {
         return getParameterType(((ParameterWrapper)parameter).getDelegate());
      }
      Class paramClass = parameter.getClass();
      Integer type = (Integer)typeCodes.get(paramClass);
      if (type == null) {
         for (Iterator iterator = typeCodes.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Class class1 = (Class)entry.getKey();
            if (class1.isAssignableFrom(paramClass)) {
               typeCodes.put(paramClass, type = (Integer)entry.getValue());
               break;
            }
         }
         if (type == null) {
            throw new RuntimeException("Unable to get parameter type for specified parameter: " + parameter);
         }
      }
      return type;
   }

   static Parameter[] encodeParameters(Parameter[] parameters) {
      List retval = new LinkedList();
      int length = parameters.length;
      retval.add(new UInt32(length));
      for (int i = 0; i < length; i++) {
         Parameter parameter = parameters[i];
         int type = getParameterType(parameter);
         retval.add(new UInt32(type));
         if (type == TYPE_COMPLEX) {
            int paramLength = parameter.getLength();
            UInt32 arrayLength = new UInt32(paramLength);
            retval.add(arrayLength);
         }
         retval.add(parameter);

      }
      Parameter[] result = new Parameter[retval.size()];
      retval.toArray(result);
      return result;
   }

   static Parameter[] encodeFunctionParameters(Parameter retval, Parameter[] parameters) {
      List list = new LinkedList();
      int length = parameters == null ? 0 : parameters.length;
      list.add(new UInt32(length));
      if (retval != null) {
         int type = getParameterType(retval);
         list.add(new UInt32(type));
         if (type == TYPE_COMPLEX) {
            int paramLength = retval.getLength();
            UInt32 arrayLength = new UInt32(paramLength);
            list.add(arrayLength);
         }
      } else {
         list.add(new UInt32(-1));
      }

      for (int i = 0; i < length; i++) {
         Parameter parameter = parameters[i];
         int type = getParameterType(parameter);
         list.add(new UInt32(type));
         if (type == TYPE_COMPLEX) {
            int paramLength = parameter.getLength();
            UInt32 arrayLength = new UInt32(paramLength);
            list.add(arrayLength);
         }
      }

      Parameter[] result = new Parameter[list.size()];
      list.toArray(result);
      return result;
   }

   /**
    * The type codes of a callback's return value and parameters, see {@link #encodeFunctionParameters}.
    */
   static Parameter[] flatten(Parameter retval, Parameter[] parameters) {
      return encodeFunctionParameters(retval, parameters);
   }

   static Class classForName(String jar) {
      try {
         return Class.forName(jar);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


}
