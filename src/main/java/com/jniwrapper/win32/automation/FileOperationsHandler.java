package com.jniwrapper.win32.automation;

import java.io.File;

/**
 * Told of the file operations on the documents of an {@link OleContainer}.
 *
 * @see OleContainer#setFileOperationsHandler(FileOperationsHandler)
 */
public interface FileOperationsHandler {
    /**
     * Tells the handler of the container it works for.
     *
     * @param container the container, <code>null</code> when the handler is taken away from it
     */
    void setContainer(OleContainer container);

    /**
     * The container made a new document or opened one.
     */
    void newDocumentCreated();

    /**
     * The container opened a document from a file.
     */
    void documentOpened(File file);

    /**
     * The container saved its document into a file.
     */
    void documentSaved(File file);
}
