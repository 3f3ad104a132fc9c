/*
 * Stands in for the SAFEARRAY functions of Windows' oleaut32 (this is not the real oleaut32):
 * arrays of any number of dimensions with the Windows header, elements stored and returned by
 * index, strings, interfaces and variants copied on the way in and out.
 */
#include <stdlib.h>
#include <string.h>
#include "oleaut32.h"

#define FADF_HAVEVARTYPE 0x0080
#define FADF_BSTR        0x0100
#define FADF_UNKNOWN     0x0200
#define FADF_DISPATCH    0x0400
#define FADF_VARIANT     0x0800

/* As on Windows, the element VARTYPE is kept just before the header (16 bytes keep alignment). */
#define PREFIX 16

static VARTYPE sa_vartype(SAFEARRAY *psa)
{
    return *(VARTYPE *) ((char *) psa - PREFIX);
}

static ULONG element_size(VARTYPE vt)
{
    switch (vt) {
    case VT_I1: case VT_UI1: return 1;
    case VT_I2: case VT_UI2: case VT_BOOL: return 2;
    case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR: return 4;
    case VT_I8: case VT_UI8: case VT_R8: case VT_CY: case VT_DATE:
    case VT_BSTR: case VT_UNKNOWN: case VT_DISPATCH: return 8;
    case VT_DECIMAL: return 16;
    case VT_VARIANT: return sizeof(VARIANT);
    default: return 0;
    }
}

static ULONG cell_count(SAFEARRAY *psa)
{
    ULONG count = 1;
    USHORT i;
    for (i = 0; i < psa->cDims; i++) {
        count *= psa->rgsabound[i].cElements;
    }
    return count;
}

SAFEARRAY *SafeArrayCreate(VARTYPE vt, UINT cDims, SAFEARRAYBOUND *rgsabound)
{
    ULONG size = element_size(vt);
    SAFEARRAY *psa;
    char *block;
    UINT i;
    if (size == 0 || cDims == 0 || cDims > 0xFFFF || !rgsabound) {
        return NULL;
    }
    block = calloc(1, PREFIX + sizeof(SAFEARRAY) + (cDims - 1) * sizeof(SAFEARRAYBOUND));
    if (!block) {
        return NULL;
    }
    *(VARTYPE *) block = vt;
    psa = (SAFEARRAY *) (block + PREFIX);
    psa->cDims = (USHORT) cDims;
    psa->cbElements = size;
    psa->fFeatures = FADF_HAVEVARTYPE | (vt == VT_BSTR ? FADF_BSTR : vt == VT_UNKNOWN ? FADF_UNKNOWN
            : vt == VT_DISPATCH ? FADF_DISPATCH : vt == VT_VARIANT ? FADF_VARIANT : 0);
    for (i = 0; i < cDims; i++) {
        psa->rgsabound[cDims - 1 - i] = rgsabound[i];
    }
    psa->pvData = calloc(cell_count(psa) + 1, size);
    if (!psa->pvData) {
        free(block);
        return NULL;
    }
    return psa;
}

/* Releases what the element holds (a string, an interface, a variant's contents). */
static void clear_element(VARTYPE vt, void *cell)
{
    if (vt == VT_BSTR) {
        SysFreeString(*(BSTR *) cell);
    } else if (vt == VT_UNKNOWN || vt == VT_DISPATCH) {
        com_release(*(void **) cell);
    } else if (vt == VT_VARIANT) {
        VariantClear((VARIANT *) cell);
    }
    memset(cell, 0, element_size(vt));
}

/* Copies the value at from into the empty element at cell (from points at the value itself). */
static HRESULT copy_element(VARTYPE vt, void *cell, const void *from)
{
    if (vt == VT_BSTR) {
        BSTR s = *(BSTR *) from;
        *(BSTR *) cell = s ? SysAllocStringLen(s, SysStringLen(s)) : NULL;
        return !s || *(BSTR *) cell ? S_OK : E_OUTOFMEMORY;
    }
    if (vt == VT_VARIANT) {
        ((VARIANT *) cell)->vt = VT_EMPTY;
        return VariantCopy((VARIANT *) cell, (VARIANT *) from);
    }
    memcpy(cell, from, element_size(vt));
    if (vt == VT_UNKNOWN || vt == VT_DISPATCH) {
        com_addref(*(void **) cell);
    }
    return S_OK;
}

HRESULT SafeArrayDestroy(SAFEARRAY *psa)
{
    ULONG i, count;
    if (!psa) {
        return S_OK;
    }
    if (psa->cLocks > 0) {
        return DISP_E_ARRAYISLOCKED;
    }
    count = cell_count(psa);
    for (i = 0; i < count; i++) {
        clear_element(sa_vartype(psa), (char *) psa->pvData + (size_t) i * psa->cbElements);
    }
    free(psa->pvData);
    free((char *) psa - PREFIX);
    return S_OK;
}

HRESULT sa_copy(SAFEARRAY *src, SAFEARRAY **dest)
{
    SAFEARRAYBOUND bounds[64];
    VARTYPE vt = sa_vartype(src);
    ULONG i, count = cell_count(src);
    USHORT d;
    HRESULT hr = S_OK;
    if (src->cDims > 64) {
        return E_INVALIDARG;
    }
    for (d = 0; d < src->cDims; d++) {
        bounds[d] = src->rgsabound[src->cDims - 1 - d];
    }
    *dest = SafeArrayCreate(vt, src->cDims, bounds);
    if (!*dest) {
        return E_OUTOFMEMORY;
    }
    for (i = 0; i < count && hr == S_OK; i++) {
        size_t offset = (size_t) i * src->cbElements;
        hr = copy_element(vt, (char *) (*dest)->pvData + offset, (char *) src->pvData + offset);
    }
    return hr;
}

UINT SafeArrayGetDim(SAFEARRAY *psa)
{
    return psa ? psa->cDims : 0;
}

static HRESULT get_bound(SAFEARRAY *psa, UINT nDim, SAFEARRAYBOUND **bound)
{
    if (!psa) {
        return E_INVALIDARG;
    }
    if (nDim < 1 || nDim > psa->cDims) {
        return DISP_E_BADINDEX;
    }
    *bound = &psa->rgsabound[psa->cDims - nDim];
    return S_OK;
}

HRESULT SafeArrayGetLBound(SAFEARRAY *psa, UINT nDim, LONG *plLbound)
{
    SAFEARRAYBOUND *bound;
    HRESULT hr = get_bound(psa, nDim, &bound);
    if (hr == S_OK) {
        *plLbound = bound->lLbound;
    }
    return hr;
}

HRESULT SafeArrayGetUBound(SAFEARRAY *psa, UINT nDim, LONG *plUbound)
{
    SAFEARRAYBOUND *bound;
    HRESULT hr = get_bound(psa, nDim, &bound);
    if (hr == S_OK) {
        *plUbound = bound->lLbound + (LONG) bound->cElements - 1;
    }
    return hr;
}

/* The element at rgIndices (rgIndices[0] is dimension 1, which varies fastest). */
static HRESULT find_cell(SAFEARRAY *psa, LONG *rgIndices, char **cell)
{
    size_t index = 0, stride = 1;
    USHORT d;
    if (!psa || !rgIndices) {
        return E_INVALIDARG;
    }
    for (d = 0; d < psa->cDims; d++) {
        SAFEARRAYBOUND *bound = &psa->rgsabound[psa->cDims - 1 - d];
        int64_t offset = (int64_t) rgIndices[d] - bound->lLbound;
        if (offset < 0 || offset >= bound->cElements) {
            return DISP_E_BADINDEX;
        }
        index += (size_t) offset * stride;
        stride *= bound->cElements;
    }
    *cell = (char *) psa->pvData + index * psa->cbElements;
    return S_OK;
}

HRESULT SafeArrayGetElement(SAFEARRAY *psa, LONG *rgIndices, void *pv)
{
    char *cell;
    HRESULT hr = find_cell(psa, rgIndices, &cell);
    return hr == S_OK ? copy_element(sa_vartype(psa), pv, cell) : hr;
}

/* pv points at the value, except for strings and interfaces, where pv is the value itself. */
HRESULT SafeArrayPutElement(SAFEARRAY *psa, LONG *rgIndices, void *pv)
{
    char *cell;
    VARTYPE vt;
    char old[sizeof(VARIANT)];
    HRESULT hr = find_cell(psa, rgIndices, &cell);
    if (hr != S_OK) {
        return hr;
    }
    vt = sa_vartype(psa);
    memcpy(old, cell, psa->cbElements);
    hr = copy_element(vt, cell, vt == VT_BSTR || vt == VT_UNKNOWN || vt == VT_DISPATCH ? &pv : pv);
    if (hr == S_OK) {
        clear_element(vt, old);
    } else {
        memcpy(cell, old, psa->cbElements);
    }
    return hr;
}

HRESULT SafeArrayLock(SAFEARRAY *psa)
{
    if (!psa) {
        return E_INVALIDARG;
    }
    if (psa->cLocks >= 0xFFFF) {
        return E_UNEXPECTED;
    }
    psa->cLocks++;
    return S_OK;
}

HRESULT SafeArrayUnlock(SAFEARRAY *psa)
{
    if (!psa) {
        return E_INVALIDARG;
    }
    if (psa->cLocks == 0) {
        return E_UNEXPECTED;
    }
    psa->cLocks--;
    return S_OK;
}
