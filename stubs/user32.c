/*
 * Stand-in for the Windows library user32.dll (it is not the real one): windows are a table of
 * handles with a parent, an owning thread, a window procedure and user data; each thread that
 * asks gets a message queue (PostMessage/PostThreadMessage, GetMessage/PeekMessage,
 * DispatchMessage); the keyboard focus is kept per thread, shared by threads whose input is
 * attached. Handles that are not in the table (a native X11 window of an AWT component, or
 * HWND_MESSAGE) are accepted as parents. Window DCs come from the gdi32 stand-in.
 * Windows layouts for LP64: HWND, WPARAM, LPARAM 8 bytes; UINT, DWORD, BOOL 4 bytes.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/syscall.h>
#include <unistd.h>

typedef void *HWND;
typedef void *HDC;
typedef uint32_t UINT, DWORD;
typedef int32_t BOOL;
typedef uint64_t WPARAM;
typedef int64_t LPARAM, LRESULT;
typedef uint16_t WCHAR;
typedef LRESULT (*WNDPROC)(HWND, UINT, WPARAM, LPARAM);

typedef struct { int32_t x, y; } POINT;
typedef struct { HWND hwnd; UINT message; WPARAM wParam; LPARAM lParam; DWORD time; POINT pt; } MSG;
typedef struct {
    UINT style; WNDPROC lpfnWndProc; int32_t cbClsExtra, cbWndExtra;
    void *hInstance, *hIcon, *hCursor, *hbrBackground;
    const WCHAR *lpszMenuName, *lpszClassName;
} WNDCLASSW;

#define MAX_WINDOWS 256
#define MAX_CLASSES 32
#define MAX_THREADS 64
#define QUEUE_SIZE 256
#define HANDLE_BASE 0x40000000L /* above every X11 resource id */
#define WM_QUIT 0x12

struct window { int used; HWND parent; DWORD thread; WNDPROC proc; int64_t userData; };
struct wclass { WCHAR name[64]; WNDPROC proc; };
struct thread {
    DWORD id; int hasQueue; DWORD attachedTo; HWND focus;
    MSG queue[QUEUE_SIZE]; int head, count; pthread_cond_t ready;
};

static struct window windows[MAX_WINDOWS];
static struct wclass classes[MAX_CLASSES];
static struct thread threads[MAX_THREADS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static DWORD current_thread(void) { return (DWORD) syscall(SYS_gettid); }

static struct window *find_window(HWND hwnd)
{
    long index = (long) (intptr_t) hwnd - HANDLE_BASE;
    return index >= 0 && index < MAX_WINDOWS && windows[index].used ? &windows[index] : NULL;
}

static HWND handle_of(struct window *w) { return (HWND) (intptr_t) (HANDLE_BASE + (w - windows)); }

/* The entry of a thread, made on first use. Caller holds the lock. */
static struct thread *thread_entry(DWORD id, int create)
{
    int i;
    for (i = 0; i < MAX_THREADS; i++) {
        if (threads[i].id == id) return &threads[i];
    }
    if (!create) return NULL;
    for (i = 0; i < MAX_THREADS; i++) {
        if (threads[i].id == 0) {
            threads[i].id = id;
            pthread_cond_init(&threads[i].ready, NULL);
            return &threads[i];
        }
    }
    return NULL;
}

static int attached(struct thread *a, struct thread *b)
{
    return a == b || a->attachedTo == b->id || b->attachedTo == a->id;
}

static size_t wlen(const WCHAR *s) { size_t n = 0; while (s[n]) n++; return n; }

UINT RegisterClassW(const WNDCLASSW *wc)
{
    int i;
    size_t n = wlen(wc->lpszClassName);
    if (n >= 64) return 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_CLASSES && classes[i].proc; i++);
    if (i < MAX_CLASSES) {
        memcpy(classes[i].name, wc->lpszClassName, (n + 1) * sizeof(WCHAR));
        classes[i].proc = wc->lpfnWndProc;
    }
    pthread_mutex_unlock(&lock);
    return i < MAX_CLASSES ? 0xC000 + i : 0;
}

HWND CreateWindowExW(DWORD exStyle, const WCHAR *className, const WCHAR *windowName, DWORD style,
                     int32_t x, int32_t y, int32_t width, int32_t height, HWND parent, void *menu,
                     void *instance, void *param)
{
    int i, c;
    HWND result = NULL;
    pthread_mutex_lock(&lock);
    for (c = 0; c < MAX_CLASSES; c++) {
        if (classes[c].proc && wlen(className) == wlen(classes[c].name)
            && !memcmp(className, classes[c].name, wlen(className) * sizeof(WCHAR))) break;
    }
    for (i = 0; c < MAX_CLASSES && i < MAX_WINDOWS; i++) {
        if (!windows[i].used) {
            struct window w = { 1, parent, current_thread(), classes[c].proc, 0 };
            windows[i] = w;
            result = handle_of(&windows[i]);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

BOOL DestroyWindow(HWND hwnd)
{
    int i;
    struct window *w;
    pthread_mutex_lock(&lock);
    w = find_window(hwnd);
    if (w) {
        w->used = 0;
        for (i = 0; i < MAX_THREADS; i++) {
            if (threads[i].focus == hwnd) threads[i].focus = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    if (w) {
        /* children go with their parent */
        for (i = 0; i < MAX_WINDOWS; i++) {
            if (windows[i].used && windows[i].parent == hwnd) DestroyWindow(handle_of(&windows[i]));
        }
    }
    return w != NULL;
}

BOOL MoveWindow(HWND hwnd, int32_t x, int32_t y, int32_t width, int32_t height, BOOL repaint)
{
    return find_window(hwnd) != NULL;
}

int64_t SetWindowLongPtrW(HWND hwnd, int32_t index, int64_t value)
{
    struct window *w = find_window(hwnd);
    int64_t old = 0;
    if (w && index == -21) { /* GWLP_USERDATA */
        old = w->userData;
        w->userData = value;
    }
    return old;
}

int64_t GetWindowLongPtrW(HWND hwnd, int32_t index)
{
    struct window *w = find_window(hwnd);
    return w && index == -21 ? w->userData : 0;
}

HWND GetParent(HWND hwnd)
{
    struct window *w = find_window(hwnd);
    return w && w->parent != (HWND) -3 ? w->parent : NULL;
}

HWND SetParent(HWND child, HWND parent)
{
    struct window *w = find_window(child);
    HWND old;
    if (!w) return NULL;
    old = w->parent;
    w->parent = parent;
    return old;
}

/* GW_CHILD (5): the first window whose parent is hwnd; GW_HWNDNEXT (2): the next sibling. */
HWND GetWindow(HWND hwnd, UINT command)
{
    int i, start = 0;
    HWND parent = hwnd;
    if (command == 2) {
        struct window *w = find_window(hwnd);
        if (!w) return NULL;
        parent = w->parent;
        start = w - windows + 1;
    } else if (command != 5) {
        return NULL;
    }
    for (i = start; i < MAX_WINDOWS; i++) {
        if (windows[i].used && windows[i].parent == parent) return handle_of(&windows[i]);
    }
    return NULL;
}

DWORD GetWindowThreadProcessId(HWND hwnd, DWORD *processId)
{
    struct window *w = find_window(hwnd);
    if (!w) return 0;
    if (processId) *processId = (DWORD) getpid();
    return w->thread;
}

BOOL AttachThreadInput(DWORD idAttach, DWORD idAttachTo, BOOL attach)
{
    struct thread *t;
    if (idAttach == idAttachTo || idAttach == 0 || idAttachTo == 0) return 0;
    pthread_mutex_lock(&lock);
    t = thread_entry(idAttach, 1);
    if (t) t->attachedTo = attach ? idAttachTo : 0;
    pthread_mutex_unlock(&lock);
    return t != NULL;
}

/* The focus window of the calling thread's input, which attached threads share. */
HWND GetFocus(void)
{
    int i;
    HWND result = NULL;
    struct thread *self;
    pthread_mutex_lock(&lock);
    self = thread_entry(current_thread(), 1);
    for (i = 0; self && i < MAX_THREADS && !result; i++) {
        if (threads[i].id && threads[i].focus && attached(self, &threads[i])) result = threads[i].focus;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* Gives the focus to a window of the calling thread or of a thread attached to it. */
HWND SetFocus(HWND hwnd)
{
    int i;
    HWND previous = NULL;
    struct window *w;
    struct thread *self, *owner;
    pthread_mutex_lock(&lock);
    self = thread_entry(current_thread(), 1);
    w = find_window(hwnd);
    owner = w ? thread_entry(w->thread, 1) : NULL;
    if (self && owner && attached(self, owner)) {
        for (i = 0; i < MAX_THREADS; i++) {
            if (threads[i].id && attached(self, &threads[i])) {
                if (threads[i].focus) previous = threads[i].focus;
                threads[i].focus = NULL;
            }
        }
        owner->focus = hwnd;
    }
    pthread_mutex_unlock(&lock);
    return previous;
}

static BOOL post(DWORD thread, HWND hwnd, UINT message, WPARAM wParam, LPARAM lParam)
{
    struct thread *t;
    BOOL result = 0;
    pthread_mutex_lock(&lock);
    t = thread_entry(thread, 0);
    if (t && t->hasQueue && t->count < QUEUE_SIZE) {
        MSG m = { hwnd, message, wParam, lParam, 0, { 0, 0 } };
        t->queue[(t->head + t->count++) % QUEUE_SIZE] = m;
        pthread_cond_signal(&t->ready);
        result = 1;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

BOOL PostThreadMessageW(DWORD thread, UINT message, WPARAM wParam, LPARAM lParam)
{
    return post(thread, NULL, message, wParam, lParam);
}

BOOL PostMessageW(HWND hwnd, UINT message, WPARAM wParam, LPARAM lParam)
{
    struct window *w = find_window(hwnd);
    return w ? post(w->thread, hwnd, message, wParam, lParam) : 0;
}

/* Takes the first message of the calling thread's queue that fits the filter. Caller holds the lock. */
static int take(struct thread *t, MSG *msg, HWND hwnd, UINT min, UINT max, int remove)
{
    int i, j;
    for (i = 0; i < t->count; i++) {
        MSG *m = &t->queue[(t->head + i) % QUEUE_SIZE];
        if ((hwnd && m->hwnd != hwnd) || ((min || max) && (m->message < min || m->message > max))) continue;
        *msg = *m;
        if (remove) {
            for (j = i; j > 0; j--) {
                t->queue[(t->head + j) % QUEUE_SIZE] = t->queue[(t->head + j - 1) % QUEUE_SIZE];
            }
            t->head = (t->head + 1) % QUEUE_SIZE;
            t->count--;
        }
        return 1;
    }
    return 0;
}

BOOL PeekMessageW(MSG *msg, HWND hwnd, UINT min, UINT max, UINT removeFlags)
{
    struct thread *t;
    int found = 0;
    pthread_mutex_lock(&lock);
    t = thread_entry(current_thread(), 1);
    if (t) {
        t->hasQueue = 1;
        found = take(t, msg, hwnd, min, max, removeFlags & 1);
    }
    pthread_mutex_unlock(&lock);
    return found;
}

/* Waits for a message; FALSE when it is WM_QUIT, -1 when the thread cannot have a queue. */
BOOL GetMessageW(MSG *msg, HWND hwnd, UINT min, UINT max)
{
    struct thread *t;
    pthread_mutex_lock(&lock);
    t = thread_entry(current_thread(), 1);
    if (t) {
        t->hasQueue = 1;
        while (!take(t, msg, hwnd, min, max, 1)) pthread_cond_wait(&t->ready, &lock);
    }
    pthread_mutex_unlock(&lock);
    return t ? msg->message != WM_QUIT : -1;
}

LRESULT DispatchMessageW(const MSG *msg)
{
    struct window *w = find_window(msg->hwnd);
    return w && w->proc ? w->proc(msg->hwnd, msg->message, msg->wParam, msg->lParam) : 0;
}

/* Device contexts are made by the gdi32 stand-in next to this library. */
static void *gdi32(const char *name)
{
    static void *library;
    Dl_info info;
    if (!library && dladdr((void *) &gdi32, &info) && info.dli_fname) {
        char path[4096];
        const char *slash = strrchr(info.dli_fname, '/');
        int dir = slash ? (int) (slash - info.dli_fname + 1) : 0;
        snprintf(path, sizeof(path), "%.*slibgdi32.so", dir, info.dli_fname);
        library = dlopen(path, RTLD_NOW);
    }
    return library ? dlsym(library, name) : NULL;
}

HDC GetWindowDC(HWND hwnd)
{
    static const WCHAR display[] = { 'D', 'I', 'S', 'P', 'L', 'A', 'Y', 0 };
    HDC (*createDC)(const WCHAR *, const WCHAR *, const WCHAR *, const void *) = gdi32("CreateDCW");
    return createDC ? createDC(display, NULL, NULL, NULL) : NULL;
}

int32_t ReleaseDC(HWND hwnd, HDC hdc)
{
    BOOL (*deleteDC)(HDC) = gdi32("DeleteDC");
    return deleteDC && hdc ? deleteDC(hdc) : 0;
}
