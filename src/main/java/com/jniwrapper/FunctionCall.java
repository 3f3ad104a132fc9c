package com.jniwrapper;

/**
 * <code>FunctionCall</code> implemets fuction call to native dll using JNI.
 * <p>
 * The call of this class dlegates processing to the {@link com.jniwrapper.DataBufferFactory} and {@link DataBuffer}.
 * The process of data memorizing into buffer depends on specific buffer implementation.
 *
 *
 * @see com.jniwrapper.DataBufferFactory
 * @see com.jniwrapper.DataBuffer
 */

public class FunctionCall
{
	/**
	 * A single empty array stands in for a null parameter list, so the loops below need no null
	 * checks.
	 */
	protected final static Parameter[] EMPTY_PARAMS = new Parameter[0];
	private static FunctionCall sharedInstance = new FunctionCall();

	public static FunctionCall getSharedInstance()
	{
		return sharedInstance;
	}

	public long call(int libraryHandle, int functionHandle, byte callingConvection, Parameter returnValue, Parameter params[])
	throws FunctionExecutionException
	{
		return callInternal(true, libraryHandle, functionHandle, 0, 0, callingConvection, returnValue, params);
	}

	public long callVirtual(int objectHandle, int methodIndex, byte callingConvection, Parameter returnValue, Parameter params[])
	throws FunctionExecutionException
	{
		return callInternal(false, 0, 0, objectHandle, methodIndex, callingConvection, returnValue, params);
	}

	private long callInternal(boolean isCall, int libraryHandle, int functionHandle, int objectHandle, int methodIndex, byte callingConvection, Parameter returnValue, Parameter params[])
	throws FunctionExecutionException
	{
		// The parameter returned by asReturnValue is the one that sizes and reads the return slot.
		Parameter actualReturnValue = returnValue != null ? returnValue.asReturnValue() : null;
		int returnValueLength = returnValue != null ? actualReturnValue.getLength() : 0;
		int returnValueIdent = 0;

		Parameter[] arrOfParameters = params;
		if(arrOfParameters == null)
			arrOfParameters = EMPTY_PARAMS;

		// Where native code needs each argument's type (CallbackLayout.isSupported), the arguments
		// are re-encoded before sizing, so offsets and lengths come from the encoded list.
		if(CallbackLayout.isSupported())
			arrOfParameters = CallbackLayout.encodeParameters(arrOfParameters);

		{  // determining buffer total length
			// The return slot is at offset 0, and each argument follows at its aligned length. For
			// example, a 4-byte return and arguments of 4 and 8 bytes give offsets 4 and 8 and a
			// total of 16.
			int tmp_length = returnValueLength;
			int[] tmp_offsets = new int[arrOfParameters.length];
			int[] tmp_elem_lengths = new int[arrOfParameters.length];
			for(int i = 0; i < arrOfParameters.length; i++)
			{
				tmp_offsets[i] = tmp_length;
				int curElemLength = arrOfParameters[i].getAlignedLength();
				tmp_elem_lengths[i] = curElemLength;
				tmp_length += curElemLength;
			}

			byte[] byteArrayBuffer = new byte[tmp_length];
			DataBuffer buffer = DataBufferFactory.getInstance().createArrayBuffer(byteArrayBuffer);
			// The return value is output only: it is not written before the call.
			if(actualReturnValue != null)
			{
				returnValueIdent = (int)actualReturnValue.getReturnValueIdent();
			}

			for(int i = 0; i < arrOfParameters.length; i++)
			{
				Parameter parameter = arrOfParameters[i];
				parameter.writeArgument(buffer, tmp_offsets[i], false);
			}

			{
				long returnCode = 0;

				if(isCall)
				{
					// Both native entry points get the same buffer, total length, return length
					// and per-argument lengths. Only the first two handles differ.
					returnCode = Function.invokeCFunc(libraryHandle, functionHandle, callingConvection, byteArrayBuffer, tmp_length,
													  returnValueLength, tmp_elem_lengths, returnValueIdent);
				}
				else
				{
					returnCode = Function.invokeVirtualFunc(objectHandle, methodIndex, callingConvection, byteArrayBuffer, tmp_length,
													  returnValueLength, tmp_elem_lengths, returnValueIdent);
				}

				// After the native call, the return value and every argument are read back from
				// the same buffer, so out parameters see native changes.
				if(actualReturnValue != null)
				{
					actualReturnValue.read(buffer, 0, false);
				}

				for(int i = 0; i < arrOfParameters.length; i++)
				{
					Parameter parameter = arrOfParameters[i];
					parameter.readArgument(buffer, tmp_offsets[i], false);
				}

				// The native int result is widened to long and returned unchanged.
				return returnCode;
			}
		}
	}
}
