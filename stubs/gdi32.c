/*
 * Stand-in for the Windows library gdi32.dll (it is not the real one): device contexts that keep
 * their clip rectangle and answer GetDeviceCaps. The display has the logical resolution that
 * Windows reports by default, 96 dots per inch. Nothing is drawn.
 * Windows layouts for LP64: HDC 8 bytes; int 4 bytes.
 */
#include <stdint.h>
#include <stdlib.h>

#define MAGIC 0x20204344 /* "DC  " */
#define LOGPIXELSX 88
#define LOGPIXELSY 90
#define SIMPLEREGION 2
#define NULLREGION 1

struct dc { uint32_t magic; int32_t hasClip; int32_t clip[4]; };
typedef struct dc *HDC;
typedef uint16_t WCHAR;

static HDC valid(HDC dc) { return dc && dc->magic == MAGIC ? dc : NULL; }

HDC CreateDCW(const WCHAR *driver, const WCHAR *device, const WCHAR *port, const void *devMode)
{
    HDC dc = calloc(1, sizeof(struct dc));
    if (dc) dc->magic = MAGIC;
    return dc;
}

int32_t DeleteDC(HDC dc)
{
    if (!valid(dc)) return 0;
    dc->magic = 0;
    free(dc);
    return 1;
}

int32_t GetDeviceCaps(HDC dc, int32_t index)
{
    if (!valid(dc)) return 0;
    switch (index) {
    case LOGPIXELSX:
    case LOGPIXELSY:
        return 96;
    }
    return 0;
}

/* The new clip is the old one cut to the rectangle; returns the kind of region left. */
int32_t IntersectClipRect(HDC dc, int32_t left, int32_t top, int32_t right, int32_t bottom)
{
    if (!valid(dc)) return 0;
    if (dc->hasClip) {
        if (left < dc->clip[0]) left = dc->clip[0];
        if (top < dc->clip[1]) top = dc->clip[1];
        if (right > dc->clip[2]) right = dc->clip[2];
        if (bottom > dc->clip[3]) bottom = dc->clip[3];
    }
    dc->hasClip = 1;
    dc->clip[0] = left; dc->clip[1] = top; dc->clip[2] = right; dc->clip[3] = bottom;
    return right > left && bottom > top ? SIMPLEREGION : NULLREGION;
}
