package com.jniwrapper.win32.automation;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.system.Kernel32;
import com.jniwrapper.win32.ui.User32;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The thread that OLE objects live on: it initializes OLE, then takes the messages of its queue,
 * shows each to the message listeners and dispatches it unless one of them handles it. Other
 * threads hand it work with {@link #invokeAndWait(Runnable)} and
 * {@link #invokeMethod(Object, String, Object[])}, which post a message to its queue and wait.
 */
public class OleMessageLoop {
    private static final Logger logger = Logger.getInstance(OleMessageLoop.class);

    /** WM_APP + 1: the thread message that makes the loop run the waiting tasks. */
    private static final int WM_INVOKE = 0x8001;

    /**
     * Guarded by its own lock.
     */
    private static final List listeners = new ArrayList();
    /**
     * Guarded by its own lock. Tasks run in the order they were added.
     */
    private static final LinkedList tasks = new LinkedList();
    /**
     * thread and threadId are set under the class lock. threadId stays 0 until the loop thread has
     * a message queue.
     */
    private static Thread thread;
    private static int threadId;

    private OleMessageLoop() {
    }

    /**
     * Adds a listener that sees each message before it is dispatched.
     */
    public static void addMessageListener(ProcessMessageListener listener) {
        synchronized (listeners) {
            // A listener is kept only once. Adding it again does nothing.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeMessageListener(ProcessMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs a task on the loop thread and waits for it; on the loop thread itself it runs at once.
     *
     * @throws InvocationTargetException carrying what the task threw
     */
    public static void invokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        // On the loop thread, a posted message would run only after this call returns, so waiting
        // for it would hang. The task runs here instead.
        if (Thread.currentThread() == thread) {
            try {
                task.run();
            } catch (TargetFailure e) {
                // Gives the same exception shape as the posted path: the method's own exception,
                // not the wrapper.
                throw new InvocationTargetException(e.getCause());
            } catch (Throwable e) {
                throw new InvocationTargetException(e);
            }
            return;
        }
        Task waiting = new Task(task);
        // Starts the thread if needed and waits until its queue exists, so the message below is
        // not lost.
        int id = start();
        // The task is queued before the post, so the loop finds it when the message arrives.
        synchronized (tasks) {
            tasks.add(waiting);
        }
        Bool posted = new Bool();
        // A thread message with no window. The id goes as an unsigned 32-bit value, so -1 becomes
        // 4294967295.
        User32.getInstance().getFunction("PostThreadMessageW").invoke(posted, new Parameter[]{
            new UInt32(id & 0xFFFFFFFFL), new UInt32(WM_INVOKE), new ULongInt(), new LongInt()});
        // When the post fails, the task is taken back so it cannot run later with no one waiting.
        // The post also fails after the loop has ended.
        if (!posted.getValue()) {
            synchronized (tasks) {
                tasks.remove(waiting);
            }
            throw new InvocationTargetException(new IllegalStateException("The OLE message loop has no queue"));
        }
        synchronized (waiting) {
            // The loop guards against spurious wakeups. done is set under this same lock before
            // notifyAll.
            while (!waiting.done) {
                waiting.wait();
            }
        }
        if (waiting.error != null) {
            throw new InvocationTargetException(waiting.error);
        }
    }

    /**
     * Calls a public method of an object on the loop thread and waits for it.
     *
     * @param arguments the arguments, <code>null</code> for none; the method is the one of that
     * name whose parameters take them
     * @return what the method returns
     * @throws InvocationTargetException carrying what the method threw, or a
     * NoSuchMethodException if there is no such method
     */
    public static Object invokeMethod(final Object target, final String methodName, Object[] arguments)
            throws InterruptedException, InvocationTargetException {
        // null means no arguments.
        final Object[] args = arguments != null ? arguments : new Object[0];
        // A one-element array lets the task hand back the result.
        final Object[] result = new Object[1];
        invokeAndWait(new Runnable() {
            public void run() {
                // A missing method also comes out as a TargetFailure, with NoSuchMethodException
                // as its cause.
                Method method = findMethod(target.getClass(), methodName, args);
                try {
                    result[0] = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Carries the method's own exception out of run. It is unwrapped before the
                    // caller sees it.
                    throw new TargetFailure(e.getTargetException());
                } catch (IllegalAccessException e) {
                    throw new TargetFailure(e);
                }
            }
        });
        return result[0];
    }

    private static Method findMethod(Class type, String name, Object[] args) {
        // Searches public methods only, inherited ones included. The first match wins, so with
        // overloads the choice depends on the order getMethods returns.
        Method[] methods = type.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            boolean fits = methods[i].getName().equals(name) && types.length == args.length;
            for (int j = 0; fits && j < types.length; j++) {
                // null fits any reference parameter but no primitive one. isInstance on a
                // primitive type is always false, so a boxed argument never fits an int parameter.
                fits = args[j] == null ? !types[j].isPrimitive() : types[j].isInstance(args[j]);
            }
            if (fits) {
                return methods[i];
            }
        }
        throw new TargetFailure(new NoSuchMethodException(type.getName() + "." + name));
    }

    /**
     * Uses the class lock, the same one loop uses to publish threadId.
     */
    private static synchronized int start() throws InterruptedException {
        if (thread == null) {
            thread = new Thread("OLE message loop") {
                public void run() {
                    loop();
                }
            };
            // A daemon thread does not keep the VM running.
            thread.setDaemon(true);
            thread.start();
        }
        // wait releases the class lock, so loop can set threadId. The loop guards against spurious
        // wakeups.
        while (threadId == 0) {
            OleMessageLoop.class.wait();
        }
        return threadId;
    }

    private static void loop() {
        Msg msg = new Msg();
        Pointer msgPointer = new Pointer(msg);
        User32 user32 = User32.getInstance();
        Function getMessage = user32.getFunction("GetMessageW");
        Function dispatchMessage = user32.getFunction("DispatchMessageW");
        try {
            // A failure is logged and the loop goes on without OLE.
            OleFunctions.oleInitialize();
        } catch (RuntimeException e) {
            logger.error("OLE is not initialized", e);
        }
        // the first PeekMessage makes the thread's message queue
        user32.getFunction("PeekMessageW").invoke(new Int32(), new Parameter[]{msgPointer, new Handle(),
            new UInt32(), new UInt32(), new UInt32()});
        // threadId is published only after the queue exists, so posts from waiting threads reach
        // it.
        synchronized (OleMessageLoop.class) {
            threadId = Kernel32.getCurrentThreadId();
            OleMessageLoop.class.notifyAll();
        }
        Int32 result = new Int32();
        while (true) {
            getMessage.invoke(result, new Parameter[]{msgPointer, new Handle(), new UInt32(), new UInt32()});
            // 0 means WM_QUIT and -1 an error. Either one ends the loop, and nothing else does.
            if (result.getValue() == 0 || result.getValue() == -1) {
                break;
            }
            // Only a thread message with this number runs tasks. A window message with the same
            // number is dispatched.
            if (msg.getHwnd().isNull() && msg.getMessage().getValue() == WM_INVOKE) {
                // One message may run several tasks. A later message then finds the queue empty
                // and does nothing.
                runTasks();
            } else if (!handled(msg)) {
                dispatchMessage.invoke(new LongInt(), new Pointer.Const(msg));
            }
        }
    }

    private static boolean handled(Msg msg) {
        Object[] current;
        synchronized (listeners) {
            // A snapshot, so listeners can add or remove themselves while they are being called.
            current = listeners.toArray();
        }
        for (int i = 0; i < current.length; i++) {
            try {
                if (((ProcessMessageListener) current[i]).onMessage(msg)) {
                    // The first listener that handles the message stops both the remaining
                    // listeners and the dispatch.
                    return true;
                }
            } catch (RuntimeException e) {
                // A failing listener is logged, and the next one still sees the message.
                logger.error("", e);
            }
        }
        return false;
    }

    private static void runTasks() {
        while (true) {
            Task task;
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    return;
                }
                // Tasks are taken one at a time and run outside the lock, so other threads can
                // queue while one runs.
                task = (Task) tasks.removeFirst();
            }
            try {
                task.runnable.run();
            } catch (TargetFailure e) {
                // Unwraps TargetFailure so the waiter gets the method's own exception.
                task.error = e.getCause();
            } catch (Throwable e) {
                task.error = e;
            }
            // done is set under the task's lock, the one the waiter waits on, so the wakeup is not
            // missed and error is visible to the waiter.
            synchronized (task) {
                task.done = true;
                task.notifyAll();
            }
        }
    }

    private static class Task {
        final Runnable runnable;
        Throwable error;
        boolean done;

        Task(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    /**
     * Carries what a method called by invokeMethod threw out of its task.
     */
    private static class TargetFailure extends RuntimeException {
        /**
         * Unchecked, so it can be thrown out of Runnable.run.
         */
        TargetFailure(Throwable cause) {
            super(cause);
        }
    }
}
