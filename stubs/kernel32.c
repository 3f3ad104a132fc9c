/*
 * Stand-in for the Windows library kernel32.dll (it is not the real one): the calling thread's
 * id, MulDiv, and global memory blocks. An HGLOBAL is the address of a small header that holds
 * the block's size, its lock count and the address of its bytes, so a moveable block can grow
 * (GlobalReAlloc) while its handle stays the same.
 * Windows layouts for LP64: HGLOBAL and SIZE_T 8 bytes; UINT, DWORD, BOOL 4 bytes.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/syscall.h>
#include <unistd.h>

typedef uint32_t UINT, DWORD;
typedef int32_t BOOL;
typedef size_t SIZE_T;

#define GMEM_MOVEABLE 0x0002
#define GMEM_ZEROINIT 0x0040
#define MAGIC 0x4d454d47 /* "GMEM" */

struct block { uint32_t magic; UINT flags; SIZE_T size; int32_t locks; void *data; };
typedef struct block *HGLOBAL;

DWORD GetCurrentThreadId(void)
{
    return (DWORD) syscall(SYS_gettid);
}

/* number * numerator / denominator, rounded half away from zero; -1 for a zero denominator or an overflow */
int32_t MulDiv(int32_t number, int32_t numerator, int32_t denominator)
{
    int64_t product = (int64_t) number * numerator, result;
    if (denominator == 0) return -1;
    result = ((product < 0) != (denominator < 0))
        ? (product - (denominator < 0 ? -denominator : denominator) / 2) / denominator
        : (product + (denominator < 0 ? -denominator : denominator) / 2) / denominator;
    return result > INT32_MAX || result < INT32_MIN ? -1 : (int32_t) result;
}

static HGLOBAL valid(HGLOBAL h) { return h && h->magic == MAGIC ? h : NULL; }

HGLOBAL GlobalAlloc(UINT flags, SIZE_T bytes)
{
    HGLOBAL h = calloc(1, sizeof(struct block));
    if (!h) return NULL;
    h->data = (flags & GMEM_ZEROINIT) ? calloc(1, bytes ? bytes : 1) : malloc(bytes ? bytes : 1);
    if (!h->data) {
        free(h);
        return NULL;
    }
    h->magic = MAGIC;
    h->flags = flags;
    h->size = bytes;
    return h;
}

HGLOBAL GlobalReAlloc(HGLOBAL h, SIZE_T bytes, UINT flags)
{
    void *data;
    if (!valid(h) || (h->locks && !(h->flags & GMEM_MOVEABLE))) return NULL;
    data = realloc(h->data, bytes ? bytes : 1);
    if (!data) return NULL;
    if ((flags & GMEM_ZEROINIT) && bytes > h->size) memset((char *) data + h->size, 0, bytes - h->size);
    h->data = data;
    h->size = bytes;
    return h;
}

void *GlobalLock(HGLOBAL h)
{
    if (!valid(h)) return NULL;
    h->locks++;
    return h->data;
}

/* TRUE while the block stays locked */
BOOL GlobalUnlock(HGLOBAL h)
{
    if (!valid(h) || h->locks == 0) return 0;
    return --h->locks > 0;
}

SIZE_T GlobalSize(HGLOBAL h)
{
    return valid(h) ? h->size : 0;
}

/* NULL on success, the handle itself when it is not a block */
HGLOBAL GlobalFree(HGLOBAL h)
{
    if (!valid(h)) return h;
    h->magic = 0;
    free(h->data);
    free(h);
    return NULL;
}
