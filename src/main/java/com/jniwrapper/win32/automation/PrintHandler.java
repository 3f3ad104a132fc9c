package com.jniwrapper.win32.automation;

/**
 * Prints the documents of an {@link OleContainer} and shows their print preview.
 *
 * @see OleContainer#setPrintDocumentHandler(PrintHandler)
 */
public interface PrintHandler {
    /**
     * Tells the handler of the container it works for.
     *
     * @param container the container, <code>null</code> when the handler is taken away from it
     */
    void setContainer(OleContainer container);

    /**
     * @return whether the container's document shows its print preview
     */
    boolean isInPrintPreview();

    /**
     * Ends the print preview of the container's document.
     */
    void closePrintPreview();
}
