/*
 * Reads and writes primitives, addresses and byte ranges at an offset from the start of a native
 * memory block held by a MemoryArea. Each access adds the offset to the area's current handle, so
 * the next call sees a resize that moves the block. Instances come only from allocate, which gets
 * a new block, or from createExternMemoryBuffer, which refers to an existing address. Both
 * register the buffer and its area with the NativeResourceCollector before the area is set up.
 */
package com.jniwrapper;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * The class encapsulates access to native memory.
 */
class NativeMemoryBuffer implements MemoryBuffer {
   /**
    * Obtained once by reading the Unsafe class's private static theUnsafe field through
    * reflection; if that fails, the class cannot initialize.
    */
   private static Unsafe unsafe;
   private MemoryArea memoryArea = new MemoryArea();

   static {
      try {
         Field field = Unsafe.class.getDeclaredField("theUnsafe");
         field.setAccessible(true);
         unsafe = (Unsafe)field.get(null);
      }
      catch (Exception e) {
         throw (IllegalStateException)(new IllegalStateException("Cannot get the Unsafe")).initCause(e);
      }
   }

   private NativeMemoryBuffer() {
      NativeResourceCollector.getInstance().addNativeResource(this, NativeMemoryBuffer.this.memoryArea);
   }

   public void writeByte(int offset, byte value) {
      unsafe.putByte(addressOf(offset), value);
   }

   /**
    * Offsets are widened to long before the addition and are not compared with getLength, so
    * callers must keep them inside the block. For example, handle 0x1000 and offset 16 give
    * address 0x1010.
    */
   private long addressOf(int offset) {
      return this.getHandle() + (long)offset;
   }

   public byte readByte(int offset) {
      return unsafe.getByte(addressOf(offset));
   }

   public void writeShort(int offset, short value) {
      unsafe.putShort(addressOf(offset), value);
   }

   public short readShort(int offset) {
      return unsafe.getShort(addressOf(offset));
   }

   public void writeInt(int offset, int value) {
      unsafe.putInt(addressOf(offset), value);
   }

   public int readInt(int offset) {
      return unsafe.getInt(addressOf(offset));
   }

   public void writeLong(int offset, long value) {
      unsafe.putLong(addressOf(offset), value);
   }

   public long readLong(int offset) {
      return unsafe.getLong(addressOf(offset));
   }

   /**
    * putAddress writes as many bytes as a native address takes on the running platform.
    */
   public void writePointer(int offset, long value) {
      unsafe.putAddress(addressOf(offset), value);
   }

   public long readPointer(int offset) {
      return unsafe.getAddress(addressOf(offset));
   }

   /**
    * Callback references are stored as plain native addresses.
    */
   public void writeCallbackReference(int offset, long value) {
      this.writePointer(offset, value);
   }

   public long readCallbackReference(int offset) {
      return this.readPointer(offset);
   }

   public void writeByteArray(int offset, byte[] b, int start, int length) {
      MemoryManager13.writeByteArray(getHandle(), offset, b, start, length);
   }

   public void readByteArray(int offset, byte[] b, int start, int length) {
      MemoryManager13.readByteArray(getHandle(), offset, b, start, length);
   }

   public void writeByteArray(int offset, byte[] source) {
      writeByteArray(offset, source, 0, source.length);
   }

   /**
    * Returns a new array filled from the block; the length bytes starting at offset must lie
    * inside it.
    */
   public byte[] readByteArray(int offset, int length) {
      byte[] target = new byte[length];
      readByteArray(offset, target, 0, length);
      return target;
   }

   public long getHandle() {
      return memoryArea.getHandle();
   }

   public int getLength() {
      return memoryArea.getLength();
   }

   public void resize(int newSize) {
      memoryArea.resize(newSize);
   }

   public void setupReallocation(long oldHandle, int oldLength) {
      memoryArea.setReallocatedArea(oldHandle, oldLength);
   }

   public static MemoryBuffer allocate(int bufferLength) {
      NativeMemoryBuffer newBuffer = new NativeMemoryBuffer();
      newBuffer.memoryArea.allocateMemory(bufferLength);
      return newBuffer;
   }

   public static MemoryBuffer createExternMemoryBuffer(long address, int bufferLength) {
      NativeMemoryBuffer buffer = new NativeMemoryBuffer();
      buffer.memoryArea.setReferencedArea(address, bufferLength);
      return buffer;
   }
}
