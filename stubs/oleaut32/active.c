/*
 * Stand-in for Windows' oleaut32.dll, active objects (not the real library). Nothing here
 * registers a running object (there is no RegisterActiveObject), so no class has one running.
 */
#include <stddef.h>
#include "oleaut32.h"

#define MK_E_UNAVAILABLE ((int32_t)0x800401E3)

int32_t GetActiveObject(const void *clsid, void *reserved, void **ppunk)
{
	if (!clsid || !ppunk)
		return E_INVALIDARG;
	*ppunk = NULL;
	return MK_E_UNAVAILABLE;
}
