/*
 * Static entry points over native code for getting and freeing a component's drawing surface,
 * locking AWT, and finding the Component behind a native handle. The static block makes sure the
 * native library is loaded and detects a 1.4 or later runtime by checking for java.nio.Buffer. The
 * lock, unlock and handle methods refuse to run without such a runtime. Surface addresses pass
 * between the native methods and a JAWT_DrawingSurface's pointer through a one-slot PointerBuffer.
 */
package com.jniwrapper.util;

import com.jniwrapper.Library;
import com.jniwrapper.NullBuffer;
import com.jniwrapper.Pointer;

import java.awt.Component;

public class JAWT {

   public static final boolean JDK_1_4;

   /**
    * Single-bit flags, so several can be combined with | and tested with &.
    */
   public static final int JAWT_LOCK_ERROR = 0x00000001;
   public static final int JAWT_LOCK_CLIP_CHANGED = 0x00000002;
   public static final int JAWT_LOCK_BOUNDS_CHANGED = 0x00000004;
   public static final int JAWT_LOCK_SURFACE_CHANGED = 0x00000008;

   static {
      Library.ensureNativeCode();
      boolean isJDK_1_4;
      try {
         Class.forName("java.nio.Buffer");
         isJDK_1_4 = true;
      } catch (ClassNotFoundException e) {
         isJDK_1_4 = false;
      }
      JDK_1_4 = isJDK_1_4;
   }

   private JAWT() {
   }


   public static JAWT_DrawingSurface getDrawingSurface(Component component) {
      JAWT_DrawingSurface result = new JAWT_DrawingSurface();
      PointerBuffer pointerBuffer = new PointerBuffer();
      // The native address is placed in the buffer first; then the structure's pointer reads it
      // from offset zero.
      pointerBuffer.pointer = doGetDrawingSurface(component);
      result.getPointer().read(pointerBuffer, 0, false);
      return result;
   }

   private static native long doGetDrawingSurface(Component component);

   public static void freeDrawingSurface(JAWT_DrawingSurface surface) {
      PointerBuffer pointerBuffer = new PointerBuffer();
      // The reverse path: the pointer writes its address into the buffer, and that value is then
      // handed to the native free.
      surface.getPointer().write(pointerBuffer, 0, false);
      doFreeDrawingSurface(pointerBuffer.pointer);
   }

   private static native void doFreeDrawingSurface(long pointer);

   public static void lockAWT() {
      if (!JDK_1_4) {
         throw new UnsupportedOperationException("lockAWT is supported only since JDK 1.4");
      }
      doLockAWT();
   }

   private static native void doLockAWT();

   public static void unlockAWT() {
      if (!JDK_1_4) {
         throw new UnsupportedOperationException("unlockAWT is supported only since JDK 1.4");
      }
      doUnlockAWT();
   }

   private static native void doUnlockAWT();

   public static Component getComponentFromHandle(Pointer.Void handle) {
      if (!JDK_1_4) {
         throw new UnsupportedOperationException("getComponentFromHandle is supported only since JDK 1.4");
      }
      return doGetComponentFromHandle(handle.getValue());
   }

   private static native Component doGetComponentFromHandle(long handle);


   /**
    * Holds one address, used only at offset zero, so a Pointer can read or write it without any
    * native memory.
    */
   private static class PointerBuffer extends NullBuffer {
      long pointer;

      public void writePointer(int offset, long value) {
         assertZero(offset);
         pointer = value;
      }

      public long readPointer(int offset) {
         assertZero(offset);
         return pointer;
      }

   }
}
