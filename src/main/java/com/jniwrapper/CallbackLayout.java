/*
 * Turns parameter objects into the flat lists of UInt32 type codes and lengths that go with native
 * calls and callbacks. getParameterType maps a parameter's class to one of the TYPE_ codes through
 * the typeCodes table, and it unwraps a ParameterWrapper first. encodeParameters and
 * encodeFunctionParameters call it once per parameter and build arrays from the results. The
 * static initializer fills the table once, and the table grows later as subclasses are looked up,
 * so after loading every read and write of it goes through the synchronized getParameterType.
 */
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
   /**
    * Type codes written as UInt32 values; of these, only TYPE_COMPLEX is followed by a length in
    * the encoded lists.
    */
   static final int TYPE_UNKNOWN = -1;
   static final int TYPE_REFERENCE = 0;
   static final int TYPE_CHAR = 1;
   static final int TYPE_INT64 = 2;
   static final int TYPE_SINGLE_FLOAT = 3;
   static final int TYPE_DOUBLE_FLOAT = 4;
   static final int TYPE_COMPLEX = 5;

   /**
    * Read once when the class loads, unlike isSupported, which reads os.name on every call.
    */
   private final static boolean macOs = System.getProperty("os.name").startsWith("Mac");


   /**
    * Keys are parameter classes and values are Integer type codes; once the class is loaded, the
    * map is guarded by the lock of getParameterType.
    */
   private final static Map typeCodes = new HashMap();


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
      Integer referenceType = new Integer(TYPE_REFERENCE);
      typeCodes.put(Pointer.class, referenceType);
      typeCodes.put(Pointer.Void.class, referenceType);
      typeCodes.put(Callback.class, referenceType);
      typeCodes.put(AnsiString.class, referenceType);
      typeCodes.put(Str.class, referenceType);
      typeCodes.put(StringArray.class, referenceType);
      typeCodes.put(WideString.class, referenceType);
      typeCodes.put(x.class, referenceType);
      typeCodes.put(IntegerParameter.class, referenceType);
      typeCodes.put(Bool.class, referenceType);
      typeCodes.put(StringParameter.class, referenceType);

      Integer charType = new Integer(TYPE_CHAR);
      typeCodes.put(Char.class, charType);
      typeCodes.put(WideChar.class, charType);
      typeCodes.put(b.class, charType);
      typeCodes.put(F.class, charType);

      Integer int64Type = new Integer(TYPE_INT64);
      typeCodes.put(Int64.class, int64Type);

      Integer singleFloatType = new Integer(TYPE_SINGLE_FLOAT);
      typeCodes.put(SingleFloat.class, singleFloatType);

      Integer doubleFloatType = new Integer(TYPE_DOUBLE_FLOAT);
      typeCodes.put(DoubleFloat.class, doubleFloatType);

      Integer complexType = new Integer(TYPE_COMPLEX);
      typeCodes.put(ArrayParameter.class, complexType);
      typeCodes.put(Structure.class, complexType);
      typeCodes.put(Union.class, complexType);
   }

   /**
    * Gets the type code of the <code>parameter</code>.
    * Subclasses of known parameter types are cached on first lookup, one thread at a time.
    */
   static final synchronized int getParameterType(Parameter parameter) {
      // A wrapper takes the type of what it wraps, recursively, so a wrapper around a wrapper of a
      // Structure reports TYPE_COMPLEX.
      if (parameter instanceof ParameterWrapper) {
         return getParameterType(((ParameterWrapper)parameter).getDelegate());
      }
      Class paramClass = parameter.getClass();
      Integer type = (Integer)typeCodes.get(paramClass);
      if (type == null) {
         // With no exact match, the first known class in HashMap iteration order that is a
         // supertype of the parameter's class decides the code. The result is stored under the
         // parameter's own class, so the next lookup finds it directly.
         for (Iterator iterator = typeCodes.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Class knownClass = (Class)entry.getKey();
            if (knownClass.isAssignableFrom(paramClass)) {
               typeCodes.put(paramClass, type = (Integer)entry.getValue());
               // Leaving the loop right after the put keeps the iterator from being advanced over
               // a map it has just changed.
               break;
            }
         }
         if (type == null) {
            throw new RuntimeException("Unable to get parameter type for specified parameter: " + parameter);
         }
      }
      return type;
   }

   /**
    * Produces the parameter count, then for each parameter its type code, its length if complex,
    * and the parameter itself. With an Int64 and a Structure whose getLength is 8, the result is
    * [2, 2, int64, 5, 8, structure].
    */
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

   /**
    * Like encodeParameters but without the parameter values: the count, then the return value's
    * code (plus its length if complex, or -1 when retval is null, the same value as TYPE_UNKNOWN),
    * then each parameter's code and complex length. A null array counts as zero parameters, so a
    * null retval and null parameters give [0, -1].
    */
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


}
