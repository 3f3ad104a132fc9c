/*
 * Stand-in for an installed OLE document server (a Windows program, not part of ole32 itself;
 * this is not a real one), reached through the ole32 stand-in. Its objects hold a text and an
 * extent and answer IOleObject, IViewObject2, IOleInPlaceObject, IOleInPlaceActiveObject,
 * IPersistStorage, IPersistFile, IPrint and IInPlacePrintPreview, and, as a
 * document that prints objects embedded in it, IContinueCallback and IPreviewCallback. Each does
 * the plainest thing: the object keeps its client site, reports its extent, saves its state in
 * the stream "Contents" of its storage (extent, then text) and in its file (the text), and on
 * in-place activation calls its site back as a server does (CanInPlaceActivate,
 * OnInPlaceActivate, GetWindow, GetWindowContext, OnUIActivate, SetActiveObject), making its
 * window, a child of the site's, with the user32 stand-in.
 * The server's class: {5D2A7C18-3B4E-4F1A-9E62-0A1B2C3D4E5F}, ProgID "StandIn.Document", files
 * "*.sdoc".
 */
#include <stdio.h>
#include <stdlib.h>
#include "oledoc.h"

typedef void *HWND_T;

#define OLE_S_USEREG_ ((HRESULT) 0x00040000)
#define OLEOBJ_S_INVALIDVERB_ ((HRESULT) 0x00040180)
#define OLE_E_NOCONNECTION_ ((HRESULT) 0x80040004)
#define OLE_E_NOT_INPLACEACTIVE_ ((HRESULT) 0x80040010)
#define DV_E_DVASPECT_ ((HRESULT) 0x8004006B)
#define MK_E_UNAVAILABLE_ ((HRESULT) 0x800401E3)
#define PRINT_E_CANCELLED_ ((HRESULT) 0x80040160)
#define MAX_SINKS 4
#define WM_SETFOCUS 7

static const GUID_T CLSID_Document = { 0x5D2A7C18, 0x3B4E, 0x4F1A, { 0x9E, 0x62, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F } };
static const WCHAR_T progId[] = { 'S', 't', 'a', 'n', 'd', 'I', 'n', '.', 'D', 'o', 'c', 'u', 'm', 'e', 'n', 't', 0 };
static const WCHAR_T contents[] = { 'C', 'o', 'n', 't', 'e', 'n', 't', 's', 0 };
static const WCHAR_T windowClass[] = { 'S', 't', 'a', 'n', 'd', 'I', 'n', 'D', 'o', 'c', 0 };

static const GUID_T IID_IViewObject2_ = STD_IID(0x00000127);
static const GUID_T IID_IOleWindow_ = STD_IID(0x00000114);
static const GUID_T IID_IOleInPlaceObject_ = STD_IID(0x00000113);
static const GUID_T IID_IOleInPlaceActiveObject_ = STD_IID(0x00000117);
static const GUID_T IID_IPersist_ = STD_IID(0x0000010C);
static const GUID_T IID_IOleInPlaceSite_ = STD_IID(0x00000119);
#define PRINT_IID(n) { n, 0x4E68, 0x101B, { 0xA2, 0xBC, 0x00, 0xAA, 0x00, 0x40, 0x47, 0x70 } }
static const GUID_T IID_IPrint_ = PRINT_IID(0xB722BCC9);
static const GUID_T IID_IContinueCallback_ = PRINT_IID(0xB722BCCA);
static const GUID_T IID_IInPlacePrintPreview_ = PRINT_IID(0xB722BCD4);
static const GUID_T IID_IPreviewCallback_ = PRINT_IID(0xB722BCD5);

#define USER(name, ret, types) ((ret (*) types) oledoc_sibling("user32", name))

struct doc {
    void *const *ole, *const *view, *const *inPlace, *const *active, *const *persistStorage, *const *persistFile,
        *const *print, *const *preview, *const *cont, *const *previewCallback;
    int32_t refs;
    void *site, *inPlaceSite, *frame, *uiWindow, *storage, *moniker, *viewSink;
    void *sinks[MAX_SINKS];
    SIZE_T32 extent;
    char *text;
    uint32_t textLength;
    int dirty, uiActive, inPreview;
    int32_t firstPage;
    HWND_T window;
    RECT_T position;
};

#define DOC(p, field) ((struct doc *) ((char *) (p) - offsetof(struct doc, field)))

/* ---- IUnknown, shared by every interface of the object ---- */

static HRESULT doc_query(struct doc *d, const GUID_T *iid, void **out)
{
    static const struct { const GUID_T *iid; size_t offset; } table[] = {
        { &IID_IUnknown_, offsetof(struct doc, ole) }, { &IID_IOleObject_, offsetof(struct doc, ole) },
        { &IID_IViewObject_, offsetof(struct doc, view) }, { &IID_IViewObject2_, offsetof(struct doc, view) },
        { &IID_IOleWindow_, offsetof(struct doc, inPlace) }, { &IID_IOleInPlaceObject_, offsetof(struct doc, inPlace) },
        { &IID_IOleInPlaceActiveObject_, offsetof(struct doc, active) },
        { &IID_IPersist_, offsetof(struct doc, persistStorage) },
        { &IID_IPersistStorage_, offsetof(struct doc, persistStorage) },
        { &IID_IPersistFile_, offsetof(struct doc, persistFile) },
        { &IID_IPrint_, offsetof(struct doc, print) }, { &IID_IInPlacePrintPreview_, offsetof(struct doc, preview) },
        { &IID_IContinueCallback_, offsetof(struct doc, cont) },
        { &IID_IPreviewCallback_, offsetof(struct doc, previewCallback) },
    };
    size_t i;
    if (!out) return E_POINTER_;
    for (i = 0; i < sizeof(table) / sizeof(table[0]); i++) {
        if (oledoc_guid_equal(iid, table[i].iid)) {
            *out = (char *) d + table[i].offset;
            d->refs++;
            return S_OK_;
        }
    }
    *out = NULL;
    return E_NOINTERFACE_;
}

static void set(void **slot, void *value)
{
    if (value) ADDREF(value);
    if (*slot) RELEASE(*slot);
    *slot = value;
}

static ULONG_T doc_release(struct doc *d)
{
    int i;
    int32_t refs = --d->refs;
    if (refs == 0) {
        set(&d->site, NULL); set(&d->storage, NULL); set(&d->moniker, NULL); set(&d->viewSink, NULL);
        for (i = 0; i < MAX_SINKS; i++) set(&d->sinks[i], NULL);
        free(d->text);
        free(d);
    }
    return refs;
}

#define UNKNOWN(field) \
    static HRESULT field##_query(void *p, const GUID_T *iid, void **out) { return doc_query(DOC(p, field), iid, out); } \
    static ULONG_T field##_addref(void *p) { return ++DOC(p, field)->refs; } \
    static ULONG_T field##_release(void *p) { return doc_release(DOC(p, field)); }
#define UNKNOWN_SLOTS(field) (void *) field##_query, (void *) field##_addref, (void *) field##_release

static HRESULT not_implemented(void) { return E_NOTIMPL_; }

static void notify(struct doc *d, int slot)
{
    int i;
    for (i = 0; i < MAX_SINKS; i++) {
        if (d->sinks[i]) CALL(d->sinks[i], slot, void, (void *))(d->sinks[i]);
    }
}

/* ---- in-place activation ---- */

static int64_t window_procedure(HWND_T hwnd, uint32_t message, uint64_t wParam, int64_t lParam);

static HRESULT ui_activate(struct doc *d)
{
    static const WCHAR_T name[] = { 'D', 'o', 'c', 'u', 'm', 'e', 'n', 't', 0 };
    HRESULT hr;
    if (d->uiActive) return S_OK_;
    if ((hr = CALL(d->inPlaceSite, 7, HRESULT, (void *))(d->inPlaceSite)) != S_OK_) return hr; /* OnUIActivate */
    if (d->frame) CALL(d->frame, 8, HRESULT, (void *, void *, const WCHAR_T *))(d->frame, &d->active, name);
    if (d->uiWindow) CALL(d->uiWindow, 8, HRESULT, (void *, void *, const WCHAR_T *))(d->uiWindow, &d->active, name);
    d->uiActive = 1;
    USER("SetFocus", HWND_T, (HWND_T))(d->window);
    return S_OK_;
}

static HRESULT in_place_activate(struct doc *d, void *site, int ui)
{
    static int registered;
    HWND_T parent = NULL;
    RECT_T clip;
    struct { uint32_t cb; BOOL_T mdi; HWND_T frame; void *accelerators; uint32_t count; } frameInfo = { sizeof(frameInfo) };
    HRESULT hr;
    if (!d->inPlaceSite) {
        void *inPlaceSite;
        if (!site || QUERY(site, &IID_IOleInPlaceSite_, &inPlaceSite) != S_OK_) return E_NOTIMPL_;
        if ((hr = CALL(inPlaceSite, 5, HRESULT, (void *))(inPlaceSite)) != S_OK_) { /* CanInPlaceActivate */
            RELEASE(inPlaceSite);
            return hr == S_FALSE_ ? E_FAIL_ : hr;
        }
        d->inPlaceSite = inPlaceSite;
        CALL(inPlaceSite, 6, HRESULT, (void *))(inPlaceSite); /* OnInPlaceActivate */
        CALL(inPlaceSite, 3, HRESULT, (void *, HWND_T *))(inPlaceSite, &parent);
        CALL(inPlaceSite, 8, HRESULT, (void *, void **, void **, RECT_T *, RECT_T *, void *))(
            inPlaceSite, &d->frame, &d->uiWindow, &d->position, &clip, &frameInfo);
        if (!registered) {
            struct { uint32_t style; void *proc; int32_t extra[2]; void *instance, *icon, *cursor, *brush;
                     const WCHAR_T *menu, *name; } wc = { 0, (void *) window_procedure, { 0, 0 }, 0, 0, 0, 0, 0, windowClass };
            registered = USER("RegisterClassW", uint16_t, (void *))(&wc) != 0;
        }
        d->window = USER("CreateWindowExW", HWND_T, (DWORD_T, const WCHAR_T *, const WCHAR_T *, DWORD_T, int32_t,
                         int32_t, int32_t, int32_t, HWND_T, void *, void *, void *))(
            0, windowClass, NULL, 0x50000000 /* WS_CHILD | WS_VISIBLE */, d->position.left, d->position.top,
            d->position.right - d->position.left, d->position.bottom - d->position.top, parent, NULL, NULL, NULL);
        USER("SetWindowLongPtrW", int64_t, (HWND_T, int32_t, int64_t))(d->window, -21, (int64_t) (intptr_t) d);
    }
    return ui ? ui_activate(d) : S_OK_;
}

static HRESULT ui_deactivate(struct doc *d)
{
    if (!d->inPlaceSite) return E_UNEXPECTED_;
    if (d->uiActive) {
        d->uiActive = 0;
        if (d->frame) CALL(d->frame, 8, HRESULT, (void *, void *, void *))(d->frame, NULL, NULL);
        if (d->uiWindow) CALL(d->uiWindow, 8, HRESULT, (void *, void *, void *))(d->uiWindow, NULL, NULL);
        CALL(d->inPlaceSite, 10, HRESULT, (void *, BOOL_T))(d->inPlaceSite, 0); /* OnUIDeactivate */
    }
    return S_OK_;
}

static HRESULT in_place_deactivate(struct doc *d)
{
    void *inPlaceSite = d->inPlaceSite;
    if (!inPlaceSite) return S_OK_;
    ui_deactivate(d);
    USER("DestroyWindow", BOOL_T, (HWND_T))(d->window);
    d->window = NULL;
    set(&d->frame, NULL);
    set(&d->uiWindow, NULL);
    d->inPlaceSite = NULL;
    CALL(inPlaceSite, 11, HRESULT, (void *))(inPlaceSite); /* OnInPlaceDeactivate */
    RELEASE(inPlaceSite);
    return S_OK_;
}

/* The window gets the focus: the object becomes UI active. */
static int64_t window_procedure(HWND_T hwnd, uint32_t message, uint64_t wParam, int64_t lParam)
{
    struct doc *d = (struct doc *) (intptr_t) USER("GetWindowLongPtrW", int64_t, (HWND_T, int32_t))(hwnd, -21);
    if (message == WM_SETFOCUS && d && d->inPlaceSite) {
        if (d->uiActive) USER("SetFocus", HWND_T, (HWND_T))(hwnd);
        else ui_activate(d);
    }
    return 0;
}

/* ---- IOleObject ---- */

UNKNOWN(ole)

static HRESULT ole_set_client_site(void *p, void *site) { set(&DOC(p, ole)->site, site); return S_OK_; }

static HRESULT ole_get_client_site(void *p, void **site)
{
    if (!site) return E_POINTER_;
    *site = DOC(p, ole)->site;
    if (*site) ADDREF(*site);
    return S_OK_;
}

static HRESULT ole_set_host_names(void *p, const WCHAR_T *app, const WCHAR_T *object) { return app ? S_OK_ : E_INVALIDARG_; }

static HRESULT ole_close(void *p, DWORD_T saveOption)
{
    struct doc *d = DOC(p, ole);
    in_place_deactivate(d);
    notify(d, 7); /* IAdviseSink::OnClose */
    return S_OK_;
}

static HRESULT ole_set_moniker(void *p, DWORD_T which, void *moniker) { set(&DOC(p, ole)->moniker, moniker); return S_OK_; }

static HRESULT ole_get_moniker(void *p, DWORD_T assign, DWORD_T which, void **moniker)
{
    struct doc *d = DOC(p, ole);
    if (!moniker) return E_POINTER_;
    *moniker = d->moniker;
    if (!d->moniker) return MK_E_UNAVAILABLE_;
    ADDREF(d->moniker);
    return S_OK_;
}

static HRESULT ole_do_verb(void *p, int32_t verb, void *msg, void *site, int32_t index, HWND_T parent, const RECT_T *rect)
{
    struct doc *d = DOC(p, ole);
    HRESULT hr;
    if (!site) site = d->site;
    switch (verb) {
    case -6: /* OLEIVERB_DISCARDUNDOSTATE */
        return S_OK_;
    case -5: /* OLEIVERB_INPLACEACTIVATE */
        return in_place_activate(d, site, 0);
    case -3: /* OLEIVERB_HIDE */
        return in_place_deactivate(d);
    case -4: /* OLEIVERB_UIACTIVATE */
    case -1: /* OLEIVERB_SHOW */
    case 0: /* OLEIVERB_PRIMARY */
        if (d->site) CALL(d->site, 6, HRESULT, (void *))(d->site); /* ShowObject */
        return in_place_activate(d, site, 1);
    }
    if (verb < 0) return E_NOTIMPL_;
    hr = in_place_activate(d, site, 1);
    return hr == S_OK_ ? OLEOBJ_S_INVALIDVERB_ : hr;
}

static HRESULT ole_use_registry(void *p, void *a, void *b) { return OLE_S_USEREG_; }

static HRESULT ole_ok(void *p) { return S_OK_; }

static HRESULT ole_get_user_class_id(void *p, GUID_T *clsid)
{
    if (!clsid) return E_POINTER_;
    *clsid = CLSID_Document;
    return S_OK_;
}

static HRESULT ole_set_extent(void *p, DWORD_T aspect, const SIZE_T32 *size)
{
    struct doc *d = DOC(p, ole);
    if (aspect != 1) return DV_E_DVASPECT_;
    if (!size) return E_INVALIDARG_;
    d->extent = *size;
    d->dirty = 1;
    if (d->viewSink) CALL(d->viewSink, 4, void, (void *, DWORD_T, int32_t))(d->viewSink, 1, -1); /* OnViewChange */
    return S_OK_;
}

static HRESULT ole_get_extent(void *p, DWORD_T aspect, SIZE_T32 *size)
{
    if (aspect != 1) return DV_E_DVASPECT_;
    if (!size) return E_POINTER_;
    *size = DOC(p, ole)->extent;
    return S_OK_;
}

static HRESULT ole_advise(void *p, void *sink, DWORD_T *cookie)
{
    struct doc *d = DOC(p, ole);
    int i;
    if (!sink || !cookie) return E_INVALIDARG_;
    for (i = 0; i < MAX_SINKS && d->sinks[i]; i++);
    if (i == MAX_SINKS) return E_OUTOFMEMORY_;
    set(&d->sinks[i], sink);
    *cookie = i + 1;
    return S_OK_;
}

static HRESULT ole_unadvise(void *p, DWORD_T cookie)
{
    struct doc *d = DOC(p, ole);
    if (cookie < 1 || cookie > MAX_SINKS || !d->sinks[cookie - 1]) return OLE_E_NOCONNECTION_;
    set(&d->sinks[cookie - 1], NULL);
    return S_OK_;
}

static HRESULT ole_get_misc_status(void *p, DWORD_T aspect, DWORD_T *status)
{
    if (!status) return E_POINTER_;
    *status = 0x1 | 0x80; /* OLEMISC_RECOMPOSEONRESIZE | OLEMISC_INSIDEOUT */
    return S_OK_;
}

static HRESULT ole_set_color_scheme(void *p, const void *palette) { return palette ? S_OK_ : E_INVALIDARG_; }

static void *const ole_vtbl[24] = {
    UNKNOWN_SLOTS(ole), ole_set_client_site, ole_get_client_site, ole_set_host_names, ole_close,
    ole_set_moniker, ole_get_moniker, not_implemented, not_implemented, ole_do_verb, ole_use_registry,
    ole_ok, ole_ok, ole_get_user_class_id, ole_use_registry, ole_set_extent, ole_get_extent, ole_advise,
    ole_unadvise, not_implemented, ole_get_misc_status, ole_set_color_scheme
};

/* ---- IViewObject2 ---- */

UNKNOWN(view)

static HRESULT view_draw(void *p, DWORD_T aspect, int32_t index, void *aspectInfo, void *device, void *deviceDC,
                         void *dc, const RECT_T *bounds, const RECT_T *metafileBounds, void *cont, uintptr_t arg)
{
    if (aspect != 1) return DV_E_DVASPECT_;
    return dc && bounds ? S_OK_ : E_INVALIDARG_;
}

static HRESULT view_set_advise(void *p, DWORD_T aspects, DWORD_T flags, void *sink)
{
    set(&DOC(p, view)->viewSink, sink);
    return S_OK_;
}

static HRESULT view_get_extent(void *p, DWORD_T aspect, int32_t index, void *device, SIZE_T32 *size)
{
    return ole_get_extent(&DOC(p, view)->ole, aspect, size);
}

static void *const view_vtbl[10] = {
    UNKNOWN_SLOTS(view), view_draw, not_implemented, not_implemented, not_implemented, view_set_advise,
    not_implemented, view_get_extent
};

/* ---- IOleInPlaceObject and IOleInPlaceActiveObject ---- */

UNKNOWN(inPlace)
UNKNOWN(active)

static HRESULT window_of(struct doc *d, HWND_T *window)
{
    if (!window) return E_POINTER_;
    *window = d->window;
    return d->window ? S_OK_ : E_FAIL_;
}

static HRESULT in_place_get_window(void *p, HWND_T *window) { return window_of(DOC(p, inPlace), window); }
static HRESULT in_place_deactivate_method(void *p) { return in_place_deactivate(DOC(p, inPlace)); }
static HRESULT in_place_ui_deactivate(void *p) { return ui_deactivate(DOC(p, inPlace)); }

static HRESULT in_place_set_object_rects(void *p, const RECT_T *position, const RECT_T *clip)
{
    struct doc *d = DOC(p, inPlace);
    if (!position) return E_INVALIDARG_;
    if (!d->window) return OLE_E_NOT_INPLACEACTIVE_;
    d->position = *position;
    USER("MoveWindow", BOOL_T, (HWND_T, int32_t, int32_t, int32_t, int32_t, BOOL_T))(d->window, position->left,
        position->top, position->right - position->left, position->bottom - position->top, 1);
    return S_OK_;
}

static void *const in_place_vtbl[9] = {
    UNKNOWN_SLOTS(inPlace), in_place_get_window, not_implemented, in_place_deactivate_method,
    in_place_ui_deactivate, in_place_set_object_rects, not_implemented
};

static HRESULT active_get_window(void *p, HWND_T *window) { return window_of(DOC(p, active), window); }

/* The document has no accelerators: every message is left to the container. */
static HRESULT active_translate_accelerator(void *p, const void *msg) { return msg ? S_FALSE_ : E_INVALIDARG_; }

static HRESULT active_doc_activate(void *p, BOOL_T activate) { return S_OK_; }
static HRESULT active_resize_border(void *p, const RECT_T *border, void *window, BOOL_T frame) { return border ? S_OK_ : E_INVALIDARG_; }

static void *const active_vtbl[10] = {
    UNKNOWN_SLOTS(active), active_get_window, not_implemented, active_translate_accelerator,
    ole_ok, active_doc_activate, active_resize_border, ole_ok
};

/* ---- IPersistStorage and IPersistFile ---- */

UNKNOWN(persistStorage)
UNKNOWN(persistFile)

static HRESULT persist_get_class_id(void *p, GUID_T *clsid) { return ole_get_user_class_id(p, clsid); }
static HRESULT storage_is_dirty(void *p) { return DOC(p, persistStorage)->dirty ? S_OK_ : S_FALSE_; }
static HRESULT file_is_dirty(void *p) { return DOC(p, persistFile)->dirty ? S_OK_ : S_FALSE_; }

static void set_text(struct doc *d, char *text, uint32_t length)
{
    free(d->text);
    d->text = text;
    d->textLength = length;
}

static HRESULT storage_init_new(void *p, void *storage)
{
    struct doc *d = DOC(p, persistStorage);
    if (!storage) return E_INVALIDARG_;
    set(&d->storage, storage);
    return S_OK_;
}

static HRESULT storage_load(void *p, void *storage)
{
    struct doc *d = DOC(p, persistStorage);
    void *stream;
    ULONG_T n;
    SIZE_T32 extent;
    uint32_t length;
    char *text;
    HRESULT hr;
    if (!storage) return E_INVALIDARG_;
    hr = CALL(storage, 4, HRESULT, (void *, const WCHAR_T *, void *, DWORD_T, DWORD_T, void **))(
        storage, contents, NULL, 0x10, 0, &stream);
    if (hr != S_OK_) return hr;
    hr = CALL(stream, 3, HRESULT, (void *, void *, ULONG_T, ULONG_T *))(stream, &extent, sizeof(extent), &n);
    if (hr == S_OK_) hr = CALL(stream, 3, HRESULT, (void *, void *, ULONG_T, ULONG_T *))(stream, &length, 4, &n);
    text = hr == S_OK_ ? malloc(length + 1) : NULL;
    if (text) hr = CALL(stream, 3, HRESULT, (void *, void *, ULONG_T, ULONG_T *))(stream, text, length, &n);
    RELEASE(stream);
    if (hr != S_OK_ || !text) {
        free(text);
        return hr != S_OK_ ? STG_E_READFAULT_ : E_OUTOFMEMORY_;
    }
    d->extent = extent;
    set_text(d, text, length);
    set(&d->storage, storage);
    d->dirty = 0;
    return S_OK_;
}

static HRESULT storage_save(void *p, void *storage, BOOL_T sameAsLoad)
{
    struct doc *d = DOC(p, persistStorage);
    void *stream;
    HRESULT hr;
    if (!storage) return E_INVALIDARG_;
    hr = CALL(storage, 3, HRESULT, (void *, const WCHAR_T *, DWORD_T, DWORD_T, DWORD_T, void **))(
        storage, contents, 0x1012, 0, 0, &stream); /* STGM_CREATE | STGM_SHARE_EXCLUSIVE | STGM_READWRITE */
    if (hr != S_OK_) return hr;
    hr = CALL(stream, 4, HRESULT, (void *, const void *, ULONG_T, ULONG_T *))(stream, &d->extent, sizeof(d->extent), NULL);
    if (hr == S_OK_) hr = CALL(stream, 4, HRESULT, (void *, const void *, ULONG_T, ULONG_T *))(stream, &d->textLength, 4, NULL);
    if (hr == S_OK_) hr = CALL(stream, 4, HRESULT, (void *, const void *, ULONG_T, ULONG_T *))(stream, d->text ? d->text : "", d->textLength, NULL);
    RELEASE(stream);
    if (hr == S_OK_ && sameAsLoad) d->dirty = 0;
    return hr;
}

static HRESULT storage_save_completed(void *p, void *storage)
{
    struct doc *d = DOC(p, persistStorage);
    if (storage) set(&d->storage, storage);
    notify(d, 6); /* IAdviseSink::OnSave */
    return S_OK_;
}

static HRESULT storage_hands_off(void *p) { set(&DOC(p, persistStorage)->storage, NULL); return S_OK_; }

static void *const persist_storage_vtbl[10] = {
    UNKNOWN_SLOTS(persistStorage), persist_get_class_id, storage_is_dirty, storage_init_new, storage_load,
    storage_save, storage_save_completed, storage_hands_off
};

HIDDEN int oledoc_path(const WCHAR_T *name, char *path, size_t size)
{
    size_t i = 0;
    for (; *name && i + 4 < size; name++) {
        uint32_t c = *name;
        if (c >= 0xD800 && c < 0xDC00 && name[1] >= 0xDC00 && name[1] < 0xE000) {
            c = 0x10000 + ((c - 0xD800) << 10) + (*++name - 0xDC00);
        }
        if (c < 0x80) path[i++] = (char) c;
        else if (c < 0x800) { path[i++] = (char) (0xC0 | c >> 6); path[i++] = (char) (0x80 | (c & 0x3F)); }
        else if (c < 0x10000) {
            path[i++] = (char) (0xE0 | c >> 12); path[i++] = (char) (0x80 | ((c >> 6) & 0x3F));
            path[i++] = (char) (0x80 | (c & 0x3F));
        } else {
            path[i++] = (char) (0xF0 | c >> 18); path[i++] = (char) (0x80 | ((c >> 12) & 0x3F));
            path[i++] = (char) (0x80 | ((c >> 6) & 0x3F)); path[i++] = (char) (0x80 | (c & 0x3F));
        }
    }
    path[i] = 0;
    return *name == 0;
}

static HRESULT file_load(void *p, const WCHAR_T *name, DWORD_T mode)
{
    struct doc *d = DOC(p, persistFile);
    char path[4096], *text;
    long length;
    FILE *file;
    if (!name || !oledoc_path(name, path, sizeof(path))) return E_INVALIDARG_;
    if (!(file = fopen(path, "rb"))) return STG_E_FILENOTFOUND_;
    fseek(file, 0, SEEK_END);
    length = ftell(file);
    fseek(file, 0, SEEK_SET);
    text = malloc(length + 1);
    if (!text || fread(text, 1, length, file) != (size_t) length) {
        free(text);
        fclose(file);
        return STG_E_READFAULT_;
    }
    fclose(file);
    set_text(d, text, (uint32_t) length);
    d->dirty = 0;
    return S_OK_;
}

static HRESULT file_save(void *p, const WCHAR_T *name, BOOL_T remember)
{
    struct doc *d = DOC(p, persistFile);
    char path[4096];
    FILE *file;
    size_t written;
    if (!name || !oledoc_path(name, path, sizeof(path))) return E_INVALIDARG_;
    if (!(file = fopen(path, "wb"))) return STG_E_WRITEFAULT_;
    written = fwrite(d->text ? d->text : "", 1, d->textLength, file);
    if (fclose(file) != 0 || written != d->textLength) return STG_E_WRITEFAULT_;
    if (remember) d->dirty = 0;
    notify(d, 6); /* IAdviseSink::OnSave */
    return S_OK_;
}

static HRESULT file_save_completed(void *p, const WCHAR_T *name) { return S_OK_; }

static void *const persist_file_vtbl[9] = {
    UNKNOWN_SLOTS(persistFile), persist_get_class_id, file_is_dirty, file_load, file_save, file_save_completed,
    not_implemented
};

/* ---- printing: IPrint, IInPlacePrintPreview, IContinueCallback, IPreviewCallback ---- */

UNKNOWN(print)
UNKNOWN(preview)
UNKNOWN(cont)
UNKNOWN(previewCallback)

static HRESULT print_set_initial_page(void *p, int32_t first) { DOC(p, print)->firstPage = first; return S_OK_; }

static HRESULT print_get_page_info(void *p, int32_t *first, int32_t *pages)
{
    struct doc *d = DOC(p, print);
    if (first) *first = d->firstPage;
    if (pages) *pages = 1;
    return S_OK_;
}

/* One page, printed once the caller's callback lets it go on. */
static HRESULT print_print(void *p, DWORD_T flags, void **device, void **pageSet, void *options, void *callback,
                           int32_t first, int32_t *printed, int32_t *last)
{
    if (callback && CALL(callback, 4, HRESULT, (void *, int32_t, int32_t, const WCHAR_T *))(callback, 0, first, NULL) != S_OK_) {
        if (printed) *printed = 0;
        return PRINT_E_CANCELLED_;
    }
    if (printed) *printed = 1;
    if (last) *last = first;
    return S_OK_;
}

static void *const print_vtbl[6] = { UNKNOWN_SLOTS(print), print_set_initial_page, print_get_page_info, print_print };

static HRESULT preview_start(void *p, DWORD_T flags, void *device, void *callback, int32_t first)
{
    static const WCHAR_T name[] = { 'D', 'o', 'c', 'u', 'm', 'e', 'n', 't', 0 };
    struct doc *d = DOC(p, preview);
    d->inPreview = 1;
    if (callback) CALL(callback, 3, HRESULT, (void *, int32_t, DWORD_T, const WCHAR_T *))(callback, first, 0, name);
    return S_OK_;
}

static HRESULT preview_end(void *p, BOOL_T restoreUi)
{
    struct doc *d = DOC(p, preview);
    if (!d->inPreview) return S_FALSE_;
    d->inPreview = 0;
    return S_OK_;
}

static HRESULT preview_query_status(void *p) { return DOC(p, preview)->inPreview ? S_OK_ : S_FALSE_; }

static void *const preview_vtbl[6] = { UNKNOWN_SLOTS(preview), preview_start, preview_end, preview_query_status };

/* Printing of embedded objects goes on unless the document is being closed (no site left). */
static HRESULT cont_continue(void *p) { return DOC(p, cont)->site ? S_OK_ : S_FALSE_; }

static void *const cont_vtbl[5] = { UNKNOWN_SLOTS(cont), cont_continue, cont_continue };

static void *const preview_callback_vtbl[4] = { UNKNOWN_SLOTS(previewCallback), ole_ok };

/* ---- the server's entry in the registry ---- */

HIDDEN int oledoc_class_of_progid(const WCHAR_T *name, GUID_T *clsid)
{
    size_t i;
    for (i = 0; name && name[i] == progId[i] && progId[i]; i++);
    if (!name || name[i] != progId[i]) return 0;
    *clsid = CLSID_Document;
    return 1;
}

HIDDEN int oledoc_class_of_file(const WCHAR_T *path, GUID_T *clsid)
{
    static const WCHAR_T extension[] = { '.', 's', 'd', 'o', 'c' };
    size_t n = 0, i;
    while (path && path[n]) n++;
    if (n < 5) return 0;
    for (i = 0; i < 5; i++) {
        WCHAR_T c = path[n - 5 + i];
        if ((c >= 'A' && c <= 'Z' ? c + 32 : c) != extension[i]) return 0;
    }
    *clsid = CLSID_Document;
    return 1;
}

HIDDEN HRESULT oledoc_create(const GUID_T *clsid, const GUID_T *iid, void **object)
{
    struct doc *d;
    HRESULT hr;
    if (!object) return E_POINTER_;
    *object = NULL;
    if (!oledoc_guid_equal(clsid, &CLSID_Document)) return REGDB_E_CLASSNOTREG_;
    if (!(d = calloc(1, sizeof(*d)))) return E_OUTOFMEMORY_;
    d->ole = ole_vtbl; d->view = view_vtbl; d->inPlace = in_place_vtbl; d->active = active_vtbl;
    d->persistStorage = persist_storage_vtbl; d->persistFile = persist_file_vtbl;
    d->print = print_vtbl; d->preview = preview_vtbl; d->cont = cont_vtbl; d->previewCallback = preview_callback_vtbl;
    d->refs = 1;
    d->firstPage = 1;
    d->extent.cx = 5080; /* 2 by 1 inches in HIMETRIC */
    d->extent.cy = 2540;
    hr = doc_query(d, iid, object);
    doc_release(d);
    return hr;
}
