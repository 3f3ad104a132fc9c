/*
 * Keeps one integral value of up to 64 bits in place of real memory, and every access goes to
 * offset zero.
 */
package com.jniwrapper;

/**
 * A buffer that holds a single value at offset zero.
 */
class CharDataBuffer extends NullBuffer {
   /**
    * Writes store the sign-extended value and reads truncate it. So writeInt(0, 300) followed by
    * readByte(0) yields 44, and writeShort(0, (short)-1) followed by readLong(0) yields -1.
    */
   private long value;

   public void writeInt(int offset, int i) {
      assertZero(offset);
      value = i;
   }

   public int readInt(int offset) {
      assertZero(offset);
      return (int)value;
   }

   public void writeLong(int offset, long l) {
      assertZero(offset);
      value = l;
   }

   public long readLong(int offset) {
      assertZero(offset);
      return value;
   }

   public byte readByte(int offset) {
      assertZero(offset);
      return (byte)value;
   }

   public void writeShort(int offset, short s) {
      assertZero(offset);
      value = s;
   }

   public short readShort(int offset) {
      assertZero(offset);
      return (short)value;
   }

   public void writeByte(int offset, byte s) {
      assertZero(offset);
      value = s;
   }
}
