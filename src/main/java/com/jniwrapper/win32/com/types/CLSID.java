package com.jniwrapper.win32.com.types;

import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.ole.OleFunctions;

/**
 * A class identifier.
 */
public class CLSID extends GUID {
    public CLSID() {
    }

    /**
     * @param value the identifier text, e.g. "{00000000-0000-0000-C000-000000000046}"
     */
    public CLSID(String value) {
        super(value);
    }

    public CLSID(GUID source) {
        super(source);
    }

    /**
     * Looks up the class identifier of a program identifier through ole32's CLSIDFromProgID.
     *
     * @param progID the program identifier, e.g. "StandIn.Document"
     * @return the class identifier
     * @throws ComException if the program identifier is unknown
     */
    public static CLSID createFromProgID(String progID) throws ComException {
        // CLSIDFromProgID writes the identifier through the out pointer into result.
        CLSID result = new CLSID();
        Function function = OleFunctions.getInstance().getFunction("CLSIDFromProgID");
        HResult hResult = new HResult();
        function.invoke(hResult, new WideString(progID), new Pointer.OutOnly(result));
        // Checked before returning, so an unknown program identifier throws instead of yielding an
        // unset CLSID.
        ComException.checkResult(hResult);
        return result;
    }

    public Object clone() {
        // Builds a new CLSID from this one's value.
        return new CLSID(this);
    }
}
