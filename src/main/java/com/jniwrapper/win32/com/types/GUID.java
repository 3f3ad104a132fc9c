package com.jniwrapper.win32.com.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * The Windows <code>GUID</code> structure (16 bytes: Data1, Data2, Data3, Data4[8]), written as
 * text in the registry form "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}".
 */
public class GUID extends Structure {
    /**
     * The text of the all-zero GUID.
     */
    public static final String GUID_NULL = "{00000000-0000-0000-0000-000000000000}";

    /**
     * init takes the fields in this order, which fixes the 16-byte native layout, so keep Data1 to
     * Data4 in sequence.
     */
    private UInt32 data1 = new UInt32();
    private UInt16 data2 = new UInt16();
    private UInt16 data3 = new UInt16();
    private PrimitiveArray data4 = new PrimitiveArray(UInt8.class, 8);

    /**
     * Creates the all-zero GUID.
     */
    public GUID() {
        init(new Parameter[]{data1, data2, data3, data4});
    }

    /**
     * Creates a GUID from its text, with or without the braces.
     *
     * @throws IllegalArgumentException if the text is not a GUID
     */
    public GUID(String value) {
        this();
        setValue(value);
    }

    public GUID(GUID source) {
        this();
        setValue(source.toString());
    }

    /**
     * Sets this GUID from its text, with or without the braces.
     *
     * @throws IllegalArgumentException if the text is not a GUID
     */
    public void setValue(String value) {
        // Braces come off only as a pair; a lone brace leaves 37 characters and fails the check
        // below.
        String text = value.startsWith("{") && value.endsWith("}") ? value.substring(1, value.length() - 1) : value;
        // Accepts 36 characters with hyphens at 8, 13, 18 and 23.
        if (text.length() != 36 || text.charAt(8) != '-' || text.charAt(13) != '-' || text.charAt(18) != '-'
                || text.charAt(23) != '-') {
            throw new IllegalArgumentException("Not a GUID: " + value);
        }
        try {
            // Long, as 8 hex digits can pass int range, e.g. FFFFFFFF. On a failure, fields parsed
            // earlier stay changed.
            data1.setValue(Long.parseLong(text.substring(0, 8), 16));
            data2.setValue(Integer.parseInt(text.substring(9, 13), 16));
            data3.setValue(Integer.parseInt(text.substring(14, 18), 16));
            // Joins the last two groups: "C000-000000000046" gives the bytes C0 00 00 00 00 00 00
            // 46.
            String hex = text.substring(19, 23) + text.substring(24);
            byte[] bytes = new byte[8];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            data4.setBytes(bytes);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a GUID: " + value);
        }
    }

    public int getData3() {
        return (int) data3.getValue();
    }

    /**
     * @return the registry form, e.g. "{00000000-0000-0000-C000-000000000046}"
     */
    public String toString() {
        StringBuffer result = new StringBuffer("{");
        appendHex(result, data1.getValue(), 8).append('-');
        appendHex(result, data2.getValue(), 4).append('-');
        appendHex(result, data3.getValue(), 4).append('-');
        byte[] bytes = data4.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // The hyphen after Data4 byte 1 gives the 4-12 tail; & 0xFF keeps each byte in 0..255.
            appendHex(result, bytes[i] & 0xFF, 2).append(i == 1 ? "-" : "");
        }
        return result.append('}').toString();
    }

    private static StringBuffer appendHex(StringBuffer buffer, long value, int digits) {
        // Left-pads with zeros: appendHex(0x10F, 8) gives "0000010F".
        String hex = Long.toHexString(value).toUpperCase();
        for (int i = hex.length(); i < digits; i++) {
            buffer.append('0');
        }
        return buffer.append(hex);
    }

    /**
     * GUIDs are equal when their 16 bytes are, whatever their class.
     */
    public boolean equals(Object obj) {
        // Compares text, so an IID equals a GUID of the same value; hashCode hashes the same text
        // to match.
        return obj instanceof GUID && obj.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public Object clone() {
        return new GUID(this);
    }
}
