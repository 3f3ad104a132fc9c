/*
 * Declarations shared by the files of the oleaut32 stand-in (not the real Windows oleaut32):
 * Windows data layouts built for LP64 Linux (LONG/ULONG/HRESULT = 32 bits, OLECHAR = 16 bits,
 * pointers 8 bytes).
 */
#ifndef OLEAUT32_STANDIN_H
#define OLEAUT32_STANDIN_H

#include <stdint.h>

typedef int32_t HRESULT;
typedef int32_t LONG;
typedef uint32_t ULONG;
typedef uint32_t UINT;
typedef uint32_t LCID;
typedef uint16_t USHORT;
typedef uint16_t VARTYPE;
typedef uint16_t OLECHAR;
typedef OLECHAR *BSTR;

#define S_OK                   ((HRESULT) 0)
#define E_INVALIDARG           ((HRESULT) 0x80070057)
#define E_OUTOFMEMORY          ((HRESULT) 0x8007000E)
#define E_UNEXPECTED           ((HRESULT) 0x8000FFFF)
#define DISP_E_BADVARTYPE      ((HRESULT) 0x80020008)
#define DISP_E_TYPEMISMATCH    ((HRESULT) 0x80020005)
#define DISP_E_OVERFLOW        ((HRESULT) 0x8002000A)
#define DISP_E_BADINDEX        ((HRESULT) 0x8002000B)
#define DISP_E_ARRAYISLOCKED   ((HRESULT) 0x8002000D)

/* BSTR: a 4-byte byte count before the characters, zero-terminated (bstr.c). */
BSTR SysAllocString(const OLECHAR *s);
BSTR SysAllocStringLen(const OLECHAR *s, UINT len);
void SysFreeString(BSTR s);
UINT SysStringLen(BSTR s);

enum {
    VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_CY = 6, VT_DATE = 7,
    VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11, VT_VARIANT = 12, VT_UNKNOWN = 13,
    VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18, VT_UI4 = 19, VT_I8 = 20, VT_UI8 = 21,
    VT_INT = 22, VT_UINT = 23, VT_RECORD = 36,
    VT_ARRAY = 0x2000, VT_BYREF = 0x4000
};

typedef struct tagSAFEARRAYBOUND {
    ULONG cElements;
    LONG lLbound;
} SAFEARRAYBOUND;

/* rgsabound holds the bounds in reverse order: rgsabound[cDims - 1] is dimension 1. */
typedef struct tagSAFEARRAY {
    USHORT cDims;
    USHORT fFeatures;
    ULONG cbElements;
    ULONG cLocks;
    void *pvData;
    SAFEARRAYBOUND rgsabound[1];
} SAFEARRAY;

/* VARIANT: vt, three reserved words, then the value union (16 bytes: the record member). */
typedef struct tagVARIANT {
    VARTYPE vt;
    USHORT wReserved1, wReserved2, wReserved3;
    union {
        int64_t llVal;
        int32_t lVal;
        uint8_t bVal;
        int16_t iVal;
        float fltVal;
        double dblVal;
        int16_t boolVal;
        int32_t scode;
        int64_t cyVal;
        double date;
        BSTR bstrVal;
        void *punkVal;
        SAFEARRAY *parray;
        void *byref;
        int8_t cVal;
        uint16_t uiVal;
        uint32_t ulVal;
        uint64_t ullVal;
        struct { void *pvRecord; void *pRecInfo; } rec;
    } u;
} VARIANT;

HRESULT VariantClear(VARIANT *v);
HRESULT VariantCopy(VARIANT *dest, VARIANT *src);
HRESULT SafeArrayDestroy(SAFEARRAY *psa);
/* Helpers shared between the files, not exported. */
#define OLEAUT32_INTERNAL __attribute__((visibility("hidden")))
OLEAUT32_INTERNAL HRESULT sa_copy(SAFEARRAY *src, SAFEARRAY **dest);
OLEAUT32_INTERNAL ULONG com_addref(void *obj);
OLEAUT32_INTERNAL ULONG com_release(void *obj);

#endif
