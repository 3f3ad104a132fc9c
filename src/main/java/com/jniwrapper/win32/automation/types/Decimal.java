/*
 * Holds the DECIMAL fields as a structure with alignment 8. The C unions are flattened to their
 * struct form: scale and sign as two bytes, then hi32, then lo32 followed by mid32, matching the
 * native order. The copy constructor clones the value fields before calling initFields, so the
 * copy shares no field objects with its source.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * @exclude
 */
public class Decimal extends Structure {
//    typedef struct tagDEC {
//      public USHORT wReserved;
//      union {
//        struct {
//          public BYTE scale;
//          public BYTE sign;
//        };
//        public USHORT signscale;
//      };
//      public ULONG Hi32;
//      union {
//        struct {
//          public ULONG Lo32;
//          public ULONG Mid32;
//        };
//        public ULONGLONG Lo64;
//      };
//    } DECIMAL;

    private UInt16 reserved = new UInt16();
    /**
     * These two bytes take the same space as the 16-bit signscale member of the native union.
     */
    private UInt8 scale = new UInt8();
    private UInt8 sign = new UInt8();
    private UInt32 hi32 = new UInt32();
    /**
     * Declared before mid32 because that is their order in native memory.
     */
    private UInt32 lo32 = new UInt32();
    private UInt32 mid32 = new UInt32();

    private void initFields() {
        init(new Parameter[]{reserved, scale, sign, hi32, lo32, mid32}, (short) 8);
    }

    public Decimal() {
        initFields();
    }

    public Decimal(Decimal decimal) {
        // Clones are assigned before initFields so that init registers the copies and not the
        // defaults.
        scale = (UInt8) decimal.scale.clone();
        sign = (UInt8) decimal.sign.clone();
        hi32 = (UInt32) decimal.hi32.clone();
        lo32 = (UInt32) decimal.lo32.clone();
        mid32 = (UInt32) decimal.mid32.clone();
        initFields();
    }

    public short getScale() {
        // Widened to short, so the full 0–255 byte range reads as non-negative.
        return (short) scale.getValue();
    }

    public void setScale(short scale) {
        this.scale.setValue(scale);
    }

    public short getSign() {
        // Same widening as getScale, keeping values 128–255 positive.
        return (short) sign.getValue();
    }

    public void setSign(short sign) {
        this.sign.setValue(sign);
    }

    public long getHi32() {
        return hi32.getValue();
    }

    public void setHi32(long hi32) {
        this.hi32.setValue(hi32);
    }

    public long getLo32() {
        return lo32.getValue();
    }

    public void setLo32(long lo32) {
        this.lo32.setValue(lo32);
    }

    public long getMid32() {
        return mid32.getValue();
    }

    public void setMid32(long mid32) {
        this.mid32.setValue(mid32);
    }

    public Object clone() {
        return new Decimal(this);
    }
}
