/*
 * Checks Variant: each constructor's type code and read-back, setValue with an array or a currency
 * value, and the marker for an omitted argument. It also covers the change-type calls with their
 * conversion results and failures, and the copy calls. The copies must be independent of their
 * source: a copied string outlives the clearing of the original, an array is copied with its
 * elements, and a by-reference value is taken at the moment of copying.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Pointer;
import com.jniwrapper.UShortInt;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.LocaleID;
import junit.framework.TestCase;

/**
 * Variants (job A2): typed values, change of type, copies and the conversion rules.
 */
public class VariantTest extends TestCase {
    public void testEachConstructorReadsBack() {
        assertEquals(42, new Variant(42).getLVal().getValue());
        // 1L << 40 does not fit in 32 bits, so this checks that the long constructor keeps all 64
        // bits.
        assertEquals(1L << 40, new Variant(1L << 40).getLlVal().getValue());
        assertEquals(2.5, new Variant(2.5).getDblVal().getValue(), 0);
        assertEquals(1.5, new Variant(1.5f).getFltVal().getValue(), 0);
        assertTrue(new Variant(true).getBoolVal().getBooleanValue());
        assertEquals("text", new Variant("text").getBstrVal().getValue());
        Variant shortValue = new Variant(new Int16(-7));
        // 2 is VT_I2, the type of a 16-bit Int16.
        assertEquals(2, shortValue.getVt().getValue());
        assertEquals(-7, shortValue.getIVal().getValue());
        SafeArray array = new SafeArray(2, Int32.class);
        assertSame(array, new Variant(array).getSafeArray());
        // 0x2003 is VT_ARRAY (0x2000) combined with VT_I4 (3), the element type of the array.
        assertEquals(0x2003, new Variant(array).getVt().getValue());
        Variant holder = new Variant();
        holder.setValue((Object) array);
        assertEquals(0x2003, holder.getVt().getValue());
        assertSame(array, holder.getValue());
        holder.setValue(new CY(12345));
        assertEquals(12345, ((CY) holder.getValue()).getValue());
        // An anonymous subclass of IUnknownImpl maps to 13, VT_UNKNOWN.
        assertEquals(13, Variant.getVariantType(new IUnknownImpl() {}.getClass()));  // not an IDispatch
        Variant missing = Variant.createUnspecifiedParameter();
        // 10 is VT_ERROR, and 0x80020004 is DISP_E_PARAMNOTFOUND, the usual value for an optional
        // argument left out.
        assertEquals(10, missing.getVt().getValue());
        assertEquals(0x80020004, (int) missing.getScode().getValue());
    }

    public void testChangeTypeBetweenNumbersAndStrings() {
        Variant number = new Variant(42);
        Variant text = new Variant();
        // The arguments run destination, source, flags, then target type; 8 is VT_BSTR, so 42
        // becomes the string "42".
        Variant.variantChangeType(new Pointer(text), new Pointer(number), new UShortInt(0), new VarType(8));
        assertEquals(8, text.getVt().getValue());
        assertEquals("42", text.getBstrVal().getValue());

        Variant parsed = new Variant();
        // 0x409 is the US English locale, where the dot separates decimals; 5 is VT_R8, a double.
        Variant.variantChangeTypeEx(new Pointer(parsed), new Pointer(new Variant("2.5")), new LocaleID(0x409),
                new UShortInt(0), new VarType(5));
        assertEquals(5, parsed.getVt().getValue());
        assertEquals(2.5, parsed.getDblVal().getValue(), 0);
    }

    public void testChangeTypeRules() {
        assertChangeFails(new Variant("abc"), 5, 0x80020005);  // DISP_E_TYPEMISMATCH
        assertChangeFails(new Variant(300), 17, 0x8002000A);   // VT_UI1: DISP_E_OVERFLOW
        Variant rounded = new Variant();
        Variant.variantChangeType(new Pointer(rounded), new Pointer(new Variant(2.5)), new UShortInt(0), new VarType(3));
        assertEquals(2, rounded.getLVal().getValue());          // half to even
    }

    /**
     * Passes only when converting source into a fresh Variant throws a ComException with exactly
     * this HRESULT.
     */
    private static void assertChangeFails(Variant source, int type, int hResult) {
        try {
            Variant.variantChangeType(new Pointer(new Variant()), new Pointer(source), new UShortInt(0), new VarType(type));
            fail();
        } catch (ComException e) {
            assertEquals(hResult, e.getHResult());
        }
    }

    public void testCopyOutlivesClearOfOriginal() throws InterruptedException {
        Variant copy = new Variant();
        for (int i = 0; i < 2000; i++) {  // cleared strings, collected: each is freed once
            Variant original = new Variant("shared");
            // variantCopy gives the copy its own string and clears what it held before, so
            // clearing the original leaves the copy readable.
            Variant.variantCopy(new Pointer(copy), new Pointer(original));
            Variant.variantClear(new Pointer(original));
            assertEquals(0, original.getVt().getValue());
        }
        // Collection and a short pause give finalizers a chance to run before the copy's string is
        // read again.
        System.gc();
        Thread.sleep(100);
        assertEquals("shared", copy.getBstrVal().getValue());
    }

    /**
     * Builds a Decimal with a fixed low word of 1234, so each caller varies only the scale, the
     * sign and the high word.
     */
    private static Decimal decimal(int scale, int sign, long hi32) {
        Decimal decimal = new Decimal();
        decimal.setScale((short) scale);
        decimal.setSign((short) sign);
        decimal.setHi32(hi32);
        decimal.setLo32(1234);
        return decimal;
    }

    public void testDecimalKeepsItsScaleSignAndHighWord() {
        Variant a = new Variant(decimal(2, 128, 5));
        // A second, differently filled Decimal is made and dropped; the copy below must still show
        // the 2, 128 and 5 of a.
        new Variant(decimal(9, 0, 77));
        Variant copy = new Variant();
        Variant.variantCopy(new Pointer(copy), new Pointer(a));
        assertEquals(2, copy.getDecVal().getScale());
        // 128 is the sign byte with its high bit set, the mark of a negative decimal.
        assertEquals(128, copy.getDecVal().getSign());
        assertEquals(5, copy.getDecVal().getHi32());
        assertEquals(5, ((Variant) a.clone()).getDecVal().getHi32());
    }

    public void testCopyOfArrayVariantCopiesTheArray() {
        SafeArray array = new SafeArray(3, Int32.class);
        for (int i = 0; i < 3; i++) {
            array.set(i, new Int32(i + 1));
        }
        Variant copy = new Variant();
        // The copy holds its own SafeArray, read here through getSafeArray with the element class
        // given.
        Variant.variantCopy(new Pointer(copy), new Pointer(new Variant(array)));
        assertEquals(0x2003, copy.getVt().getValue());
        assertEquals(3, ((Int32) copy.getSafeArray(Int32.class).get(2)).getValue());
    }

    public void testCopyIndTakesReferencedValue() {
        Int32 target = new Int32(7);
        Variant reference = new Variant(new Pointer(target));
        // 0x4003 is VT_BYREF (0x4000) combined with VT_I4.
        assertEquals(0x4003, reference.getVt().getValue());
        Variant copy = new Variant();
        Variant.variantCopyInd(new Pointer(copy), new Pointer(reference));
        // Changing the target after the copy shows that variantCopyInd took the value 7 itself,
        // and the copy's type loses the by-reference flag and becomes 3.
        target.setValue(8);
        assertEquals(3, copy.getVt().getValue());
        assertEquals(7, copy.getLVal().getValue());
    }
}
