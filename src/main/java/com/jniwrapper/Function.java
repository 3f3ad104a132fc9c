package com.jniwrapper;

/**
 * <code>Function</code> class represents a call endpoint of the native function called from Java. </p>
 * <p/>
 * This class is able to make a native function call via the JNI. New <code>Function</code> is created by supplying the
 * function name and its library, or from a raw function handle.</p>
 * <p/>
 * Calling convention is taken from the platform default calling convention unless it is set explicitly.</p>
 * <p/>
 * A new function is created using a sequence like this:</p>
 * <i><code>Library lib = new Library("mylibrary.dll");<br>
 * Function fnc = lib.getFunction("myFunctionName", null);</code></i>
 * <p/>
 * The <code>invoke()</code> methods take a return value parameter and parameter values for every single parameter
 * passed to the native function.</p>
 * <p/>
 * Out parameters should also be present in parameter list exactly as in the native function signature.</p>
 * <p/>
 * The call itself is performed by {@link FunctionCall#call}.
 */
public class Function
{
	/**
	 * Calling convention that is used by default on a specific platform.
	 */
	public static final byte DEFAULT_CALLING_CONVENTION = 0;
	public static final byte CDECL_CALLING_CONVENTION = 1;
	public static final byte STDCALL_CALLING_CONVENTION = 2;

	static final long FLAG_BIT1 = 1;
	static final long FLAG_BIT2 = 2;
	static final long FLAG_BIT4 = 4;


	/**
	 * The platform default is resolved once, when the class is loaded.
	 */
	final static byte defaultCallingConvention = PlatformContext.getDefaultCallingConvention();

	private byte callingConvention = defaultCallingConvention;

	private final Library library;
	private final String functionName;

	private int handle;	// Function handle

	public static final NullLibrary NULL_LIBRARY = new NullLibrary();

	/**
	 * loadFunc throws NoSuchFunctionException on failure, before anything is registered with the
	 * collector.
	 */
	Function(Library library, String functionName) throws NoSuchFunctionException
	{
		this.library = library;
		this.functionName = functionName;
		this.handle = loadFunc(this.library.getHandle(), this.functionName);

		// The collector owns the unload. The resource keeps the library and handle, not this
		// Function.
		NativeResourceCollector.getInstance().addNativeResource(this, new FunctionResource(this.library, handle));
	}

	Function(int handle, byte callingConvention)
	{
		// The name is the handle in hex, e.g. 4096 gives "0x1000". A negative handle is
		// sign-extended, so -1 gives "0xffffffffffffffff".
		this(handle, callingConvention, "0x" + Long.toHexString(handle));
	}

	Function(int handle, byte callingConvention, String functionName)
	{
		// Functions built from raw handles use NULL_LIBRARY and are never registered for release.
		library = NULL_LIBRARY;
		this.functionName = functionName;
		this.handle = handle;
		// This stores the convention as given, so 0 can remain here. Only setCallingConvention
		// swaps it for the platform default.
		this.callingConvention = callingConvention;
	}

	private FunctionCall getFunctionCall()
	{
		return FunctionCall.getSharedInstance();
	}

	/**
	 * Sets the calling convention; the default one is replaced by the platform default calling convention.
	 * @param callingConvention wrapper pseudo calling convention
	 */
	public void setCallingConvention(byte callingConvention)
	{
		// DEFAULT_CALLING_CONVENTION is resolved at set time, so this setter never stores 0.
		if (callingConvention == DEFAULT_CALLING_CONVENTION)
		{
			this.callingConvention = defaultCallingConvention;
		}
		else
		{
			this.callingConvention = callingConvention;
		}
	}

	private Library getLibrary()
	{
		return library;
	}

	final int getHandle()
	{
		return handle;
	}

	public byte getCallingConvention()
	{
		return callingConvention;
	}

	public String getName()
	{
		return functionName;
	}

	private static class FunctionResource implements NativeResource
	{
		private int handle;
		private Library library;

		public FunctionResource(Library library, int handle)
		{
			this.library = library;
			this.handle = handle;
		}

		public void release() throws Throwable
		{
			// Release can run more than once. The handle is zeroed after the first run, so later
			// runs skip unloadFunc and never touch the cleared library.
			if(handle != 0)
			{
				unloadFunc(library.getHandle(), handle);
			}

			handle = 0;
			library = null;
		}
	}

	public long invoke(Parameter returnValue, Parameter parameters[]) throws FunctionExecutionException
	{
		// Every invoke overload ends here. A null argument array means the call has no arguments.
		return getFunctionCall().call(getLibrary().getHandle(), getHandle(), getCallingConvention(), returnValue, parameters);
	}

	/**
	 * Calls a native function. Will call a native function pointed out by <code>this.handle</code>.
	 * Function can be appropriately processed by specifying return value parameter
	 * <code>returnValue</code>. Number of following parameters should correspond to the ones declared for
	 * this function.
	 *
	 * @param returnValue a parameter for return value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public final long invoke(Parameter returnValue) throws FunctionExecutionException
	{
		return invoke(returnValue, (Parameter[])null);
	}

	/**
	 * Calls a native function. Will call a native function pointed out by <code>this.handle</code>.
	 * Function can be appropriately processed by specifying return value parameter
	 * <code>returnValue</code>. Number of following parameters should correspond to the ones declared for
	 * this function.
	 *
	 * @param returnValue a parameter for return value
	 * @param arg1        parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public final long invoke(Parameter returnValue, Parameter arg1) throws FunctionExecutionException
	{
		return invoke(returnValue, new Parameter[]{arg1});
	}

	/**
	 * Calls a native function. Will call a native function pointed out by <code>this.handle</code>.
	 * Function can be appropriately processed by specifying return value parameter
	 * <code>returnValue</code>. Number of following parameters should correspond to the ones declared for
	 * this function.
	 *
	 * @param returnValue a parameter for return value
	 * @param arg1        parameter value
	 * @param arg2        parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public final long invoke(Parameter returnValue, Parameter arg1, Parameter arg2) throws FunctionExecutionException
	{
		return invoke(returnValue, new Parameter[]{arg1, arg2});
	}

	/**
	 * Calls a native function. Will call a native function pointed out by <code>this.handle</code>.
	 * Function can be appropriately processed by specifying return value parameter
	 * <code>returnValue</code>. Number of following parameters should correspond to the ones declared for
	 * this function.
	 *
	 * @param returnValue a parameter for return value
	 * @param arg1        parameter value
	 * @param arg2        parameter value
	 * @param arg3        parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public final long invoke(Parameter returnValue, Parameter arg1, Parameter arg2, Parameter arg3) throws
			FunctionExecutionException
	{
		return invoke(returnValue, new Parameter[]{arg1, arg2, arg3});
	}

	/**
	 * Calls a native function. Will call a native function pointed out by <code>this.handle</code>.
	 * Function can be appropriately processed by specifying return value parameter
	 * <code>returnValue</code>. Number of following parameters should correspond to the ones declared for
	 * this function.
	 *
	 * @param returnValue a parameter for return value
	 * @param arg1        parameter value
	 * @param arg2        parameter value
	 * @param arg3        parameter value
	 * @param arg4        parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public final long invoke(Parameter returnValue, Parameter arg1, Parameter arg2, Parameter arg3, Parameter arg4) throws
			FunctionExecutionException
	{
		return invoke(returnValue, new Parameter[]{arg1, arg2, arg3, arg4});
	}


	/**
	 * Calls a native function. A native function with the <code>functionName</code> is loaded from a library
	 * specified by it's name.
	 *
	 * @param libraryName  name of the library to be loaded
	 * @param functionName name of the function defined in the library
	 * @param returnValue  a parameter for return value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public static long call(String libraryName, String functionName, Parameter returnValue, Parameter[] parameters) throws
			FunctionExecutionException
	{
		// Each static call builds a new Library and Function, and nothing is reused between calls.
		Library library = new Library(libraryName);
		Function function = library.getFunction(functionName, null);
		return function.invoke(returnValue, parameters);
	}

	/**
	 * Calls a native function. A native function with the <code>functionName</code> is loaded from a library
	 * specified by it's name.
	 *
	 * @param libraryName  name of the library to be loaded
	 * @param functionName name of the function defined in the library
	 * @param returnValue  a parameter for return value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public static final long call(String libraryName, String functionName, Parameter returnValue) throws
			FunctionExecutionException
	{
		return call(libraryName, functionName, returnValue, (Parameter[])null);
	}

	/**
	 * Calls a native function. A native function with the <code>functionName</code> is loaded from a library
	 * specified by it's name.
	 *
	 * @param libraryName  name of the library to be loaded
	 * @param functionName name of the function defined in the library
	 * @param returnValue  a parameter for return value
	 * @param arg1         parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public static final long call(String libraryName, String functionName, Parameter returnValue, Parameter arg1) throws
			FunctionExecutionException
	{
		return call(libraryName, functionName, returnValue, new Parameter[]{arg1});
	}

	/**
	 * Calls a native function. A native function with the <code>functionName</code> is loaded from a library
	 * specified by it's name.
	 *
	 * @param libraryName  name of the library to be loaded
	 * @param functionName name of the function defined in the library
	 * @param returnValue  a parameter for return value
	 * @param arg1         parameter value
	 * @param arg2         parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public static final long call(String libraryName, String functionName, Parameter returnValue, Parameter arg1, Parameter arg2) throws
			FunctionExecutionException
	{
		return call(libraryName, functionName, returnValue, new Parameter[]{arg1, arg2});
	}

	/**
	 * Calls a native function. A native function with the <code>functionName</code> is loaded from a library
	 * specified by it's name.
	 *
	 * @param libraryName  name of the library to be loaded
	 * @param functionName name of the function defined in the library
	 * @param returnValue  a parameter for return value
	 * @param arg1         parameter value
	 * @param arg2         parameter value
	 * @param arg3         parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public static final long call(String libraryName, String functionName, Parameter returnValue, Parameter arg1, Parameter arg2, Parameter arg3) throws
			FunctionExecutionException
	{
		return call(libraryName, functionName, returnValue, new Parameter[]{arg1, arg2, arg3});
	}

	/**
	 * Calls a native function. A native function with the <code>functionName</code> is loaded from a library
	 * specified by it's name.
	 *
	 * @param libraryName  name of the library to be loaded
	 * @param functionName name of the function defined in the library
	 * @param returnValue  a parameter for return value
	 * @param arg1         parameter value
	 * @param arg2         parameter value
	 * @param arg3         parameter value
	 * @param arg4         parameter value
	 * @throws com.jniwrapper.FunctionExecutionException
	 *          Failed to invoke function
	 */
	public static final long call(String libraryName, String functionName, Parameter returnValue, Parameter arg1, Parameter arg2, Parameter arg3, Parameter arg4) throws
			FunctionExecutionException
	{
		return call(libraryName, functionName, returnValue, new Parameter[]{arg1, arg2, arg3, arg4});
	}


	/*
	*  Natives
	*/

	// Lowest fuction caller
	static final native int invokeCFunc(int libraryHandle, int aFunctionHandle, byte aCallingConvention, byte[] aDataBuffer, int aDataSize,
										int aResultSize, int[] aElementLengths, int aReturnValueIdent)
	throws FunctionExecutionException;

	// for C++ classes
	static final native int invokeVirtualFunc(int libraryHandle, int aFunctionHandle, byte aCallingConvention, byte[] aDataBuffer, int aDataSize,
										int aResultSize, int[] aElementLengths, int aReturnValueIdent)
	throws FunctionExecutionException;

	static final native int loadFunc(int libraryHandle, String functionName) throws NoSuchFunctionException;
	static final native void unloadFunc(int libraryHandle, int functionHandle);

	// Native table entry for a raw function or object address, so that it travels as an int handle
	public static final native int registerPointer(long address);
}
