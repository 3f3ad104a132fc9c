/*
 * Stand-in for Windows' ole32.dll, COM runtime part (not the real library): initialisation
 * counts, GUIDs, task memory, and a class table. CoRegisterClassObject files a class object
 * (AddRef'd) under its CLSID; CoGetClassObject, CoCreateInstance(Ex) and CoGetObject("clsid:...")
 * find it and call it through its vtable (QueryInterface for IClassFactory, then CreateInstance).
 * GetClassFile reads the CLSID of a compound file's root storage entry, as Windows does.
 */
#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "oledoc.h"

#define CO_S_NOTALLINTERFACES_ ((HRESULT) 0x00080012)
#define MK_E_SYNTAX_ ((HRESULT) 0x800401E4)
#define MK_E_INVALIDEXTENSION_ ((HRESULT) 0x800401E6)
#define MK_E_CANTOPENFILE_ ((HRESULT) 0x800401EA)
#define CO_E_NOTINITIALIZED_ ((HRESULT) 0x800401F0)
#define RPC_E_CHANGED_MODE_ ((HRESULT) 0x80010106)
#define COINIT_APARTMENTTHREADED 2
#define REGCLS_MULTIPLEUSE 1

static const GUID_T IID_IClassFactory_ = STD_IID(0x00000001);

typedef struct { const GUID_T *pIID; void *pItf; HRESULT hr; } MULTI_QI;

/* ---- initialisation: a count per thread, S_FALSE when already initialised ---- */

static __thread int init_count;
static __thread DWORD_T init_model;

HRESULT CoInitializeEx(void *reserved, DWORD_T coinit)
{
	DWORD_T model = coinit & COINIT_APARTMENTTHREADED;

	if (init_count > 0 && model != init_model)
		return RPC_E_CHANGED_MODE_;
	init_model = model;
	return init_count++ ? S_FALSE_ : S_OK_;
}

HRESULT CoInitialize(void *reserved)
{
	return CoInitializeEx(reserved, COINIT_APARTMENTTHREADED);
}

void CoUninitialize(void)
{
	if (init_count > 0)
		init_count--;
}

/* ---- GUIDs and task memory ---- */

HRESULT CoCreateGuid(GUID_T *guid)
{
	FILE *f;
	size_t n = 0;

	if (!guid)
		return E_INVALIDARG_;
	if ((f = fopen("/dev/urandom", "rb"))) {
		n = fread(guid, 1, sizeof *guid, f);
		fclose(f);
	}
	if (n != sizeof *guid)
		return E_OUTOFMEMORY_;
	guid->Data3 = (guid->Data3 & 0x0FFF) | 0x4000;	/* version 4: random */
	guid->Data4[0] = (guid->Data4[0] & 0x3F) | 0x80;	/* RFC 4122 variant */
	return S_OK_;
}

void *CoTaskMemAlloc(size_t size)
{
	return malloc(size);
}

void *CoTaskMemRealloc(void *p, size_t size)
{
	return realloc(p, size);
}

void CoTaskMemFree(void *p)
{
	free(p);
}

/* ---- the class table ---- */

struct entry {
	struct entry *next;
	GUID_T clsid;
	void *obj;
	DWORD_T ctx, flags, cookie;
	int used;
};

static struct entry *classes;
static DWORD_T last_cookie;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

HRESULT CoRegisterClassObject(const GUID_T *clsid, void *obj, DWORD_T ctx, DWORD_T flags, DWORD_T *cookie)
{
	struct entry *e;

	if (!init_count)
		return CO_E_NOTINITIALIZED_;
	if (!clsid || !obj || !cookie)
		return E_INVALIDARG_;
	if (!(e = calloc(1, sizeof *e)))
		return E_OUTOFMEMORY_;
	ADDREF(obj);
	e->clsid = *clsid;
	e->obj = obj;
	e->ctx = ctx;
	e->flags = flags;
	pthread_mutex_lock(&mu);
	e->cookie = *cookie = ++last_cookie;
	e->next = classes;
	classes = e;
	pthread_mutex_unlock(&mu);
	return S_OK_;
}

HRESULT CoRevokeClassObject(DWORD_T cookie)
{
	struct entry **p, *e = NULL;

	pthread_mutex_lock(&mu);
	for (p = &classes; *p; p = &(*p)->next)
		if ((*p)->cookie == cookie) {
			e = *p;
			*p = e->next;
			break;
		}
	pthread_mutex_unlock(&mu);
	if (!e)
		return E_INVALIDARG_;
	RELEASE(e->obj);
	free(e);
	return S_OK_;
}

/*
 * The newest registration of clsid for ctx; a single-use registration (REGCLS_SINGLEUSE) serves
 * one request only.
 */
static HRESULT com_class_object(const GUID_T *clsid, DWORD_T ctx, const GUID_T *riid, void **ppv)
{
	struct entry *e;
	void *obj = NULL;
	HRESULT hr;

	if (!ppv)
		return E_POINTER_;
	*ppv = NULL;
	if (!init_count)
		return CO_E_NOTINITIALIZED_;
	if (!clsid || !riid)
		return E_INVALIDARG_;
	pthread_mutex_lock(&mu);
	for (e = classes; e; e = e->next)
		if (!memcmp(&e->clsid, clsid, sizeof *clsid) && (e->ctx & ctx) && !e->used) {
			obj = e->obj;
			e->used = !(e->flags & (REGCLS_MULTIPLEUSE | 2));
			ADDREF(obj);
			break;
		}
	pthread_mutex_unlock(&mu);
	if (!obj)
		return REGDB_E_CLASSNOTREG_;
	hr = QUERY(obj, riid, ppv);
	RELEASE(obj);
	return hr;
}

HRESULT CoGetClassObject(const GUID_T *clsid, DWORD_T ctx, void *server, const GUID_T *riid, void **ppv)
{
	return com_class_object(clsid, ctx, riid, ppv);
}

HRESULT CoCreateInstance(const GUID_T *clsid, void *outer, DWORD_T ctx, const GUID_T *riid, void **ppv)
{
	void *factory;
	HRESULT hr = com_class_object(clsid, ctx, &IID_IClassFactory_, (void **)&factory);

	if (hr < 0)
		return hr;
	hr = CALL(factory, 3, HRESULT, (void *, void *, const GUID_T *, void **))(factory, outer, riid, ppv);
	RELEASE(factory);
	return hr;
}

/* Creates the object with the first interface, then asks it for the others. */
HRESULT CoCreateInstanceEx(const GUID_T *clsid, void *outer, DWORD_T ctx, void *server, DWORD_T count,
	MULTI_QI *results)
{
	void *obj;
	DWORD_T i, found = 0;
	HRESULT hr;

	if (!count || !results)
		return E_INVALIDARG_;
	hr = CoCreateInstance(clsid, outer, ctx, results[0].pIID, (void **)&obj);
	for (i = 0; i < count; i++) {
		results[i].pItf = NULL;
		results[i].hr = hr < 0 ? hr : QUERY(obj, results[i].pIID, (void **)&results[i].pItf);
		found += results[i].hr >= 0;
	}
	if (hr < 0)
		return hr;
	RELEASE(obj);
	return found == count ? S_OK_ : found ? CO_S_NOTALLINTERFACES_ : E_NOINTERFACE_;
}

/*
 * Binds a display name. Only class monikers, "clsid:" followed by the CLSID with or without
 * braces and an optional ':', are understood: they give the class object.
 */
HRESULT CoGetObject(const WCHAR_T *name, void *bindOptions, const GUID_T *riid, void **ppv)
{
	char text[64];
	unsigned v[11];
	GUID_T clsid;
	size_t i;
	int n = 0;

	if (!ppv)
		return E_POINTER_;
	*ppv = NULL;
	if (!name)
		return E_INVALIDARG_;
	for (i = 0; i < sizeof text - 1 && name[i]; i++)
		text[i] = name[i] < 0x80 ? (char)name[i] : '?';
	text[i] = 0;
	if (strncasecmp(text, "clsid:", 6) || sscanf(text + 6 + (text[6] == '{'),
			"%8x-%4x-%4x-%2x%2x-%2x%2x%2x%2x%2x%2x%n", &v[0], &v[1], &v[2], &v[3], &v[4], &v[5],
			&v[6], &v[7], &v[8], &v[9], &v[10], &n) != 11 || name[i])
		return MK_E_SYNTAX_;
	n += 6 + (text[6] == '{');
	if (text[6] == '{' && text[n++] != '}')
		return MK_E_SYNTAX_;
	if (text[n] == ':')
		n++;
	if (text[n])
		return MK_E_SYNTAX_;
	clsid.Data1 = v[0];
	clsid.Data2 = v[1];
	clsid.Data3 = v[2];
	for (i = 0; i < 8; i++)
		clsid.Data4[i] = v[3 + i];
	return com_class_object(&clsid, 0xFFFFFFFF, riid, ppv);
}

/*
 * The CLSID of a file: a compound file (signature D0 CF 11 E0 A1 B1 1A E1) keeps it in its root
 * storage entry, the first entry of the first directory sector (header: sector shift at 0x1E,
 * first directory sector at 0x30; the entry's CLSID at 0x50). Other files have the class that an
 * installed server registered for their extension (docserver.c), if any.
 */
HRESULT GetClassFile(const WCHAR_T *fileName, GUID_T *clsid)
{
	static const unsigned char signature[8] = {0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1};
	unsigned char header[0x34];
	char path[4096];
	FILE *f;
	int ok;

	if (!fileName || !clsid)
		return E_INVALIDARG_;
	oledoc_path(fileName, path, sizeof path);
	if (!(f = fopen(path, "rb")))
		return MK_E_CANTOPENFILE_;
	ok = fread(header, 1, sizeof header, f) == sizeof header && !memcmp(header, signature, 8)
		&& header[0x1E] >= 7 && header[0x1E] <= 16
		&& !fseek(f, (((long)(header[0x30] | header[0x31] << 8 | header[0x32] << 16 | header[0x33] << 24)
			+ 1) << header[0x1E]) + 0x50, SEEK_SET)
		&& fread(clsid, 1, sizeof *clsid, f) == sizeof *clsid;
	fclose(f);
	if (!ok && oledoc_class_of_file(fileName, clsid))	/* else the registry's file types */
		ok = 1;
	return ok ? S_OK_ : MK_E_INVALIDEXTENSION_;
}
