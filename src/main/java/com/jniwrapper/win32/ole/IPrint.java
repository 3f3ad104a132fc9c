/*
 * Declares the printing calls of an object. It can set the first page number and read the first
 * and last page numbers back into two Int32 arguments. It can also print a page range with device
 * settings, a storage medium and a callback asked whether to continue.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.StgMedium;

/**
 * The printing of an object.
 */
public interface IPrint extends IUnknown {
    String INTERFACE_IDENTIFIER = "{B722BCC9-4E68-101B-A2BC-00AA00404770}";

    void setInitialPageNum(LongInt nFirstPage);

    void getPageInfo(Int32 pnFirstPage, Int32 pnLastPage);

    void print(Int32 grfFlags, Handle phDevMode, Handle phDevNames, StgMedium pmedium, IContinueCallback pLocalContinue,
               Int32 reserved, Int32 nPageFrom, Int32 nPageTo);
}
