package com.jniwrapper;

/**
 * <code>ExternalStringPointer</code> class is an implementation class for wrapping pointers to some strings
 * loaded in external space (usually obtained from external functions calls).
 * <p/>
 * The main aim of this class is to immediately gain access to the external string content via the
 * {@link #readString()} method.
 *
 */
public class ExternalStringPointer extends Pointer.Void
{
	private PrimitiveArray buffer;

	private ExternalArrayPointer arrayPointer;

	private boolean unicode;

	private String cachedString;

	public ExternalStringPointer()
	{
		this(PlatformContext.isUnicode());
	}

	public ExternalStringPointer(boolean unicode)
	{
		this.unicode = unicode;
		buffer = new PrimitiveArray(unicode ?
				WideChar.class :
				Char.class,
				0);
		arrayPointer = new ExternalArrayPointer(buffer);
	}

	public ExternalStringPointer(Pointer.Void handle)
	{
		this();
		setValue(handle.getValue());
	}

	public ExternalStringPointer(long handle)
	{
		this();
		setValue(handle);
	}

	public String readString()
	{
		long val = this.getValue();

		// The string is read anew at each call, as native memory may have changed; address 0 gives
		// null.
		cachedString = null;
		if(val != 0)
		{
			int length = unicode ? PlatformContext.wcslen(val) : PlatformContext.strlen(val);
			arrayPointer.setExternalSource(val, getLength());
			arrayPointer.readArray(length);
			byte[] bytes = buffer.getBytes();

			if(unicode)
			{
				StringBuffer sb = new StringBuffer();
				for(int i = 0, len = 0; i < length; i++)
				{
					// Two bytes make each char, low byte first. For example, 0x41 followed by 0x00
					// gives 'A'.
					char c = (char)((bytes[len++] & 0xFF) | bytes[len++] << 8);
					sb.append(c);
				}
				cachedString = sb.toString();
			} else
			{
				// Narrow strings are decoded with the platform default charset.
				cachedString = new String(bytes);
			}
		}

		return cachedString;
	}

	public boolean isUnicodeString()
	{
		return unicode;
	}
}
