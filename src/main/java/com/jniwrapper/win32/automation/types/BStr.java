/*
 * Wraps a COM BSTR as a pointer-sized parameter whose only storage is a one-pointer slot in a
 * private PtrBuffer. setValue allocates a native string through SysAllocString and writes its
 * handle into the slot, while read picks up a pointer placed there by native code and wraps it
 * without ownership. The native characters are exposed through LPOLEStringDataBuffer, which
 * registers an LPOLEStringResource with the native resource collector; that resource calls
 * SysFreeString only while it owns the memory. Ownership follows autoDelete and is given up
 * whenever the value passes back as in-out, and characters are decoded from WIDE_CHAR_LENGTH bytes
 * each, lowest byte first.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.DataBuffer;
import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.MemoryBuffer;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.NullBuffer;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.WideString;

public class BStr extends Parameter implements StringParameter {
    private static final int POINTER_LENGTH = PlatformContext.getPointerLength();

    private static final int WIDE_CHAR_LENGTH = PlatformContext.getWideCharLength();

    /**
     * Shared instance whose slot starts as a zero pointer.
     */
    public static final BStr NULL = new BStr();

    /**
     * Native string the slot points to, or null when the pointer is zero; owning when made by
     * setValue, non-owning when picked up by read.
     */
    private MemoryBuffer buffer;
    /**
     * Decides whether strings allocated from now on are freed by the collector; setAutoDelete also
     * applies it to the current buffer.
     */
    private boolean autoDelete = true;

    public BStr() {
        // The slot lives in a private PtrBuffer at offset 0, the only offset that buffer accepts.
        super(new PtrBuffer(), 0);
    }

    public BStr(String value) {
        this();
        setValue(value);
    }

    public void setValue(String str) {
        // A non-null value always gets a new native string; the previous buffer is not released
        // here, and its resource stays registered with the collector.
        if (str != null) {
            buffer = allocateBuffer(str);
            getDataBuffer().writePointer(getDataBufferOffset(), buffer.getHandle());
        } else {
            buffer = null;
            getDataBuffer().writePointer(getDataBufferOffset(), 0);
        }
    }

    /**
     * Re-reads the slot first, so a pointer written there by native code is picked up. A new
     * pointer replaces the buffer with a non-owning wrapper.
     */
    public String getValue() {
        read(getDataBuffer(), getDataBufferOffset(), false);
        return readString();
    }

    public boolean isAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
        if (buffer != null) {
            LPOLEStringDataBuffer.setBufferAutoRelease((LPOLEStringDataBuffer) buffer, autoDelete);
        }
    }

    public int getLength() {
        // The parameter is only the pointer, so its size is the pointer size, never the length of
        // the characters.
        return POINTER_LENGTH;
    }

    public boolean isNull() {
        // Re-reads the slot first, so a zero pointer written by native code makes this return
        // true.
        read(getDataBuffer(), getDataBufferOffset(), false);
        return buffer == null;
    }

    public void setNull() {
        setValue(null);
    }

    long getStringHandle() {
        // Zero when there is no buffer, so write emits a null pointer.
        return buffer != null ? buffer.getHandle() : 0;
    }

    public void write(DataBuffer dataBuffer, int offset, boolean isInOut) throws MemoryAccessViolationException {
        dataBuffer.writePointer(offset, getStringHandle());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean isInOut) throws MemoryAccessViolationException {
        long ptr = dataBuffer.readPointer(offset);
        // The buffer is replaced only when the pointer changed; re-reading the string this object
        // allocated keeps the owning buffer. Example: after setValue("ab") gives handle H, reading
        // H changes nothing, but a native write of K swaps in a non-owning wrapper over K.
        if (ptr != getStringHandle()) {
            attachPointer(ptr);
        }
        getDataBuffer().writePointer(getDataBufferOffset(), ptr);

        // For in-out, native code may have taken the string, so the current buffer stops owning
        // it.
        if (isInOut) {
            setAutoDelete(false); // OUT release ownership of memory, so we cannot free it
        }
    }

    public Object clone() {
        // Copies the characters into a fresh native string; a zero pointer clones to another zero
        // pointer.
        return new BStr(getValue());
    }

    private void attachPointer(long pointer) {
        if (pointer != 0) {
            buffer = wrapBuffer(pointer);
        } else {
            buffer = null;
        }
    }

    private String readString() {
        String resultString;
        if (buffer == null) {
            resultString = null;
        } else {
            long handle = buffer.getHandle();
            int length = wideStringLength(handle);
            // One extra character for the terminator: "abc" with 2-byte characters reads 8 bytes.
            int byteLength = (length + 1) * WIDE_CHAR_LENGTH;

            resultString = decodeChars(buffer.readByteArray(0, byteLength), length);
        }
        return resultString;
    }

    /**
     * @exclude
     */
    public void push(DataBuffer dataBuffer, int offset, boolean isInOut) {
        // In-out values push nothing here.
        if (!isInOut) {
            super.push(dataBuffer, offset, isInOut);
        }
    }

    static final int wideStringLength(long handle) {
        return PlatformContext.wcslen(handle);
    }

    /**
     * @exclude
     */
    public void pop(DataBuffer dataBuffer, int offset, boolean isInOut) throws MemoryAccessViolationException {
        // Only in-out values are read back, and the string read is then not owned.
        if (isInOut) {
            super.pop(dataBuffer, offset, true);
            setAutoDelete(false); // OUT release ownership of memory, so we cannot free it
        }
    }

    private String decodeChars(byte[] chars, int strLength) {
        char[] resultChars = new char[strLength];
        int i;
        for (i = 0; i < strLength; i++) {
            int charValue = 0;
            int shift = 0;
            // Builds each character from its bytes, lowest byte first: bytes 0x41, 0x00 give 0x41.
            for (int byteNum = 0; byteNum < WIDE_CHAR_LENGTH; byteNum++) {
                charValue |= (chars[i * WIDE_CHAR_LENGTH + byteNum] & 0xFF) << shift;
                shift += 8;
            }
            // Stops at the first zero character, so the string can be shorter than strLength.
            if (charValue == 0) {
                break;
            }
            resultChars[i] = (char) charValue;
        }
        return new String(resultChars, 0, i);
    }

    MemoryBuffer allocateBuffer(String value) {
        // The new string's ownership follows the current autoDelete.
        return new LPOLEStringDataBuffer(value, autoDelete);
    }

    /**
     * Wrapped pointers are never owned.
     */
    MemoryBuffer wrapBuffer(long pointer) {
        return new LPOLEStringDataBuffer(pointer, false);
    }

    /**
     * @exclude
     */
    public String getDebugInfo() {
        return getValue();
    }

    public String toString() {
        return getValue();
    }

    private static class PtrBuffer extends NullBuffer {
        /**
         * The single pointer the BStr slot holds; reads and writes at any offset other than 0 fail
         * the assertion.
         */
        private long pointer;

        public void writePointer(int offset, long p) {
            assertZero(offset);
            pointer = p;
        }

        public long readPointer(int offset) {
            assertZero(offset);
            return pointer;
        }
    }

    static int getWideCharLength() {
        return WIDE_CHAR_LENGTH;
    }

    private static class LPOLEStringDataBuffer extends NullBuffer implements MemoryBuffer {
        private LPOLEStringResource resource;
        private MemoryBuffer delegate;

        private LPOLEStringDataBuffer(String str, boolean autoDelete) {
            resource = new LPOLEStringResource(str);

            // The resource is registered against this buffer before the delegate is created.
            NativeResourceCollector.getInstance().addNativeResource(this, resource);

            // Views the native characters plus terminator as an extern memory buffer.
            delegate = DataBufferFactory.getInstance().createExternMemoryBuffer(
                LPOLEStringResource.getPointer(resource).getValue(), (str.length() + 1) * WIDE_CHAR_LENGTH);

            setAutoRelease(autoDelete);
        }

        private LPOLEStringDataBuffer(long handle, boolean autoDelete) {
            resource = new LPOLEStringResource(handle);
            NativeResourceCollector.getInstance().addNativeResource(this, resource);
            // Length comes from the resource, which measured the string with wcslen.
            delegate = DataBufferFactory.getInstance().createExternMemoryBuffer(LPOLEStringResource.getPointer(resource).getValue(), LPOLEStringResource.getByteLength(resource));
            setAutoRelease(autoDelete);
        }

        public void readByteArray(int offset, byte[] target, int targetOffset, int length) {
            delegate.readByteArray(offset, target, targetOffset, length);
        }

        public byte[] readByteArray(int offset, int length) {
            byte[] data = new byte[length];
            readByteArray(offset, data, 0, length);
            return data;
        }

        public long getHandle() {
            return LPOLEStringResource.getPointer(resource).getValue();
        }

        public int getLength() {
            return LPOLEStringResource.getByteLength(resource);
        }

        public void setupReallocation(long pointer, int length) {
            // The native string has a fixed size, so reallocation and resizing are refused.
            throw new UnsupportedOperationException();
        }

        public void resize(int newSize) {
            throw new UnsupportedOperationException();
        }

        private void setAutoRelease(boolean autoRelease) {
            LPOLEStringResource.setOwnsMemory(resource, autoRelease);
        }

        static void setBufferAutoRelease(LPOLEStringDataBuffer buffer, boolean autoRelease) {
            buffer.setAutoRelease(autoRelease);
        }
    }

    private static class LPOLEStringResource implements NativeResource {
        /**
         * The library and both functions are looked up once, when the class is loaded.
         */
        private static Library oleaut32Library = new Library("oleaut32");
        private static Function allocFunction = oleaut32Library.getFunction("SysAllocString");
        private static Function freeFunction = oleaut32Library.getFunction("SysFreeString");
        private Pointer.Void pointer = new Pointer.Void();
        private int byteLength;
        private boolean ownsMemory;

        private static Pointer.Void allocString(String value) {
            Pointer.Void pResult = new Pointer.Void();
            allocFunction.invoke(pResult, new Pointer.Const(new WideString(value)));
            return pResult;
        }

        private static void freeString(Pointer.Void pointer) {
            freeFunction.invoke(null, pointer);
        }

        private LPOLEStringResource(String value) {
            pointer = allocString(value);
            // Characters plus terminator, counted from the Java string rather than measured in
            // native memory.
            byteLength = (value.length() + 1) * WIDE_CHAR_LENGTH;
        }

        private LPOLEStringResource(long handle) {
            pointer.setValue(handle);
            byteLength = (wideStringLength(pointer.getValue()) + 1) * WIDE_CHAR_LENGTH;
        }

        public void release() throws Throwable {
            // Frees the string only when owned, but always zeroes the pointer, so getHandle
            // returns 0 afterwards.
            if (ownsMemory) {
                freeString(pointer);
            }
            pointer.setValue(0);
        }

        static Pointer.Void getPointer(LPOLEStringResource resource) {
            return resource.pointer;
        }

        static int getByteLength(LPOLEStringResource resource) {
            return resource.byteLength;
        }

        static boolean setOwnsMemory(LPOLEStringResource resource, boolean ownsMemory) {
            resource.ownsMemory = ownsMemory;
            return ownsMemory;
        }
    }


}
