/*
 * Base for parameters that sit in front of another Parameter and pass every size, I/O, argument
 * and stack operation to it. The wrapper's own Parameter state is built from null and 0 and left
 * unused. CallbackLayout.getParameterType unwraps wrappers, so a wrapper is encoded with the type
 * code of what it wraps.
 */
package com.jniwrapper;

/**
 * The base class for wrapper Parameters.
 */
abstract class ParameterWrapper extends Parameter {
   /**
    * Underlying Parameter.
    */
   private Parameter delegate;

   public ParameterWrapper(Parameter parameter) {
      // The superclass state is not used; every call below goes to the delegate.
      super(null, 0);
      delegate = parameter;
   }

   protected void acceptIOPerformer(IOPerformer ioPerformer, DataBuffer dataBuffer, int offset, boolean direct, boolean write) {
      getDelegate().acceptIOPerformer(ioPerformer, dataBuffer, offset, direct, write);
   }

   /**
    * These three data buffer methods read the delegate field directly, while the other methods go
    * through getDelegate. A subclass that overrides getDelegate therefore changes where those
    * other calls go, but not these three.
    */
   protected void setDataBuffer(DataBuffer dataBuffer, int offset) {
      delegate.setDataBuffer(dataBuffer, offset);
   }

   protected DataBuffer getDataBuffer() {
      return delegate.getDataBuffer();
   }

   protected int getDataBufferOffset() {
      return delegate.getDataBufferOffset();
   }

   /**
    * Gets Parameter that we delegate all methods to.
    *
    * @return the underlying Parameter
    */
   Parameter getDelegate() {
      return delegate;
   }

   public int getLength() {
      return getDelegate().getLength();
   }

   public void write(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().write(dataBuffer, start, direct);
   }

   public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
      getDelegate().read(dataBuffer, offset, direct);
   }

   void readNoCheck(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().readNoCheck(dataBuffer, start, direct);
   }

   void writeNoCheck(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().writeNoCheck(dataBuffer, start, direct);
   }

   public void writeArgument(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().writeArgument(dataBuffer, start, direct);
   }

   public void readArgument(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().readArgument(dataBuffer, start, direct);
   }

   public void push(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().push(dataBuffer, start, direct);
   }

   public void pop(DataBuffer dataBuffer, int start, boolean direct) throws MemoryAccessViolationException {
      getDelegate().pop(dataBuffer, start, direct);
   }

   public String getDebugInfo() {
      return getDelegate().getDebugInfo();
   }

   /**
    * Both the debug text and toString come from the delegate, so a wrapper prints the same as the
    * parameter it wraps.
    */
   public String toString() {
      return getDelegate().toString();
   }
}
