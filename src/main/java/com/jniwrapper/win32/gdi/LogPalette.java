package com.jniwrapper.win32.gdi;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;

/**
 * A logical palette (LOGPALETTE): its version (0x300), the number of entries and the entries,
 * each a PALETTEENTRY of red, green, blue and flags bytes held in one 32-bit value.
 */
public class LogPalette extends Structure {
    private final UInt16 version = new UInt16(0x300);
    private final UInt16 entryCount = new UInt16();
    private final PrimitiveArray entries;

    /**
     * @param colors the entries, each 0xFFBBGGRR: red in the low byte, the flags in the high one
     */
    public LogPalette(int[] colors) {
        // At least one slot, as the native struct declares one entry; an empty palette keeps it
        // but counts 0.
        entries = new PrimitiveArray(UInt32.class, Math.max(colors.length, 1));
        for (int i = 0; i < colors.length; i++) {
            // Masked so the value stays unsigned: -1 becomes 0xFFFFFFFF, not a negative long.
            entries.setElement(i, new UInt32(colors[i] & 0xFFFFFFFFL));
        }
        entryCount.setValue(colors.length);
        init(new Parameter[]{version, entryCount, entries});
    }

    public Object clone() {
        // Reads back only entryCount entries, so the spare slot of an empty palette is not copied.
        int[] colors = new int[(int) entryCount.getValue()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (int) ((UInt32) entries.getElement(i)).getValue();
        }
        return new LogPalette(colors);
    }
}
