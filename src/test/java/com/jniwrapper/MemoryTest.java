/*
 * Runs the same writes and reads through each DataBufferFactory, checks that the safe factory
 * refuses out-of-bounds reads, starts child JVMs to see which factory each system property
 * selects, and checks that NativeResourceCollector releases a resource only while started and only
 * once its owner object is unreachable.
 */
package com.jniwrapper;

import junit.framework.TestCase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Native memory through each buffer factory, and its release by the collector (job C8).
 */
public class MemoryTest extends TestCase {
    public void testEachFactoryReachesNativeMemory() {
        DataBufferFactory[] factories = {new BufferFactory13(), new BufferFactory14(), new BufferFactory14Unsafe()};
        for (int i = 0; i < factories.length; i++) {
            MemoryBuffer buffer = factories[i].allocateMemoryBuffer(8);
            buffer.writeLong(0, 0x0102030405060708L);
            // Resizing must keep the eight bytes already written.
            buffer.resize(16);
            buffer.writeInt(12, -2);
            // A second buffer over the same handle sees the same native memory, so writes through
            // either show in the other.
            MemoryBuffer view = factories[i].createExternMemoryBuffer(buffer.getHandle(), 16);
            assertEquals(0x0102030405060708L, view.readLong(0));
            // The lowest byte comes first, 0x08, on a little-endian platform.
            assertEquals(0x08, view.readByte(0));
            assertEquals(-2, view.readInt(12));
            view.writePointer(0, 0x1122334455667788L);
            assertEquals(0x1122334455667788L, buffer.readPointer(0));
        }
    }

    public void testSafeMemoryChecksBounds() {
        MemoryBuffer buffer = new BufferFactory13().allocateMemoryBuffer(4);
        try {
            // Four bytes from offset 2 reach byte 5 of a 4-byte buffer.
            buffer.readInt(2);
            fail();
        } catch (MemoryAccessViolationException e) {
        }
        try {
            // Offset plus length overflows an int here, and the check must still refuse it.
            buffer.readInt(Integer.MAX_VALUE - 1);
            fail();
        } catch (MemoryAccessViolationException e) {
        }
    }

    public void testPropertiesChooseFactory() throws Exception {
        // -Dnone sets an unrelated property, so the child reports the default choice.
        assertEquals("com.jniwrapper.BufferFactory14", factoryWith("-Dnone"));
        assertEquals("com.jniwrapper.BufferFactory14Unsafe", factoryWith("-Dcom.jniwrapper.useunsafe"));
        assertEquals("com.jniwrapper.BufferFactory13", factoryWith("-Dcom.jniwrapper.safemem"));
    }

    /**
     * The child runs main below, which prints the chosen factory's class name, and its first
     * output line is returned.
     */
    private static String factoryWith(String property) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(new String[]{java, property, "-cp", System.getProperty("java.class.path"),
            MemoryTest.class.getName()}).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        process.waitFor();
        return line;
    }

    public static void main(String[] args) {
        System.out.println(DataBufferFactory.getInstance().getClass().getName());
    }

    public void testCollectorReleasesWhenOwnerIsGone() throws Exception {
        final boolean[] released = new boolean[1];
        NativeResourceCollector collector = NativeResourceCollector.getInstance();
        // Stopped first so nothing is released before start; the owner new Object() has no other
        // reference and can be collected at once.
        collector.stop();
        collector.addNativeResource(new Object(), new NativeResource() {
            public void release() {
                released[0] = true;
            }
        });
        System.gc();
        Thread.sleep(200);
        assertFalse(released[0]);
        collector.start();
        // Up to 50 rounds of 100 ms, about five seconds, for collection and release to happen.
        for (int i = 0; i < 50 && !released[0]; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertTrue(released[0]);
    }
}
