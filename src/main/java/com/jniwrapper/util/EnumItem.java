package com.jniwrapper.util;

/**
 * This class represents an enumeration value.<br>
 * <p/>
 * The class does not contain any predefined enumeration values. The subclass of this
 * class can define any enumeration needed. The typical subclass definition looks as follows:
 * <pre>
 * public class MyEnumeration extends EnumItem {
 *    public static final EnumItem ITEM_ONE = new MyEnumeration(1);
 *    public static final EnumItem ITEM_TWO = new MyEnumeration(2);
 *    public static final EnumItem ITEM_THREE = new MyEnumeration(3);
 *
 *    protected MyEnumeration(int value) {
 *       super(value);
 *    }
 * }
 * </pre>
 * In this example an enumeration definition is created that contains three values.
 * In the calling method these values of this enumeration are used as follows:
 * <pre>
 * EnumItem a = function();
 * if (a.isOneOf(new EnumItem[] {MyEnumeration.ITEM_ONE, MyEnumeration.ITEM_TWO, MyEnumeration.ITEM_THREE}))
 * {
 *    // a is one of ITEM_ONE, ITEM_TWO or ITEM_THREE
 * }
 * switch (a.getValue())
 * {
 * case 1:
 *    // the value is ITEM_ONE
 *    break;
 * }
 * </pre>
 */
public class EnumItem {
   private int value;

   /**
    * Creates an enumeration element with given value, that is usually assigned to static fields.
    */
   protected EnumItem(int value) {
      this.value = value;
   }

   /**
    * Returns actual value for this element.
    */
   public int getValue() {
      return value;
   }

   /**
    * Overrides inherited method.
    */
   public boolean equals(Object obj) {
      // Compares values only, so items of different EnumItem subclasses with the same value are
      // equal. hashCode returns that value to stay consistent.
      return obj != null && obj instanceof EnumItem ? getValue() == ((EnumItem)obj).getValue() : false;
   }

   public int hashCode() {
      return getValue();
   }


   /**
    * Returns True if this object is equal to one of <code>EnumItem</code>.
    * <p/>
    *
    * @param values is a list of compared values
    */
   public boolean isOneOf(EnumItem[] values) {
      boolean retval = false;
      for (int i = 0; i < values.length; i++) {
         if (this.equals (values[ i ])) {
            retval = true;
            break;
         }
      }
      return retval;
   }
}
