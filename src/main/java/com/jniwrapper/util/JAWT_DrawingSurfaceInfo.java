/*
 * Mirrors a native drawing surface info structure: a pointer to a caller-supplied platform
 * structure, a handle, the bounds rectangle, the clip count, and a pointer to the clip rectangles.
 * The getters return the same field objects that reading the structure fills, so they show the
 * values from the latest read. The clip array starts with zero elements, and ClipArrayPointer
 * resizes it from the clip count on each read.
 */
package com.jniwrapper.util;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.Int;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

public class JAWT_DrawingSurfaceInfo extends Structure {
   private Pointer platformInfoPointer;

   private Pointer.Void platformInfoHandle = new Pointer.Void();

   private JAWT_Rectangle bounds = new JAWT_Rectangle();
   private Int clipSize = new Int();
   /**
    * Declared before clipArrayPointer because field initializers run in textual order, and the
    * ClipArrayPointer constructor takes this array.
    */
   private ComplexArray clipRectangles = new ComplexArray(new JAWT_Rectangle(), 0);

   private ClipArrayPointer clipArrayPointer = new ClipArrayPointer();

   private Structure platformInfoStructure;

   public JAWT_DrawingSurfaceInfo(Structure platformInfoStructure) {
      this.platformInfoPointer = new Pointer(platformInfoStructure);
      this.platformInfoStructure = platformInfoStructure;
      init(new Parameter[] {
         platformInfoPointer,
         platformInfoHandle,
         bounds,
         clipSize,
         clipArrayPointer
      });
   }

   public JAWT_Rectangle getBounds() {
      return bounds;
   }

   public ComplexArray getClip() {
      return clipRectangles;
   }

   public Int getClipSize() {
      return clipSize;
   }

   public Structure getPlatformInfo() {
      return platformInfoStructure;
   }

   static ComplexArray getClipArray(JAWT_DrawingSurfaceInfo info) {
      return info.clipRectangles;
   }

   static Int getClipSizeField(JAWT_DrawingSurfaceInfo info) {
      return info.clipSize;
   }

   /**
    * An inner class so that it can reach the clip count of the structure it belongs to.
    */
   class ClipArrayPointer extends ExternalArrayPointer {
      private final JAWT_DrawingSurfaceInfo owner;

      public ClipArrayPointer() {
         super(getClipArray(JAWT_DrawingSurfaceInfo.this));
         owner = JAWT_DrawingSurfaceInfo.this;
      }

      public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
         // After the pointer itself is read, the array is reread with as many elements as clipSize
         // holds, for example three rectangles when clipSize is 3. clipSize comes before this
         // pointer in the layout.
         super.read(dataBuffer, offset, direct);
         // the clip array length is given by the clip size field
         readArray((int)getClipSizeField(owner).getValue());
      }
   }

}
