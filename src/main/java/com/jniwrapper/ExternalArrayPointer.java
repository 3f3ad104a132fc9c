package com.jniwrapper;

/**
 * This class is implementation of a special kind of pointer.
 * <p/>
 * External pointer differs from usual <code>Pointer</code> by behaviour in <i>read</i> operation. Usual one causes
 * an attempt to read it's referenced object, this one does the same only on request of the user code.</p>
 * <p/>
 * Usually, synch operation with this component is as follows: <br>
 * 1) upon read operation pointer only sets operation context to the object; <br>
 * 2) at the moment when the user requests the referenced object it's
 * propagating operation context to this object and execute read-write operations as indicated in context. </p>
 */
public class ExternalArrayPointer extends Pointer
{
	/**
	 * False means the pointer value has been read but the array contents have not.
	 */
	private boolean loaded = true;
	private boolean lastReadArg = false;

	public ExternalArrayPointer(ArrayParameter arrayParameter)
	{
		this(arrayParameter, false);
	}

	public ExternalArrayPointer(ArrayParameter arrayParameter, boolean uninitialized)
	{
		super((Parameter)arrayParameter, uninitialized);
	}

	protected void readReferencedObject(boolean doNative)
	{
		// do nothing
	}

	public void read(DataBuffer buffer, int offset, boolean doNative) throws MemoryAccessViolationException
	{
		// The overridden readReferencedObject does nothing, so this read takes only the address.
		// doNative is kept for the deferred readArray.
		loaded = false;
		super.read(buffer, offset, doNative);
		lastReadArg = doNative;
	}

	public void write(DataBuffer buffer, int offset, boolean doNative) throws MemoryAccessViolationException
	{
		// While the contents are unread, only the address is written back, so stale array contents
		// never overwrite native memory.
		if(loaded)
			super.write(buffer, offset, doNative);
		else
			writePointer(buffer, offset);
	}

	public Parameter getReferencedObject()
	{
		// A null pointer has nothing to read, so it counts as loaded.
		if(isNull())
			loaded = true;
		if(!loaded)
			readArray(getArray().getElementCount());
		return super.getReferencedObject();
	}

	private ArrayParameter getArray()
	{
		return (ArrayParameter)super.getReferencedObject();
	}

	/**
	 * The given length is ignored and 0 is used until readArray sets the real length.
	 */
	protected void setExternalSource(long address, int length)
	{
		super.setExternalSource(address, 0);
	}

	public void readArray(int length)
	{
		long address = getPointerHandle();
		// A zero length with a null address is allowed and just empties the array.
		if((address) == 0 && length > 0)
			throw new IllegalStateException("No block to read");
		ArrayParameter array = getArray();
		array.forceElementCount(length);
		if(length > 0)
		{
			super.setExternalSource(address, ((Parameter)array).getLength());
			super.readReferencedObject(lastReadArg);
		}
		loaded = true;
	}
}
