package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Releases native resources once their Java owners are garbage collected. A daemon thread waits
 * for the owners' phantom references and calls {@link NativeResource#release()}.
 */
public class NativeResourceCollector {
    private static final Logger logger = Logger.getInstance(NativeResourceCollector.class);

    /**
     * Created eagerly, so the collecting thread starts as soon as this class loads.
     */
    private static NativeResourceCollector instance = new NativeResourceCollector();

    private final ReferenceQueue queue = new ReferenceQueue();
    /**
     * Keeps the references reachable until their resources are released.
     */
    private final Set references = Collections.synchronizedSet(new HashSet());
    private Thread thread;

    private NativeResourceCollector() {
        start();
    }

    public static NativeResourceCollector getInstance() {
        return instance;
    }

    /**
     * Registers a resource to be released when <code>owner</code> becomes unreachable. The
     * resource must not refer to the owner.
     */
    public void addNativeResource(Object owner, NativeResource resource) {
        // Each call adds a separate reference, so one owner can carry several resources.
        references.add(new ResourceReference(owner, resource, queue));
    }

    /**
     * Starts the collecting thread unless it is running.
     */
    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                public void run() {
                    collect();
                }
            }, "NativeResourceCollector");
            // A daemon thread does not keep the VM alive; resources still pending at exit are not
            // released.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Stops the collecting thread; resources of owners collected meanwhile wait for the next start.
     */
    public synchronized void stop() {
        if (thread != null) {
            // The interrupt ends the blocking queue.remove with InterruptedException, which
            // returns from collect.
            thread.interrupt();
            thread = null;
        }
    }

    private void collect() {
        while (!Thread.currentThread().isInterrupted()) {
            ResourceReference reference;
            try {
                reference = (ResourceReference) queue.remove();
            } catch (InterruptedException e) {
                return;
            }
            // Removed before release, so the reference is dropped even if release throws.
            references.remove(reference);
            try {
                reference.resource.release();
            } catch (Throwable e) {
                // Failures are logged and the loop carries on with the next reference.
                logger.error("", e);
            }
        }
    }

    /**
     * PhantomReference.get always returns null, so the resource has to be held here rather than
     * found through the owner.
     */
    private static class ResourceReference extends PhantomReference {
        private final NativeResource resource;

        ResourceReference(Object owner, NativeResource resource, ReferenceQueue queue) {
            super(owner, queue);
            this.resource = resource;
        }
    }
}
