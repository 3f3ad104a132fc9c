/*
 * Stands in for the VARIANT functions of Windows' oleaut32 (this is not the real oleaut32):
 * init, clear, copy, copy through a reference and change of type between numbers, booleans
 * and strings.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include "oleaut32.h"

typedef ULONG (*RefFunc)(void *);

ULONG com_addref(void *obj)
{
    return obj ? ((RefFunc) (*(void ***) obj)[1])(obj) : 0;
}

ULONG com_release(void *obj)
{
    return obj ? ((RefFunc) (*(void ***) obj)[2])(obj) : 0;
}

void VariantInit(VARIANT *v)
{
    v->vt = VT_EMPTY;
}

HRESULT VariantClear(VARIANT *v)
{
    HRESULT hr = S_OK;
    if (!(v->vt & VT_BYREF)) {
        if (v->vt & VT_ARRAY) {
            hr = SafeArrayDestroy(v->u.parray);
        } else if (v->vt == VT_BSTR) {
            SysFreeString(v->u.bstrVal);
        } else if (v->vt == VT_UNKNOWN || v->vt == VT_DISPATCH) {
            com_release(v->u.punkVal);
        } else if (v->vt == VT_RECORD) {
            com_release(v->u.rec.pRecInfo);
        }
        if (hr != S_OK) {
            return hr;
        }
    }
    v->vt = VT_EMPTY;
    memset(&v->u, 0, sizeof(v->u));
    return S_OK;
}

/* Makes dest (not yet holding anything) a deep copy of the direct value src. */
static HRESULT copy_value(VARIANT *dest, const VARIANT *src)
{
    *dest = *src;
    if (src->vt & VT_BYREF) {
        return S_OK;
    }
    if (src->vt & VT_ARRAY) {
        return src->u.parray ? sa_copy(src->u.parray, &dest->u.parray) : S_OK;
    }
    if (src->vt == VT_BSTR && src->u.bstrVal) {
        dest->u.bstrVal = SysAllocStringLen(src->u.bstrVal, SysStringLen(src->u.bstrVal));
        return dest->u.bstrVal ? S_OK : E_OUTOFMEMORY;
    }
    if (src->vt == VT_UNKNOWN || src->vt == VT_DISPATCH) {
        com_addref(src->u.punkVal);
    } else if (src->vt == VT_RECORD) {
        com_addref(src->u.rec.pRecInfo);
    }
    return S_OK;
}

HRESULT VariantCopy(VARIANT *dest, VARIANT *src)
{
    VARIANT copy;
    HRESULT hr;
    if (dest == src) {
        return S_OK;
    }
    hr = copy_value(&copy, src);
    if (hr == S_OK && (hr = VariantClear(dest)) == S_OK) {
        *dest = copy;
    }
    return hr;
}

static size_t value_size(VARTYPE vt)
{
    switch (vt) {
    case VT_I1: case VT_UI1: return 1;
    case VT_I2: case VT_UI2: case VT_BOOL: return 2;
    case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR: return 4;
    case VT_VARIANT: return sizeof(VARIANT);
    case VT_DECIMAL: return 16;
    default: return 8;
    }
}

/* The direct value that the by-reference variant src points at, deep-copied into dest. */
static HRESULT deref_copy(VARIANT *dest, const VARIANT *src)
{
    VARIANT direct;
    VARTYPE vt = src->vt & ~VT_BYREF;
    if (!(src->vt & VT_BYREF)) {
        return copy_value(dest, src);
    }
    if (!src->u.byref) {
        return E_INVALIDARG;
    }
    if (vt == VT_VARIANT) {
        return deref_copy(dest, (const VARIANT *) src->u.byref);
    }
    memset(&direct, 0, sizeof(direct));
    direct.vt = vt;
    if (vt == VT_DECIMAL) {
        memcpy(&direct, src->u.byref, 16);
        direct.vt = vt;
    } else {
        memcpy(&direct.u, src->u.byref, value_size(vt));
    }
    return copy_value(dest, &direct);
}

HRESULT VariantCopyInd(VARIANT *dest, VARIANT *src)
{
    VARIANT copy;
    HRESULT hr = deref_copy(&copy, src);
    if (hr == S_OK && (dest == src || (hr = VariantClear(dest)) == S_OK)) {
        if (dest == src) {
            src->vt = VT_EMPTY;
        }
        *dest = copy;
    }
    return hr;
}

/* ---- change of type ---- */

static int is_integer(VARTYPE vt)
{
    switch (vt) {
    case VT_I1: case VT_UI1: case VT_I2: case VT_UI2: case VT_I4: case VT_UI4: case VT_I8:
    case VT_UI8: case VT_INT: case VT_UINT: case VT_ERROR: case VT_EMPTY: case VT_BOOL:
        return 1;
    default:
        return 0;
    }
}

static int is_float(VARTYPE vt)
{
    return vt == VT_R4 || vt == VT_R8 || vt == VT_DATE || vt == VT_CY;
}

static int64_t get_integer(const VARIANT *v)
{
    switch (v->vt) {
    case VT_I1: return v->u.cVal;
    case VT_UI1: return v->u.bVal;
    case VT_I2: case VT_BOOL: return v->u.iVal;
    case VT_UI2: return v->u.uiVal;
    case VT_I4: case VT_INT: case VT_ERROR: return v->u.lVal;
    case VT_UI4: case VT_UINT: return v->u.ulVal;
    case VT_I8: case VT_UI8: return v->u.llVal;
    default: return 0;
    }
}

static double get_float(const VARIANT *v)
{
    switch (v->vt) {
    case VT_R4: return v->u.fltVal;
    case VT_CY: return v->u.cyVal / 10000.0;
    default: return v->u.dblVal;
    }
}

/* Parses a BSTR as a number; 0 when it is not one. */
static int parse_number(BSTR s, double *result)
{
    char text[64];
    char *end;
    UINT i, len = s ? SysStringLen(s) : 0;
    if (len == 0 || len >= sizeof(text)) {
        return 0;
    }
    for (i = 0; i < len; i++) {
        if (s[i] == 0 || s[i] > 0x7F) {
            return 0;
        }
        text[i] = (char) s[i];
    }
    text[len] = 0;
    if (strcasecmp(text, "true") == 0 || strcasecmp(text, "false") == 0) {
        *result = text[0] == 't' || text[0] == 'T' ? -1 : 0;
        return 1;
    }
    errno = 0;
    *result = strtod(text, &end);
    while (*end == ' ') {
        end++;
    }
    return end != text && *end == 0 && errno == 0;
}

static BSTR make_bstr(const char *text)
{
    OLECHAR wide[64];
    UINT i, len = (UINT) strlen(text);
    for (i = 0; i < len && i < 63; i++) {
        wide[i] = (unsigned char) text[i];
    }
    return SysAllocStringLen(wide, i);
}

/* Rounds half to even, as Windows does when it converts to an integer type. */
static double round_even(double d)
{
    double t, frac;
    if (d >= 4503599627370496.0 || d <= -4503599627370496.0) {
        return d; /* already whole */
    }
    t = (double) (int64_t) d;
    frac = d - t;
    if (frac > 0.5 || (frac == 0.5 && ((int64_t) t & 1))) {
        t += 1;
    } else if (frac < -0.5 || (frac == -0.5 && ((int64_t) t & 1))) {
        t -= 1;
    }
    return t;
}

/* Stores the number d into out as type vt, checking its range. */
static HRESULT store_number(VARIANT *out, VARTYPE vt, double d)
{
    double r = vt == VT_R4 || vt == VT_R8 || vt == VT_DATE || vt == VT_CY ? d : round_even(d);
    static const struct { VARTYPE vt; double lo, hi; } ranges[] = {
        {VT_I1, -128, 127}, {VT_UI1, 0, 255}, {VT_I2, -32768, 32767}, {VT_UI2, 0, 65535},
        {VT_I4, -2147483648.0, 2147483647.0}, {VT_INT, -2147483648.0, 2147483647.0},
        {VT_UI4, 0, 4294967295.0}, {VT_UINT, 0, 4294967295.0}, {VT_ERROR, -2147483648.0, 2147483647.0},
        {VT_I8, -9223372036854775808.0, 9223372036854775807.0}, {VT_UI8, 0, 18446744073709551615.0},
        {VT_R4, -3.402823466e38, 3.402823466e38}, {VT_CY, -922337203685477.5808, 922337203685477.5807}
    };
    size_t i;
    for (i = 0; i < sizeof(ranges) / sizeof(ranges[0]); i++) {
        if (ranges[i].vt == vt && (r < ranges[i].lo || r > ranges[i].hi)) {
            return DISP_E_OVERFLOW;
        }
    }
    memset(&out->u, 0, sizeof(out->u));
    out->vt = vt;
    switch (vt) {
    case VT_I1: out->u.cVal = (int8_t) r; break;
    case VT_UI1: out->u.bVal = (uint8_t) r; break;
    case VT_I2: out->u.iVal = (int16_t) r; break;
    case VT_UI2: out->u.uiVal = (uint16_t) r; break;
    case VT_BOOL: out->u.boolVal = d != 0 ? -1 : 0; break;
    case VT_I4: case VT_INT: case VT_ERROR: out->u.lVal = (int32_t) r; break;
    case VT_UI4: case VT_UINT: out->u.ulVal = (uint32_t) r; break;
    case VT_I8: out->u.llVal = (int64_t) r; break;
    case VT_UI8: out->u.ullVal = (uint64_t) r; break;
    case VT_R4: out->u.fltVal = (float) r; break;
    case VT_CY: out->u.cyVal = (int64_t) round_even(r * 10000); break;
    default: out->u.dblVal = r; break;
    }
    return S_OK;
}

/* Converts the direct value in into a new value of type vt in out. */
static HRESULT convert(VARIANT *out, const VARIANT *in, VARTYPE vt)
{
    char text[64];
    double d;
    if (in->vt == vt) {
        return copy_value(out, in);
    }
    if (vt == VT_EMPTY) {
        memset(out, 0, sizeof(*out));
        return S_OK;
    }
    if (vt == VT_BSTR) {
        if (in->vt == VT_EMPTY) {
            text[0] = 0;
        } else if (in->vt == VT_BOOL) {
            strcpy(text, in->u.boolVal ? "True" : "False");
        } else if (is_integer(in->vt)) {
            snprintf(text, sizeof(text), in->vt == VT_UI8 ? "%llu" : "%lld",
                     (long long) get_integer(in));
        } else if (is_float(in->vt) && in->vt != VT_DATE) {
            snprintf(text, sizeof(text), in->vt == VT_R4 ? "%.7G" : "%.15G", get_float(in));
        } else {
            return DISP_E_TYPEMISMATCH;
        }
        memset(out, 0, sizeof(*out));
        out->vt = VT_BSTR;
        out->u.bstrVal = make_bstr(text);
        return out->u.bstrVal ? S_OK : E_OUTOFMEMORY;
    }
    if (!is_integer(vt) && !is_float(vt)) {
        return DISP_E_TYPEMISMATCH;
    }
    if (in->vt == VT_BSTR) {
        if (!parse_number(in->u.bstrVal, &d)) {
            return DISP_E_TYPEMISMATCH;
        }
    } else if (is_integer(in->vt)) {
        d = (double) get_integer(in);
    } else if (is_float(in->vt)) {
        d = get_float(in);
    } else {
        return DISP_E_TYPEMISMATCH;
    }
    memset(out, 0, sizeof(*out));
    return store_number(out, vt, d);
}

HRESULT VariantChangeTypeEx(VARIANT *dest, VARIANT *src, LCID lcid, USHORT flags, VARTYPE vt)
{
    VARIANT direct, result;
    HRESULT hr = deref_copy(&direct, src);
    (void) lcid;
    (void) flags;
    if (hr != S_OK) {
        return hr;
    }
    hr = convert(&result, &direct, vt);
    VariantClear(&direct);
    if (hr == S_OK) {
        hr = VariantClear(dest);
        if (hr == S_OK) {
            *dest = result;
        } else {
            VariantClear(&result);
        }
    }
    return hr;
}

HRESULT VariantChangeType(VARIANT *dest, VARIANT *src, USHORT flags, VARTYPE vt)
{
    return VariantChangeTypeEx(dest, src, 0, flags, vt);
}
