/*
 * Stand-in for the OLE functions of Windows' ole32 (this is not the real ole32): OleInitialize,
 * OleCreate, OleCreateFromFile, OleLoad, OleSave, OleRun, OleLockRunning, OleSetContainedObject,
 * OleDraw, CoDisconnectObject and CLSIDFromProgID, reaching objects only through their interfaces. Objects are
 * made by a class registered in the COM class table (CoCreateInstance) or else by an installed
 * document server (docserver.c), as Windows looks in the class table before the registry.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdio.h>
#include <string.h>
#include "oledoc.h"

#define CLSCTX_SERVER 0x17

static const GUID_T IID_IRunnableObject_ = STD_IID(0x00000126);

HIDDEN void *oledoc_sibling(const char *library, const char *function)
{
    Dl_info info;
    char path[4096];
    void *handle;
    const char *slash;
    if (!dladdr((void *) &oledoc_sibling, &info) || !info.dli_fname) return NULL;
    slash = strrchr(info.dli_fname, '/');
    snprintf(path, sizeof(path), "%.*slib%s.so", slash ? (int) (slash - info.dli_fname + 1) : 0,
             info.dli_fname, library);
    handle = dlopen(path, RTLD_NOW);
    return handle ? dlsym(handle, function) : NULL;
}

HIDDEN int oledoc_guid_equal(const GUID_T *a, const GUID_T *b)
{
    return a && b && !memcmp(a, b, sizeof(GUID_T));
}

/* The class of a ProgID that an installed server registered; CO_E_CLASSSTRING for others. */
HRESULT CLSIDFromProgID(const WCHAR_T *progId, GUID_T *clsid)
{
    if (!progId || !clsid) return E_INVALIDARG_;
    return oledoc_class_of_progid(progId, clsid) ? S_OK_ : (HRESULT) 0x800401F3;
}

/* OLE runs in a single-threaded apartment of COM. */
HRESULT OleInitialize(void *reserved)
{
    return CoInitializeEx(NULL, 2); /* COINIT_APARTMENTTHREADED */
}

static HRESULT create(const GUID_T *clsid, const GUID_T *iid, void **object)
{
    HRESULT hr = CoCreateInstance(clsid, NULL, CLSCTX_SERVER, iid, object);
    return hr == REGDB_E_CLASSNOTREG_ ? oledoc_create(clsid, iid, object) : hr;
}

/* Gives the new object its site and hands out the interface asked for. */
static HRESULT finish(void *oleObject, void *site, const GUID_T *iid, void **out, HRESULT hr)
{
    if (hr == S_OK_ && site) hr = CALL(oleObject, 3, HRESULT, (void *, void *))(oleObject, site);
    if (hr == S_OK_) hr = QUERY(oleObject, iid, out);
    RELEASE(oleObject);
    return hr;
}

HRESULT OleCreate(const GUID_T *clsid, const GUID_T *iid, DWORD_T render, void *format, void *site,
                  void *storage, void **out)
{
    void *object, *persist;
    HRESULT hr;
    if (!out) return E_INVALIDARG_;
    *out = NULL;
    if ((hr = create(clsid, &IID_IOleObject_, &object)) != S_OK_) return hr;
    hr = QUERY(object, &IID_IPersistStorage_, &persist);
    if (hr == S_OK_) {
        WriteClassStg(storage, clsid);
        hr = CALL(persist, 5, HRESULT, (void *, void *))(persist, storage); /* InitNew */
        RELEASE(persist);
    }
    return finish(object, site, iid, out, hr);
}

HRESULT OleCreateFromFile(const GUID_T *clsid, const WCHAR_T *file, const GUID_T *iid, DWORD_T render,
                          void *format, void *site, void *storage, void **out)
{
    GUID_T fileClass;
    void *object, *persist;
    HRESULT hr;
    if (!out || !file) return E_INVALIDARG_;
    *out = NULL;
    hr = GetClassFile(file, &fileClass);
    if (hr != S_OK_ && oledoc_class_of_file(file, &fileClass)) hr = S_OK_;
    if (hr != S_OK_) return hr;
    if ((hr = create(&fileClass, &IID_IOleObject_, &object)) != S_OK_) return hr;
    if ((hr = QUERY(object, &IID_IPersistStorage_, &persist)) == S_OK_) {
        WriteClassStg(storage, &fileClass);
        hr = CALL(persist, 5, HRESULT, (void *, void *))(persist, storage); /* InitNew */
        RELEASE(persist);
    }
    if (hr == S_OK_ && (hr = QUERY(object, &IID_IPersistFile_, &persist)) == S_OK_) {
        hr = CALL(persist, 5, HRESULT, (void *, const WCHAR_T *, DWORD_T))(persist, file, 0); /* Load, STGM_READ */
        RELEASE(persist);
    }
    return finish(object, site, iid, out, hr);
}

HRESULT OleLoad(void *storage, const GUID_T *iid, void *site, void **out)
{
    GUID_T clsid;
    void *object, *persist;
    HRESULT hr;
    if (!out) return E_INVALIDARG_;
    *out = NULL;
    if (!oledoc_storage_class(storage, &clsid)) return E_INVALIDARG_;
    if ((hr = create(&clsid, &IID_IOleObject_, &object)) != S_OK_) return hr;
    if ((hr = QUERY(object, &IID_IPersistStorage_, &persist)) == S_OK_) {
        hr = CALL(persist, 6, HRESULT, (void *, void *))(persist, storage); /* Load */
        RELEASE(persist);
    }
    return finish(object, site, iid, out, hr);
}

HRESULT OleSave(void *persistStorage, void *storage, BOOL_T sameAsLoad)
{
    GUID_T clsid;
    HRESULT hr;
    if (!persistStorage || !storage) return E_INVALIDARG_;
    hr = CALL(persistStorage, 3, HRESULT, (void *, GUID_T *))(persistStorage, &clsid); /* GetClassID */
    if (hr == S_OK_) hr = WriteClassStg(storage, &clsid);
    if (hr == S_OK_) hr = CALL(persistStorage, 7, HRESULT, (void *, void *, BOOL_T))(persistStorage, storage, sameAsLoad);
    return hr;
}

/* Runs a method of the object's IRunnableObject; an object without one is always running. */
static HRESULT runnable(void *object, int slot, BOOL_T a, BOOL_T b)
{
    void *run;
    HRESULT hr;
    if (!object) return E_INVALIDARG_;
    if (QUERY(object, &IID_IRunnableObject_, &run) != S_OK_) return S_OK_;
    hr = slot == 4 ? CALL(run, 4, HRESULT, (void *, void *))(run, NULL)
        : CALL(run, slot, HRESULT, (void *, BOOL_T, BOOL_T))(run, a, b);
    RELEASE(run);
    return hr;
}

HRESULT OleRun(void *object) { return runnable(object, 4, 0, 0); }

HRESULT OleLockRunning(void *object, BOOL_T lock, BOOL_T lastUnlockCloses) { return runnable(object, 6, lock, lastUnlockCloses); }

HRESULT OleSetContainedObject(void *object, BOOL_T contained) { return runnable(object, 7, contained, 0); }

HRESULT OleDraw(void *object, DWORD_T aspect, void *dc, const RECT_T *bounds)
{
    void *view;
    HRESULT hr;
    if (!object) return E_INVALIDARG_;
    if ((hr = QUERY(object, &IID_IViewObject_, &view)) != S_OK_) return hr;
    hr = CALL(view, 3, HRESULT, (void *, DWORD_T, int32_t, void *, void *, void *, void *, const RECT_T *,
                                  const RECT_T *, void *, uintptr_t))(view, aspect, -1, NULL, NULL, NULL, dc,
                                                                      bounds, NULL, NULL, 0);
    RELEASE(view);
    return hr;
}

/* No object of this process is reached through proxies, so there is no connection to cut. */
HRESULT CoDisconnectObject(void *object, DWORD_T reserved)
{
    void *unknown;
    if (!object || QUERY(object, &IID_IUnknown_, &unknown) != S_OK_) return E_INVALIDARG_;
    RELEASE(unknown);
    return S_OK_;
}
