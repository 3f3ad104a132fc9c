package com.jniwrapper;

import java.util.ArrayList;

/**
 * <code>ExternalStringArray</code> class is a helper class for wrapping mutli-string native assets (i.e. such being
 * represented by a concatenated array of null terminated strings with last terminating element as <code>null</code>).
 * <p/>
 */
public class ExternalStringArray
{
	private ArrayList strings = new ArrayList();

	/**
	 *
	 * @param pMultistring Pointer to a multi-string
	 */
	public ExternalStringArray(Pointer.Void pMultistring)
	{
		if(pMultistring == null)
			throw new IllegalArgumentException("The handle value must be not null.");
		if(pMultistring.isNull())
			throw new IllegalArgumentException("The handle must be not null pointer.");

		ExternalStringPointer curPtr = new ExternalStringPointer(pMultistring);

		String str = null;
		// Reading stops at the first null or empty string, which marks the end of the
		// multi-string.
		do
		{
			str = curPtr.readString();
			if(str == null || str.length() == 0)
				break;
			strings.add(str);
			if(curPtr.isUnicodeString())
			{
				// This steps past the string and its terminator. For "ab", that is (2 + 1) * 2 = 6
				// bytes for wide characters, or its byte length 2 + 1 = 3 for narrow ones.
				str = str + "\0";
				curPtr.setValue(curPtr.getValue() + str.length() * 2); // unicode string used
			} else
				curPtr.setValue(curPtr.getValue() + PlatformContext.strlen(curPtr.getValue()) + 1); // multibyte string used

		} while(!str.equals(""));
	}

	/**
	 *
	 * @return Array of strings representing this multi-string.
	 */
	public String[] getStrings()
	{
		String[] res = new String[strings.size()];
		strings.toArray(res);
		return res;
	}

	/**
	 * Return the element by specified index
	 * @param index index of the element
	 * @return the element, or <code>null</code> if the index is out of range
	 */
	public String getElement(int index)
	{
		if(index < strings.size() && index >= 0)
			return (String)strings.get(index);
		else
			return null;
	}

	/**
	 *
	 * @return Elements count of this multi-string.
	 */
	public int countElements()
	{
		return strings.size();
	}
}
