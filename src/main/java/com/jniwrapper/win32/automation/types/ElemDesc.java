package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.Union;

/**
 * @exclude
 */
public class ElemDesc extends Structure {
    private TypeDesc tdesc = new TypeDesc();                    // Type description of the element.
    /**
     * Shares storage between the IDL and parameter attributes; only the active member is
     * meaningful.
     */
    private Union union;
    private IDLDesc idlDesc = new IDLDesc();                    // IDL attributes of the element.
    private ParamDesc paramDesc = new ParamDesc();              // Parameter attributes.

    private void initFields() {
        // Built here rather than at declaration so that, in the copy constructor, the union holds
        // the cloned members.
        union = new Union(new Parameter[] {idlDesc, paramDesc});
        init(new Parameter[] { tdesc, union }, (short) 8);
    }

    public ElemDesc() {
        initFields();
    }

    /**
     * Both union members are cloned, whichever one was active.
     */
    public ElemDesc(ElemDesc elemDesc) {
        tdesc = (TypeDesc) elemDesc.tdesc.clone();
        idlDesc = (IDLDesc) elemDesc.idlDesc.clone();
        paramDesc = (ParamDesc) elemDesc.paramDesc.clone();
        initFields();
    }

    public TypeDesc getTdesc() {
        return tdesc;
    }

    /**
     * Makes the IDL attributes the active union member and returns them.
     */
    public IDLDesc getIdldesc() {
        union.setActiveMember(idlDesc, true);
        return idlDesc;
    }

    /**
     * Makes the parameter attributes the active union member and returns them.
     */
    public ParamDesc getParamdesc() {
        union.setActiveMember(paramDesc, true);
        return paramDesc;
    }

    public Object clone() {
        return new ElemDesc(this);
    }

}
