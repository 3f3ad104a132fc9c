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
      super(null, 0);
      delegate = parameter;
   }

   protected void acceptIOPerformer(IOPerformer ioPerformer, DataBuffer dataBuffer, int offset, boolean b, boolean b1) {
      getDelegate().acceptIOPerformer(ioPerformer, dataBuffer, offset, b, b1);
   }

   protected void setDataBuffer(DataBuffer DataBuffer, int i) {
      delegate.setDataBuffer(DataBuffer, i);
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

   public void write(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().write(dataBuffer, start, b);
   }

   public void read(DataBuffer dataBuffer, int i, boolean b) throws MemoryAccessViolationException {
      getDelegate().read(dataBuffer, i, b);
   }

   void readNoCheck(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().readNoCheck(dataBuffer, start, b);
   }

   void writeNoCheck(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().writeNoCheck(dataBuffer, start, b);
   }

   public void writeArgument(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().writeArgument(dataBuffer, start, b);
   }

   public void readArgument(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().readArgument(dataBuffer, start, b);
   }

   public void push(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().push(dataBuffer, start, b);
   }

   public void pop(DataBuffer dataBuffer, int start, boolean b) throws MemoryAccessViolationException {
      getDelegate().pop(dataBuffer, start, b);
   }

   public String getDebugInfo() {
      return getDelegate().getDebugInfo();
   }

   public String toString() {
      return getDelegate().toString();
   }
}
