package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.com.IUnknown;

/**
 * Told of the progress of a print preview.
 */
public interface IPreviewCallback extends IUnknown {
    /**
     * Given to IInPlacePrintPreview.startPrintPreview, which reports progress through Notify.
     */
    String INTERFACE_IDENTIFIER = "{B722BCD5-4E68-101B-A2BC-00AA00404770}";

    void Notify(Int32 lPageNum, Int32 dwFlags, WideString bstrDocName);
}
