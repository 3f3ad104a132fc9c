package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.Msg;

/**
 * Sees the messages of the OLE message loop before they are dispatched.
 *
 * @see OleMessageLoop#addMessageListener(ProcessMessageListener)
 */
public interface ProcessMessageListener {
    /**
     * @param msg the message
     * @return <code>true</code> if the message is handled and must not be dispatched
     */
    boolean onMessage(Msg msg);
}
