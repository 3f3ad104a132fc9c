/*
 * Shared declarations of the ole32 stand-in (com.c, ole.c, storage.c, docserver.c); this is not
 * Windows' ole32. Windows layouts for LP64: HRESULT, ULONG, DWORD, BOOL 4 bytes; WCHAR 2 bytes;
 * pointers and handles 8 bytes.
 */
#ifndef OLEDOC_H
#define OLEDOC_H

#include <stdint.h>
#include <stddef.h>

typedef int32_t HRESULT;
typedef uint32_t ULONG_T;
typedef uint32_t DWORD_T;
typedef int32_t BOOL_T;
typedef uint16_t WCHAR_T;
typedef struct { uint32_t Data1; uint16_t Data2, Data3; uint8_t Data4[8]; } GUID_T;
typedef struct { int32_t left, top, right, bottom; } RECT_T;
typedef struct { int32_t cx, cy; } SIZE_T32;
typedef struct {
    WCHAR_T *pwcsName; DWORD_T type; uint64_t cbSize; uint64_t mtime, ctime, atime;
    DWORD_T grfMode, grfLocksSupported; GUID_T clsid; DWORD_T grfStateBits, reserved;
} STATSTG_T;

#define S_OK_ 0
#define S_FALSE_ 1
#define E_NOTIMPL_ ((HRESULT) 0x80004001)
#define E_NOINTERFACE_ ((HRESULT) 0x80004002)
#define E_POINTER_ ((HRESULT) 0x80004003)
#define E_FAIL_ ((HRESULT) 0x80004005)
#define E_UNEXPECTED_ ((HRESULT) 0x8000FFFF)
#define E_OUTOFMEMORY_ ((HRESULT) 0x8007000E)
#define E_INVALIDARG_ ((HRESULT) 0x80070057)
#define REGDB_E_CLASSNOTREG_ ((HRESULT) 0x80040154)
#define STG_E_INVALIDFUNCTION_ ((HRESULT) 0x80030001)
#define STG_E_FILENOTFOUND_ ((HRESULT) 0x80030002)
#define STG_E_READFAULT_ ((HRESULT) 0x8003001E)
#define STG_E_FILEALREADYEXISTS_ ((HRESULT) 0x80030050)
#define STG_E_INVALIDHEADER_ ((HRESULT) 0x800300FB)
#define STG_E_WRITEFAULT_ ((HRESULT) 0x8003001D)

/* A standard interface identifier {n-0000-0000-C000-000000000046}. */
#define STD_IID(n) { n, 0, 0, { 0xC0, 0, 0, 0, 0, 0, 0, 0x46 } }

/* Interfaces that more than one part of the stand-in asks for */
static const GUID_T IID_IUnknown_ = STD_IID(0x00000000);
static const GUID_T IID_IPersistStorage_ = STD_IID(0x0000010A);
static const GUID_T IID_IPersistFile_ = STD_IID(0x0000010B);
static const GUID_T IID_IOleObject_ = STD_IID(0x00000112);
static const GUID_T IID_IViewObject_ = STD_IID(0x0000010D);

/* Calls slot of obj's vtable: CALL(obj, slot, ret, (argument types))(obj, arguments) */
#define CALL(obj, slot, ret, types) ((ret (*) types) ((*(void ***) (obj))[slot]))
#define QUERY(obj, iid, out) CALL(obj, 0, HRESULT, (void *, const GUID_T *, void **))(obj, iid, (void **) (out))
#define ADDREF(obj) CALL(obj, 1, ULONG_T, (void *))(obj)
#define RELEASE(obj) CALL(obj, 2, ULONG_T, (void *))(obj)

#define HIDDEN __attribute__((visibility("hidden")))

/* A function of another stand-in library next to this one, e.g. ("user32", "SetFocus"). */
HIDDEN void *oledoc_sibling(const char *library, const char *function);
HIDDEN int oledoc_guid_equal(const GUID_T *a, const GUID_T *b);
/* The file name as a path of this system (UTF-16 to UTF-8); 0 when it does not fit in size. */
HIDDEN int oledoc_path(const WCHAR_T *name, char *path, size_t size);

/* Installed document servers (the registry's part): class of a ProgID, of a file, and creation. */
HIDDEN int oledoc_class_of_progid(const WCHAR_T *progId, GUID_T *clsid);
HIDDEN int oledoc_class_of_file(const WCHAR_T *path, GUID_T *clsid);
HIDDEN HRESULT oledoc_create(const GUID_T *clsid, const GUID_T *iid, void **object);

/* The storage a docfile made by this stand-in keeps its class in. */
HIDDEN int oledoc_storage_class(void *storage, GUID_T *clsid);
HRESULT WriteClassStg(void *storage, const GUID_T *clsid);

/* The COM runtime (com.c) */
HRESULT CoCreateInstance(const GUID_T *, void *, DWORD_T, const GUID_T *, void **);
HRESULT GetClassFile(const WCHAR_T *, GUID_T *);
HRESULT CoInitializeEx(void *, DWORD_T);

#endif
