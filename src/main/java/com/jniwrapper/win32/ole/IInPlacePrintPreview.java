/*
 * Declares the calls for an object's in-place print preview. Starting takes a target device, a
 * callback told of the preview's progress and a page number. Ending takes a flag that says whether
 * the preview is cancelled.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

/**
 * The print preview of an object shown in place.
 */
public interface IInPlacePrintPreview extends IUnknown {
    String INTERFACE_IDENTIFIER = "{B722BCD4-4E68-101B-A2BC-00AA00404770}";

    void startPrintPreview(Int32 dwFlags, DvTargetDevice ptd, IPreviewCallback pPreviewCallback, Int32 iPageNum);

    void endPrintPreview(VariantBool fCancelPreview);

    void queryStatus();
}
