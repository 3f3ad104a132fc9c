/*
 * Shared declarations of the stand-in for Windows' ole32.dll (not the real library): the
 * Windows types and HRESULT values it uses, laid out as on Windows but for LP64 Linux
 * (LONG/ULONG/DWORD/HRESULT are 32 bits, WCHAR is 16 bits, pointers are 8 bytes).
 */
#ifndef STUB_OLE32_H
#define STUB_OLE32_H

#include <stddef.h>
#include <stdint.h>

typedef int32_t HRESULT;
typedef uint32_t DWORD;
typedef uint32_t ULONG;
typedef uint16_t WCHAR;

typedef struct {
	uint32_t Data1;
	uint16_t Data2, Data3;
	uint8_t Data4[8];
} GUID, IID, CLSID;

/* A COM object: its first member points to its vtable. */
typedef struct IUnknown { void **vtbl; } IUnknown;

typedef struct {
	const IID *pIID;
	IUnknown *pItf;
	HRESULT hr;
} MULTI_QI;

#define S_OK                  0
#define S_FALSE               1
#define CO_S_NOTALLINTERFACES 0x00080012
#define E_NOINTERFACE         ((HRESULT)0x80004002)
#define E_POINTER             ((HRESULT)0x80004003)
#define E_OUTOFMEMORY         ((HRESULT)0x8007000E)
#define E_INVALIDARG          ((HRESULT)0x80070057)
#define REGDB_E_CLASSNOTREG   ((HRESULT)0x80040154)
#define MK_E_UNAVAILABLE      ((HRESULT)0x800401E3)
#define MK_E_SYNTAX           ((HRESULT)0x800401E4)
#define MK_E_INVALIDEXTENSION ((HRESULT)0x800401E6)
#define MK_E_CANTOPENFILE     ((HRESULT)0x800401EA)
#define CO_E_NOTINITIALIZED   ((HRESULT)0x800401F0)
#define RPC_E_CHANGED_MODE    ((HRESULT)0x80010106)

#define COINIT_APARTMENTTHREADED 2
#define REGCLS_MULTIPLEUSE       1

extern const IID IID_IUnknown, IID_IClassFactory;

/* The IUnknown and IClassFactory methods, called through the object's vtable. */
HRESULT com_query(IUnknown *obj, const IID *riid, void **ppv);
ULONG com_addref(IUnknown *obj);
ULONG com_release(IUnknown *obj);

/* Finds the registered class object of clsid for context ctx, QueryInterface'd for riid. */
HRESULT com_class_object(const CLSID *clsid, DWORD ctx, const IID *riid, void **ppv);

#endif
