/*
 * Checks that Java Callback objects can be handed to native code and called back from it. In the
 * first test libc's qsort calls a Java comparator; in the second a callback is turned into a
 * native function pointer and called with mixed argument types; the last two re-enter a callback
 * from inside itself. A callback's argument objects are filled from the native arguments before
 * callback() runs, and its result object is read once callback() returns. The field sign lets one
 * comparator reverse the order between sorts, and outerKept collects checks made inside nested
 * calls.
 */
package com.jniwrapper;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import junit.framework.TestCase;

/**
 * Java callbacks called from native code (job C6).
 */
public class CallbackTest extends TestCase {
    /**
     * Looked up once per test instance; sort passes the array's base address, its element count,
     * the element size and the comparator, in qsort's argument order.
     */
    private final Function qsort = new Library("libc.so.6").getFunction("qsort");
    private int sign = 1;
    private boolean outerKept = true;

    private void sort(PrimitiveArray array, Callback comparator) {
        // The size 4 matches the Int32 elements built by ints; LongInt carries the size_t count
        // and width.
        qsort.invoke(null, new Parameter[] {new Pointer(array), new LongInt(array.getElementCount()),
            new LongInt(4), comparator});
    }

    private static PrimitiveArray ints(int[] values) {
        PrimitiveArray array = new PrimitiveArray(Int32.class, values.length);
        for (int i = 0; i < values.length; i++) {
            array.setElement(i, new Int32(values[i]));
        }
        return array;
    }

    private static String text(PrimitiveArray array) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < array.getElementCount(); i++) {
            result.append(((Int32) array.getElement(i)).getValue()).append(' ');
        }
        return result.toString();
    }

    private static Function asFunction(Callback callback) {
        // Eight bytes hold a pointer of up to 64 bits: the callback writes its native entry
        // address here, and reading it back as a void pointer gives a Function that calls the
        // callback through native code.
        byte[] address = new byte[8];
        callback.write(address, 0);
        Pointer.Void pointer = new Pointer.Void();
        pointer.read(address, 0);
        return pointer.asFunction();
    }

    public void testQsortWithJavaComparator() {
        final Int32 a = new Int32(), b = new Int32();
        final Int result = new Int();
        // Both arguments are pointers to Int32, so qsort passes element addresses and a and b hold
        // the pointed-to values when callback() runs.
        Callback comparator = new Callback(new Parameter[] {new Pointer(a), new Pointer(b)}, result) {
            public void callback() {
                // sign is read at each call, so changing it later reverses the order with the same
                // callback object.
                result.setValue(sign * (a.getValue() < b.getValue() ? -1 : a.getValue() > b.getValue() ? 1 : 0));
            }
        };
        PrimitiveArray array = ints(new int[] {5, -3, 42, 0, -17});
        sort(array, comparator);
        assertEquals("-17 -3 0 5 42 ", text(array));
        comparator.dispose();
        // With every comparison negated, the ascending array from the first sort comes out
        // descending.
        sign = -1;
        sort(array, comparator);
        assertEquals("42 5 0 -3 -17 ", text(array));
        comparator.dispose();
    }

    public void testArgumentLayoutAndDoubleResult() {
        final DoubleFloat x = new DoubleFloat();
        final Char c = new Char();
        final Structure s = new Structure(new Parameter[] {new Int32(), new Int32(), new Int32()});
        final Int64 n = new Int64();
        final DoubleFloat result = new DoubleFloat();
        // The arguments mix a double, a char, a three-Int32 structure passed by value and a 64-bit
        // integer, and the double result tests the floating-point return path.
        Callback callback = new Callback(new Parameter[] {x, c, s, n}, result) {
            public void callback() {
                result.setValue(x.getValue() + c.getValue() + ((Int32) s.getMember(2)).getValue() + n.getValue());
            }
        };
        DoubleFloat sum = new DoubleFloat();
        asFunction(callback).invoke(sum, new Parameter[] {new DoubleFloat(0.5), new Char('A'),
            new Structure(new Parameter[] {new Int32(1), new Int32(2), new Int32(300)}), new Int64(-1L << 40)});
        // Traced: 0.5 + 65 for 'A' + 300 from the structure's third member + (-2^40) from the
        // Int64, so every argument has to land in the right slot for the sum to match.
        assertEquals(0.5 + 65 + 300 - (1L << 40), sum.getValue(), 0);
        callback.dispose();
    }

    public void testNestedCallKeepsOuterValues() {
        final Int32 a = new Int32(), b = new Int32();
        final Int result = new Int();
        final PrimitiveArray inner = ints(new int[] {9, 8, 7});
        final Callback[] comparator = new Callback[1];
        // A one-element array lets the anonymous class reach its own callback to pass it to the
        // nested sort.
        comparator[0] = new Callback(new Parameter[] {new Pointer(a), new Pointer(b)}, result) {
            public void callback() {
                // The outer arguments are copied first because the nested sort reuses the same a
                // and b objects; after it returns they must hold the outer values again.
                long x = a.getValue(), y = b.getValue();
                // Only outer comparisons recurse: the outer values 1 to 3 are all below 7, while
                // the inner array holds 7 to 9, so the nested sort never recurses further.
                if (x < 7) {
                    sort(inner, comparator[0]);
                    outerKept &= x == a.getValue() && y == b.getValue();
                }
                result.setValue(x < y ? -1 : x > y ? 1 : 0);
            }
        };
        PrimitiveArray outer = ints(new int[] {3, 2, 1});
        sort(outer, comparator[0]);
        assertEquals("1 2 3 ", text(outer));
        assertEquals("7 8 9 ", text(inner));
        assertTrue(outerKept);
        comparator[0].dispose();
    }

    public void testNestedCallWithoutReturnValue() {
        // errors takes both the logged throwables and the depth digits; any record at all on
        // Callback's logger appends text (the word null when it carries no throwable), so "210"
        // holds only if nothing was logged.
        final StringBuffer errors = new StringBuffer();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                errors.append(record.getThrown());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(Callback.class.getName()).addHandler(handler);
        final Int32 depth = new Int32();
        final Function[] self = new Function[1];
        // A null result type makes this a callback without a return value.
        Callback callback = new Callback(new Parameter[] {depth}, null) {
            public void callback() {
                if (depth.getValue() < 2) {
                    // Depth 0 calls depth 1, which calls depth 2, each through native code; digits
                    // are appended after the nested call returns, so the innermost level writes
                    // first, which also shows each level's depth argument survived its nested
                    // call.
                    self[0].invoke(null, new Int32(depth.getValue() + 1));
                }
                errors.append(depth.getValue());
            }
        };
        self[0] = asFunction(callback);
        self[0].invoke(null, new Int32(0));
        // Removed before the assertion so a failed check does not leave the handler on the shared
        // logger.
        Logger.getLogger(Callback.class.getName()).removeHandler(handler);
        assertEquals("210", errors.toString());
        callback.dispose();
    }
}
