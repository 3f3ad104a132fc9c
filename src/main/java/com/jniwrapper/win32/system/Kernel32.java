package com.jniwrapper.win32.system;

import com.jniwrapper.Int32;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.WinFunctionCache;

/**
 * The functions of the kernel32 library.
 */
public class Kernel32 extends WinFunctionCache {
    /**
     * Created once at class load and used by every static helper here.
     */
    private static final Kernel32 instance = new Kernel32();

    private Kernel32() {
        super("kernel32");
    }

    /**
     * @return the shared function cache of kernel32
     */
    public static Kernel32 getInstance() {
        return instance;
    }

    /**
     * @return the identifier of the calling thread, as the window functions of user32 know it
     */
    public static int getCurrentThreadId() {
        UInt32 result = new UInt32();
        instance.getFunction("GetCurrentThreadId").invoke(result);
        // The cast keeps all 32 bits, so ids above 2^31 come out negative.
        return (int) result.getValue();
    }

    /**
     * Multiplies two values and divides the 64-bit product by a third, rounding to the nearest.
     *
     * @return the result, or -1 if the divisor is 0 or the result overflows
     */
    public static int mulDiv(int number, int numerator, int denominator) {
        Int32 result = new Int32();
        // mulDiv(1000000, 3000, 1000) gives 3000000, though the product overflows an int.
        instance.getFunction("MulDiv").invoke(result, new Int32(number), new Int32(numerator), new Int32(denominator));
        return (int) result.getValue();
    }
}
