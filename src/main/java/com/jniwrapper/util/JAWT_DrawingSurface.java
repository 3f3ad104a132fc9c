/*
 * Mirrors a native drawing surface structure made of two reserved pointers followed by four
 * function pointers. Each public method turns one function pointer into a Function and calls it
 * with the structure's own pointer as the argument. The constructor is package-private, and
 * JAWT.getDrawingSurface fills that pointer's address before the instance is returned.
 */
package com.jniwrapper.util;

import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

public class JAWT_DrawingSurface extends Structure {
   private Pointer.Void reserved0 = new Pointer.Void();
   private Pointer.Void reserved1 = new Pointer.Void();

   private Pointer.Void lockFunction = new Pointer.Void();
   private Pointer.Void getInfoFunction = new Pointer.Void();
   private Pointer.Void freeInfoFunction = new Pointer.Void();
   private Pointer.Void unlockFunction = new Pointer.Void();

   private Pointer selfPointer;


   JAWT_DrawingSurface() {
      init(new Parameter[] {
         reserved0,
         reserved1,
         lockFunction,
         getInfoFunction,
         freeInfoFunction,
         unlockFunction
      });
      selfPointer = new Pointer(this);
   }

   Pointer getPointer() {
      return selfPointer;
   }

   /**
    * The native result comes back through an Int return holder and is narrowed to an int.
    */
   public int lock() {
      Int lockResult = new Int();
      Function lockFunc = lockFunction.asFunction();
      lockFunc.invoke(lockResult, selfPointer);
      return (int)lockResult.getValue();
   }

   /**
    * info is passed as the return value holder of the call, with this structure's pointer as the
    * only argument.
    */
   public void getDrawingSurfaceInfo(Pointer info) {
      Function getInfo = getInfoFunction.asFunction();
      getInfo.invoke(info, selfPointer);
   }

   public void freeDrawingSurfaceInfo(Pointer info) {
      Function freeInfo = freeInfoFunction.asFunction();
      // passed as a bare address: the freed info must not be read back after the call
      Pointer.Void address = new Pointer.Void();
      info.asVoidPointer(address);
      freeInfo.invoke(null, address);
   }

   public void unlock() {
      Function unlock = unlockFunction.asFunction();
      unlock.invoke(null, selfPointer);
   }
}
