/*
 * Loads the C library and the math library by their file names, then calls five of their functions
 * and prints each result. Every call gets a fresh parameter object that takes the return value,
 * and the arguments are wrapped in parameter objects of the matching C type. The strlen call
 * passes the library by name instead of through a Library object.
 */
import com.jniwrapper.AnsiString;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.ExternalStringPointer;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * Calls a few libc and libm functions and prints what they compute.
 */
public class Example {
    public static void main(String[] args) {
        Library libc = new Library("libc.so.6");
        Library libm = new Library("libm.so.6");

        Int abs = new Int();
        libc.getFunction("abs").invoke(abs, new Int(-5));
        System.out.println("abs(-5) = " + abs.getValue());

        LongInt length = new LongInt();
        // strlen's result goes into a LongInt, whose width is the platform's C long length as
        // reported by PlatformContext.
        Function.call("libc.so.6", "strlen", length, new AnsiString("hello"));
        System.out.println("strlen(\"hello\") = " + length.getValue());

        DoubleFloat pow = new DoubleFloat();
        libm.getFunction("pow").invoke(pow, new DoubleFloat(2.0), new DoubleFloat(10.0));
        System.out.println("pow(2.0, 10.0) = " + pow.getValue());

        Int quot = new Int();
        Int rem = new Int();
        // The Structure made from quot and rem takes div's returned struct, so both Ints are read
        // only after invoke returns.
        libc.getFunction("div").invoke(new Structure(new Parameter[]{quot, rem}), new Int(17), new Int(5));
        System.out.println("div(17, 5) = {" + quot.getValue() + ", " + rem.getValue() + "}");

        Pointer.Void home = new Pointer.Void();
        libc.getFunction("getenv").invoke(home, new AnsiString("HOME"));
        System.out.println("getenv(\"HOME\") = " + new ExternalStringPointer(home).readString());
    }
}
