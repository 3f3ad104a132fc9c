package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.IUnknown;

/**
 * Asked by a printing object whether to go on.
 */
public interface IContinueCallback extends IUnknown {
    /**
     * Kept in the braced form that GUID.setValue and IID.create accept.
     */
    String INTERFACE_IDENTIFIER = "{B722BCCA-4E68-101B-A2BC-00AA00404770}";

    void fContinue();

    void fContinuePrinting(Int32 iPrevPageNum, Int32 cPageNum, BStr bstrDocument);
}
