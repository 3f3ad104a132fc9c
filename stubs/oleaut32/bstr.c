/*
 * Stand-in for Windows' oleaut32.dll, BSTR part (not the real library). A BSTR points to
 * UTF-16 characters followed by a 16-bit zero, preceded by a 4-byte length in bytes.
 */
#include <stdlib.h>
#include <string.h>

#include "oleaut32.h"

BSTR SysAllocStringLen(const OLECHAR *chars, UINT length)
{
	uint32_t bytes = length * sizeof(OLECHAR);
	char *block = malloc(sizeof bytes + bytes + sizeof(OLECHAR));
	BSTR result;

	if (!block)
		return NULL;
	memcpy(block, &bytes, sizeof bytes);
	result = (BSTR)(block + sizeof bytes);
	if (chars)
		memcpy(result, chars, bytes);
	else
		memset(result, 0, bytes);
	result[length] = 0;
	return result;
}

BSTR SysAllocString(const OLECHAR *chars)
{
	uint32_t length = 0;

	if (!chars)
		return NULL;
	while (chars[length])
		length++;
	return SysAllocStringLen(chars, length);
}

void SysFreeString(BSTR bstr)
{
	if (bstr)
		free((char *)bstr - sizeof(uint32_t));
}

/* The length in characters, from the prefix: embedded zeros count. */
UINT SysStringLen(BSTR bstr)
{
	uint32_t bytes;

	if (!bstr)
		return 0;
	memcpy(&bytes, (char *)bstr - sizeof bytes, sizeof bytes);
	return bytes / sizeof(OLECHAR);
}
