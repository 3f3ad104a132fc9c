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

#include "ole32.h"

const IID IID_IUnknown = {0, 0, 0, {0xC0, 0, 0, 0, 0, 0, 0, 0x46}};
const IID IID_IClassFactory = {1, 0, 0, {0xC0, 0, 0, 0, 0, 0, 0, 0x46}};

typedef HRESULT (*QueryFn)(IUnknown *, const IID *, void **);
typedef ULONG (*RefFn)(IUnknown *);
typedef HRESULT (*CreateFn)(IUnknown *, IUnknown *, const IID *, void **);

HRESULT com_query(IUnknown *obj, const IID *riid, void **ppv)
{
	return ((QueryFn)obj->vtbl[0])(obj, riid, ppv);
}

ULONG com_addref(IUnknown *obj)
{
	return ((RefFn)obj->vtbl[1])(obj);
}

ULONG com_release(IUnknown *obj)
{
	return ((RefFn)obj->vtbl[2])(obj);
}

/* ---- initialisation: a count per thread, S_FALSE when already initialised ---- */

static __thread int init_count;
static __thread DWORD init_model;

HRESULT CoInitializeEx(void *reserved, DWORD coinit)
{
	DWORD model = coinit & COINIT_APARTMENTTHREADED;

	if (init_count > 0 && model != init_model)
		return RPC_E_CHANGED_MODE;
	init_model = model;
	return init_count++ ? S_FALSE : S_OK;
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

HRESULT CoCreateGuid(GUID *guid)
{
	FILE *f;
	size_t n = 0;

	if (!guid)
		return E_INVALIDARG;
	if ((f = fopen("/dev/urandom", "rb"))) {
		n = fread(guid, 1, sizeof *guid, f);
		fclose(f);
	}
	if (n != sizeof *guid)
		return E_OUTOFMEMORY;
	guid->Data3 = (guid->Data3 & 0x0FFF) | 0x4000;	/* version 4: random */
	guid->Data4[0] = (guid->Data4[0] & 0x3F) | 0x80;	/* RFC 4122 variant */
	return S_OK;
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
	CLSID clsid;
	IUnknown *obj;
	DWORD ctx, flags, cookie;
	int used;
};

static struct entry *classes;
static DWORD last_cookie;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

HRESULT CoRegisterClassObject(const CLSID *clsid, IUnknown *obj, DWORD ctx, DWORD flags, DWORD *cookie)
{
	struct entry *e;

	if (!init_count)
		return CO_E_NOTINITIALIZED;
	if (!clsid || !obj || !cookie)
		return E_INVALIDARG;
	if (!(e = calloc(1, sizeof *e)))
		return E_OUTOFMEMORY;
	com_addref(obj);
	e->clsid = *clsid;
	e->obj = obj;
	e->ctx = ctx;
	e->flags = flags;
	pthread_mutex_lock(&mu);
	e->cookie = *cookie = ++last_cookie;
	e->next = classes;
	classes = e;
	pthread_mutex_unlock(&mu);
	return S_OK;
}

HRESULT CoRevokeClassObject(DWORD cookie)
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
		return E_INVALIDARG;
	com_release(e->obj);
	free(e);
	return S_OK;
}

/*
 * The newest registration of clsid for ctx; a single-use registration (REGCLS_SINGLEUSE) serves
 * one request only.
 */
HRESULT com_class_object(const CLSID *clsid, DWORD ctx, const IID *riid, void **ppv)
{
	struct entry *e;
	IUnknown *obj = NULL;
	HRESULT hr;

	if (!ppv)
		return E_POINTER;
	*ppv = NULL;
	if (!init_count)
		return CO_E_NOTINITIALIZED;
	if (!clsid || !riid)
		return E_INVALIDARG;
	pthread_mutex_lock(&mu);
	for (e = classes; e; e = e->next)
		if (!memcmp(&e->clsid, clsid, sizeof *clsid) && (e->ctx & ctx) && !e->used) {
			obj = e->obj;
			e->used = !(e->flags & (REGCLS_MULTIPLEUSE | 2));
			com_addref(obj);
			break;
		}
	pthread_mutex_unlock(&mu);
	if (!obj)
		return REGDB_E_CLASSNOTREG;
	hr = com_query(obj, riid, ppv);
	com_release(obj);
	return hr;
}

HRESULT CoGetClassObject(const CLSID *clsid, DWORD ctx, void *server, const IID *riid, void **ppv)
{
	return com_class_object(clsid, ctx, riid, ppv);
}

HRESULT CoCreateInstance(const CLSID *clsid, IUnknown *outer, DWORD ctx, const IID *riid, void **ppv)
{
	IUnknown *factory;
	HRESULT hr = com_class_object(clsid, ctx, &IID_IClassFactory, (void **)&factory);

	if (hr < 0)
		return hr;
	hr = ((CreateFn)factory->vtbl[3])(factory, outer, riid, ppv);
	com_release(factory);
	return hr;
}

/* Creates the object with the first interface, then asks it for the others. */
HRESULT CoCreateInstanceEx(const CLSID *clsid, IUnknown *outer, DWORD ctx, void *server, DWORD count,
	MULTI_QI *results)
{
	IUnknown *obj;
	DWORD i, found = 0;
	HRESULT hr;

	if (!count || !results)
		return E_INVALIDARG;
	hr = CoCreateInstance(clsid, outer, ctx, results[0].pIID, (void **)&obj);
	for (i = 0; i < count; i++) {
		results[i].pItf = NULL;
		results[i].hr = hr < 0 ? hr : com_query(obj, results[i].pIID, (void **)&results[i].pItf);
		found += results[i].hr >= 0;
	}
	if (hr < 0)
		return hr;
	com_release(obj);
	return found == count ? S_OK : found ? CO_S_NOTALLINTERFACES : E_NOINTERFACE;
}

/*
 * Binds a display name. Only class monikers, "clsid:" followed by the CLSID with or without
 * braces and an optional ':', are understood: they give the class object.
 */
HRESULT CoGetObject(const WCHAR *name, void *bindOptions, const IID *riid, void **ppv)
{
	char text[64];
	unsigned v[11];
	CLSID clsid;
	size_t i;
	int n = 0;

	if (!ppv)
		return E_POINTER;
	*ppv = NULL;
	if (!name)
		return E_INVALIDARG;
	for (i = 0; i < sizeof text - 1 && name[i]; i++)
		text[i] = name[i] < 0x80 ? (char)name[i] : '?';
	text[i] = 0;
	if (strncasecmp(text, "clsid:", 6) || sscanf(text + 6 + (text[6] == '{'),
			"%8x-%4x-%4x-%2x%2x-%2x%2x%2x%2x%2x%2x%n", &v[0], &v[1], &v[2], &v[3], &v[4], &v[5],
			&v[6], &v[7], &v[8], &v[9], &v[10], &n) != 11 || name[i])
		return MK_E_SYNTAX;
	n += 6 + (text[6] == '{');
	if (text[6] == '{' && text[n++] != '}')
		return MK_E_SYNTAX;
	if (text[n] == ':')
		n++;
	if (text[n])
		return MK_E_SYNTAX;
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
int oledoc_class_of_file(const WCHAR *path, CLSID *clsid);	/* docserver.c */

HRESULT GetClassFile(const WCHAR *fileName, CLSID *clsid)
{
	static const unsigned char signature[8] = {0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1};
	unsigned char header[0x34];
	char path[4096];
	size_t n = 0, i;
	FILE *f;
	int ok;

	if (!fileName || !clsid)
		return E_INVALIDARG;
	for (i = 0; fileName[i] && n + 4 < sizeof path; i++) {	/* UTF-16 to UTF-8 */
		unsigned c = fileName[i];
		if (c >= 0xD800 && c < 0xDC00 && fileName[i + 1] >= 0xDC00 && fileName[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (fileName[++i] - 0xDC00);
		if (c < 0x80)
			path[n++] = c;
		else if (c < 0x800)
			path[n++] = 0xC0 | c >> 6;
		else {
			if (c < 0x10000)
				path[n++] = 0xE0 | c >> 12;
			else {
				path[n++] = 0xF0 | c >> 18;
				path[n++] = 0x80 | (c >> 12 & 0x3F);
			}
			path[n++] = 0x80 | (c >> 6 & 0x3F);
		}
		if (c >= 0x80)
			path[n++] = 0x80 | (c & 0x3F);
	}
	path[n] = 0;
	if (!(f = fopen(path, "rb")))
		return MK_E_CANTOPENFILE;
	ok = fread(header, 1, sizeof header, f) == sizeof header && !memcmp(header, signature, 8)
		&& header[0x1E] >= 7 && header[0x1E] <= 16
		&& !fseek(f, (((long)(header[0x30] | header[0x31] << 8 | header[0x32] << 16 | header[0x33] << 24)
			+ 1) << header[0x1E]) + 0x50, SEEK_SET)
		&& fread(clsid, 1, sizeof *clsid, f) == sizeof *clsid;
	fclose(f);
	if (!ok && oledoc_class_of_file(fileName, clsid))	/* else the registry's file types */
		ok = 1;
	return ok ? S_OK : MK_E_INVALIDEXTENSION;
}
