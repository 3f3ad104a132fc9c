package com.jniwrapper.win32.ui;

import com.jniwrapper.Bool;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.WinFunctionCache;

/**
 * The functions of the user32 library.
 */
public class User32 extends WinFunctionCache {
    private static final User32 instance = new User32();

    private User32() {
        super("user32");
    }

    /**
     * @return the shared function cache of user32
     */
    public static User32 getInstance() {
        return instance;
    }

    /**
     * Lets one thread share the input state (the focus) of another.
     *
     * @return whether it succeeded
     */
    public static boolean attachThreadInput(int attachedThreadId, int targetThreadId) {
        // Undo with detachThreadInput and the same two ids.
        return attach(attachedThreadId, targetThreadId, true);
    }

    /**
     * Undoes {@link #attachThreadInput(int, int)}.
     *
     * @return whether it succeeded
     */
    public static boolean detachThreadInput(int attachedThreadId, int targetThreadId) {
        return attach(attachedThreadId, targetThreadId, false);
    }

    /**
     * attach picks whether the input states are joined or separated.
     */
    private static boolean attach(int attachedThreadId, int targetThreadId, boolean attach) {
        Bool result = new Bool();
        // Masking restores the unsigned DWORD value of an int id, so -1 becomes 4294967295 rather
        // than a sign-extended long.
        instance.getFunction("AttachThreadInput").invoke(result, new UInt32(attachedThreadId & 0xFFFFFFFFL),
                new UInt32(targetThreadId & 0xFFFFFFFFL), new Bool(attach));
        return result.getValue();
    }
}
