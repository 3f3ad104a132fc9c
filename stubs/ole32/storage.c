/*
 * Stand-in for the structured storage functions of Windows' ole32 (this is not the real ole32):
 * CreateILockBytesOnHGlobal and GetHGlobalFromILockBytes (an ILockBytes over a global memory
 * block of the kernel32 stand-in), StgCreateDocfileOnILockBytes and StgOpenStorageOnILockBytes
 * (an IStorage of named IStreams kept in memory), and WriteClassStg.
 * The storage writes itself to its ILockBytes on Commit and on its last Release, in a plain
 * format of its own (not the compound file format): "SSTG", the class id, the stream count,
 * then per stream its name (32 WCHARs) and its size (4 bytes) before its bytes.
 */
#define _GNU_SOURCE
#include <stdlib.h>
#include <string.h>
#include "oledoc.h"

#define MAX_STREAMS 16
#define NAME_LENGTH 32
#define STGM_CREATE 0x1000

typedef void *HGLOBAL_T;

static const GUID_T IID_ILockBytes_ = STD_IID(0x0000000A);
static const GUID_T IID_IStorage_ = STD_IID(0x0000000B);
static const GUID_T IID_IStream_ = STD_IID(0x0000000C);

/* kernel32 stand-in */
#define KERNEL(name, ret, types) ((ret (*) types) oledoc_sibling("kernel32", name))

struct lockbytes { void *const *vtbl; int32_t refs; HGLOBAL_T global; BOOL_T deleteOnRelease; };
struct stream_data { WCHAR_T name[NAME_LENGTH]; unsigned char *bytes; uint32_t size; };
struct storage {
    void *const *vtbl; int32_t refs; struct lockbytes *bytes; GUID_T clsid;
    int count; struct stream_data streams[MAX_STREAMS];
};
struct stream { void *const *vtbl; int32_t refs; struct storage *owner; int index; uint64_t position; };

static void *const lockbytes_vtbl[10];
static void *const storage_vtbl[18];
static void *const stream_vtbl[14];

static HRESULT query(void *self, const GUID_T *iid, void **out, const GUID_T *own)
{
    if (!out) return E_POINTER_;
    if (oledoc_guid_equal(iid, &IID_IUnknown_) || oledoc_guid_equal(iid, own)) {
        *out = self;
        ADDREF(self);
        return S_OK_;
    }
    *out = NULL;
    return E_NOINTERFACE_;
}

static ULONG_T addref(void *self) { return ++((struct lockbytes *) self)->refs; }

static HRESULT stg_unsupported(void) { return STG_E_INVALIDFUNCTION_; }

/* ---- ILockBytes over a global memory block ---- */

static HRESULT lb_query(void *self, const GUID_T *iid, void **out) { return query(self, iid, out, &IID_ILockBytes_); }

static ULONG_T lb_release(struct lockbytes *lb)
{
    int32_t refs = --lb->refs;
    if (refs == 0) {
        if (lb->deleteOnRelease) KERNEL("GlobalFree", HGLOBAL_T, (HGLOBAL_T))(lb->global);
        free(lb);
    }
    return refs;
}

static HRESULT lb_read(struct lockbytes *lb, uint64_t offset, void *buffer, ULONG_T count, ULONG_T *read)
{
    size_t size = KERNEL("GlobalSize", size_t, (HGLOBAL_T))(lb->global);
    char *data;
    ULONG_T n = offset >= size ? 0 : (size - offset < count ? (ULONG_T) (size - offset) : count);
    if (!buffer) return E_POINTER_;
    data = KERNEL("GlobalLock", void *, (HGLOBAL_T))(lb->global);
    if (n) memcpy(buffer, data + offset, n);
    KERNEL("GlobalUnlock", BOOL_T, (HGLOBAL_T))(lb->global);
    if (read) *read = n;
    return S_OK_;
}

static HRESULT lb_set_size(struct lockbytes *lb, uint64_t size)
{
    return KERNEL("GlobalReAlloc", HGLOBAL_T, (HGLOBAL_T, size_t, uint32_t))(lb->global, size, 0x0002)
        ? S_OK_ : E_OUTOFMEMORY_;
}

static HRESULT lb_write(struct lockbytes *lb, uint64_t offset, const void *buffer, ULONG_T count, ULONG_T *written)
{
    char *data;
    if (!buffer) return E_POINTER_;
    if (offset + count > KERNEL("GlobalSize", size_t, (HGLOBAL_T))(lb->global)
        && lb_set_size(lb, offset + count) != S_OK_) return STG_E_WRITEFAULT_;
    data = KERNEL("GlobalLock", void *, (HGLOBAL_T))(lb->global);
    memcpy(data + offset, buffer, count);
    KERNEL("GlobalUnlock", BOOL_T, (HGLOBAL_T))(lb->global);
    if (written) *written = count;
    return S_OK_;
}

static HRESULT lb_flush(struct lockbytes *lb) { return S_OK_; }

static HRESULT lb_lock_region(struct lockbytes *lb, uint64_t offset, uint64_t count, DWORD_T type)
{
    return STG_E_INVALIDFUNCTION_;
}

static void *const lockbytes_vtbl[10] = {
    lb_query, addref, lb_release, lb_read, lb_write, lb_flush, lb_set_size, lb_lock_region, lb_lock_region, stg_unsupported
};

HRESULT CreateILockBytesOnHGlobal(HGLOBAL_T global, BOOL_T deleteOnRelease, void **out)
{
    struct lockbytes *lb;
    if (!out) return E_POINTER_;
    if (!global) global = KERNEL("GlobalAlloc", HGLOBAL_T, (uint32_t, size_t))(0x0002, 0); /* GMEM_MOVEABLE */
    lb = calloc(1, sizeof(*lb));
    if (!lb || !global) {
        free(lb);
        return E_OUTOFMEMORY_;
    }
    lb->vtbl = lockbytes_vtbl;
    lb->refs = 1;
    lb->global = global;
    lb->deleteOnRelease = deleteOnRelease;
    *out = lb;
    return S_OK_;
}

HRESULT GetHGlobalFromILockBytes(struct lockbytes *lb, HGLOBAL_T *global)
{
    if (!global) return E_INVALIDARG_;
    if (!lb || lb->vtbl != lockbytes_vtbl) {
        *global = NULL;
        return E_INVALIDARG_;
    }
    *global = lb->global;
    return S_OK_;
}

/* ---- IStorage kept in memory ---- */

static HRESULT stg_query(void *self, const GUID_T *iid, void **out) { return query(self, iid, out, &IID_IStorage_); }

static HRESULT stg_commit(struct storage *stg, DWORD_T flags)
{
    ULONG_T n;
    uint64_t at = 0;
    int i;
    HRESULT hr;
    uint32_t count = stg->count;
#define PUT(p, size) if ((hr = lb_write(stg->bytes, at, p, size, &n)) != S_OK_) return hr; at += n
    lb_set_size(stg->bytes, 0);
    PUT("SSTG", 4);
    PUT(&stg->clsid, sizeof(GUID_T));
    PUT(&count, 4);
    for (i = 0; i < stg->count; i++) {
        PUT(stg->streams[i].name, sizeof(stg->streams[i].name));
        PUT(&stg->streams[i].size, 4);
        PUT(stg->streams[i].bytes ? (void *) stg->streams[i].bytes : (void *) "", stg->streams[i].size);
    }
#undef PUT
    return S_OK_;
}

static ULONG_T stg_release(struct storage *stg)
{
    int32_t refs = --stg->refs;
    int i;
    if (refs == 0) {
        stg_commit(stg, 0);
        lb_release(stg->bytes);
        for (i = 0; i < stg->count; i++) free(stg->streams[i].bytes);
        free(stg);
    }
    return refs;
}

static int find_stream(struct storage *stg, const WCHAR_T *name)
{
    int i, j;
    for (i = 0; i < stg->count; i++) {
        for (j = 0; j < NAME_LENGTH && name[j] == stg->streams[i].name[j] && name[j]; j++);
        if (j < NAME_LENGTH && name[j] == stg->streams[i].name[j]) return i;
    }
    return -1;
}

static HRESULT open_stream(struct storage *stg, int index, void **out)
{
    struct stream *s = calloc(1, sizeof(*s));
    if (!s) return E_OUTOFMEMORY_;
    s->vtbl = stream_vtbl;
    s->refs = 1;
    s->owner = stg;
    s->index = index;
    stg->refs++;
    *out = s;
    return S_OK_;
}

static HRESULT stg_create_stream(struct storage *stg, const WCHAR_T *name, DWORD_T mode, DWORD_T r1, DWORD_T r2, void **out)
{
    int index, n;
    if (!name || !out) return E_POINTER_;
    for (n = 0; name[n]; n++);
    if (n >= NAME_LENGTH) return E_INVALIDARG_;
    index = find_stream(stg, name);
    if (index >= 0 && !(mode & STGM_CREATE)) return STG_E_FILEALREADYEXISTS_;
    if (index < 0) {
        if (stg->count == MAX_STREAMS) return E_OUTOFMEMORY_;
        index = stg->count++;
        memset(&stg->streams[index], 0, sizeof(stg->streams[index]));
        memcpy(stg->streams[index].name, name, (n + 1) * sizeof(WCHAR_T));
    }
    stg->streams[index].size = 0;
    return open_stream(stg, index, out);
}

static HRESULT stg_open_stream(struct storage *stg, const WCHAR_T *name, void *r1, DWORD_T mode, DWORD_T r2, void **out)
{
    int index;
    if (!name || !out) return E_POINTER_;
    index = find_stream(stg, name);
    *out = NULL;
    return index < 0 ? STG_E_FILENOTFOUND_ : open_stream(stg, index, out);
}

static HRESULT stg_set_class(struct storage *stg, const GUID_T *clsid)
{
    if (!clsid) return E_POINTER_;
    stg->clsid = *clsid;
    return S_OK_;
}

static HRESULT stg_stat(struct storage *stg, STATSTG_T *stat, DWORD_T flags)
{
    if (!stat) return E_POINTER_;
    memset(stat, 0, sizeof(*stat));
    stat->type = 1; /* STGTY_STORAGE */
    stat->clsid = stg->clsid;
    return S_OK_;
}

static void *const storage_vtbl[18] = {
    stg_query, addref, stg_release, stg_create_stream, stg_open_stream, stg_unsupported, stg_unsupported,
    stg_unsupported, stg_unsupported, stg_commit, stg_unsupported, stg_unsupported, stg_unsupported,
    stg_unsupported, stg_unsupported, stg_set_class, stg_unsupported, stg_stat
};

static HRESULT new_storage(struct lockbytes *lb, struct storage **out)
{
    struct storage *stg;
    if (!lb || lb->vtbl != lockbytes_vtbl) return E_INVALIDARG_;
    stg = calloc(1, sizeof(*stg));
    if (!stg) return E_OUTOFMEMORY_;
    stg->vtbl = storage_vtbl;
    stg->refs = 1;
    stg->bytes = lb;
    lb->refs++;
    *out = stg;
    return S_OK_;
}

HRESULT StgCreateDocfileOnILockBytes(struct lockbytes *lb, DWORD_T mode, DWORD_T reserved, void **out)
{
    struct storage *stg;
    HRESULT hr;
    if (!out) return E_POINTER_;
    if ((hr = new_storage(lb, &stg)) != S_OK_) return hr;
    stg_commit(stg, 0);
    *out = stg;
    return S_OK_;
}

HRESULT StgOpenStorageOnILockBytes(struct lockbytes *lb, void *priority, DWORD_T mode, void *exclude,
                                   DWORD_T reserved, void **out)
{
    struct storage *stg;
    HRESULT hr;
    ULONG_T n;
    uint64_t at = 4 + sizeof(GUID_T) + 4;
    uint32_t count, i;
    char magic[4];
    if (!out) return E_POINTER_;
    *out = NULL;
    if ((hr = new_storage(lb, &stg)) != S_OK_) return hr;
    lb_read(lb, 0, magic, 4, &n);
    if (n < 4 || memcmp(magic, "SSTG", 4)) hr = STG_E_INVALIDHEADER_;
    lb_read(lb, 4, &stg->clsid, sizeof(GUID_T), &n);
    lb_read(lb, 4 + sizeof(GUID_T), &count, 4, &n);
    if (hr == S_OK_ && (n < 4 || count > MAX_STREAMS)) hr = STG_E_INVALIDHEADER_;
    for (i = 0; hr == S_OK_ && i < count; i++) {
        struct stream_data *s = &stg->streams[i];
        lb_read(lb, at, s->name, sizeof(s->name), &n);
        lb_read(lb, at + sizeof(s->name), &s->size, 4, &n);
        at += sizeof(s->name) + 4;
        s->bytes = malloc(s->size ? s->size : 1);
        lb_read(lb, at, s->bytes, s->size, &n);
        at += s->size;
        stg->count++;
        if (n < s->size) hr = STG_E_READFAULT_;
    }
    if (hr != S_OK_) {
        stg->refs = 0;
        lb_release(lb);
        for (i = 0; i < (uint32_t) stg->count; i++) free(stg->streams[i].bytes);
        free(stg);
        return hr;
    }
    *out = stg;
    return S_OK_;
}

HIDDEN int oledoc_storage_class(void *storage, GUID_T *clsid)
{
    STATSTG_T stat;
    if (!storage || CALL(storage, 17, HRESULT, (void *, STATSTG_T *, DWORD_T))(storage, &stat, 1) != S_OK_) return 0;
    *clsid = stat.clsid;
    return 1;
}

HRESULT WriteClassStg(void *storage, const GUID_T *clsid)
{
    if (!storage || !clsid) return E_INVALIDARG_;
    return CALL(storage, 15, HRESULT, (void *, const GUID_T *))(storage, clsid);
}

/* ---- IStream over a stream of the storage ---- */

static HRESULT stm_query(void *self, const GUID_T *iid, void **out) { return query(self, iid, out, &IID_IStream_); }

static ULONG_T stm_release(struct stream *s)
{
    int32_t refs = --s->refs;
    if (refs == 0) {
        stg_release(s->owner);
        free(s);
    }
    return refs;
}

static HRESULT stm_read(struct stream *s, void *buffer, ULONG_T count, ULONG_T *read)
{
    struct stream_data *d = &s->owner->streams[s->index];
    ULONG_T n = s->position >= d->size ? 0 : (d->size - s->position < count ? (ULONG_T) (d->size - s->position) : count);
    if (!buffer) return E_POINTER_;
    if (n) memcpy(buffer, d->bytes + s->position, n);
    s->position += n;
    if (read) *read = n;
    return n < count ? S_FALSE_ : S_OK_;
}

static HRESULT stm_write(struct stream *s, const void *buffer, ULONG_T count, ULONG_T *written)
{
    struct stream_data *d = &s->owner->streams[s->index];
    if (!buffer) return E_POINTER_;
    if (s->position + count > d->size) {
        unsigned char *bytes = realloc(d->bytes, s->position + count);
        if (!bytes) return STG_E_WRITEFAULT_;
        if (s->position > d->size) memset(bytes + d->size, 0, s->position - d->size);
        d->bytes = bytes;
        d->size = (uint32_t) (s->position + count);
    }
    memcpy(d->bytes + s->position, buffer, count);
    s->position += count;
    if (written) *written = count;
    return S_OK_;
}

static HRESULT stm_commit(struct stream *s, DWORD_T flags) { return S_OK_; }

static void *const stream_vtbl[14] = {
    stm_query, addref, stm_release, stm_read, stm_write, stg_unsupported, stg_unsupported, stg_unsupported,
    stm_commit, stg_unsupported, stg_unsupported, stg_unsupported, stg_unsupported, stg_unsupported
};
