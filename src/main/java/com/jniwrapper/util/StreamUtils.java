package com.jniwrapper.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Copies everything that remains in <code>in</code> to <code>out</code>.
     */
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        // read returns -1 only at the end of the stream. A count of 0 writes nothing.
        for (int count; (count = in.read(buffer)) != -1;) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Writes an int as four bytes, the lowest first.
     */
    public static void writeInteger(OutputStream out, int value) throws IOException {
        for (int i = 0; i < 4; i++) {
            // write keeps only the low 8 bits, so 0x01020304 goes out as 04 03 02 01.
            out.write(value >>> (8 * i));
        }
    }

    /**
     * Reads an int written by {@link #writeInteger(OutputStream, int)}.
     *
     * @throws EOFException if the stream ends before four bytes
     */
    public static int readInteger(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // b is 0 to 255, so no sign bits spread. The last shift, by 24, sets the sign of the
            // result.
            value |= b << (8 * i);
        }
        return value;
    }

    /**
     * @return everything that remains in <code>in</code>
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 4096 bytes at a time.
        copy(in, out, 4096);
        return out.toByteArray();
    }
}
