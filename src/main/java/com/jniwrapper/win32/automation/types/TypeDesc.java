/*
 * Holds a type description whose first member is a union of three things: a pointer to a nested
 * TypeDesc, a pointer to an ArrayDesc, or a type reference handle. A VarType follows the union.
 * Each union getter marks its member active before reading it. The pointer getters return a new
 * TypeDesc or ArrayDesc reached through the stored address. Copying clones every member and then
 * rebuilds the union around the clones.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.Union;
import com.jniwrapper.win32.com.types.HRefType;

public class TypeDesc extends Structure {
    /*
     union
    {
     struct _tagTYPEDESC  * lptdesc;
     struct _tagARRAYDESC  * lpadesc;
     HREFTYPE hreftype;
    } ;
    */
    private Pointer.Void lptdesc; // struct _tagTYPEDESC __RPC_FAR *lptdesc;
    private Pointer.Void lpadesc;// struct _tagARRAYDESC __RPC_FAR *lpadesc;
    private HRefType hrefType;// HREFTYPE hreftype;

    private Union union;

    private VarType vt;

    public TypeDesc() {
        this.lptdesc = new Pointer.Void();
        lpadesc = new Pointer.Void();
        hrefType = new HRefType();
        vt = new VarType();

        initFields();
    }

    public TypeDesc(TypeDesc copy) {
        this.lptdesc = (Pointer.Void)copy.lptdesc.clone();
        lpadesc = (Pointer.Void)copy.lpadesc.clone();
        hrefType = (HRefType)copy.hrefType.clone();
        vt = (VarType)copy.vt.clone();

        initFields();
    }

    /**
     * The union is made from whatever member objects the fields hold at this point, so a copy's
     * union wraps the copy's clones and not the source's members.
     */
    private void initFields() {
        union = new Union(new Parameter[]{lptdesc, lpadesc, hrefType});
        Parameter[] fields = {union, vt};
        init(fields, (short)8);
    }

    public TypeDesc getLptdesc() {
        // Making lptdesc the active member first means the read that follows takes its value from
        // the union's storage.
        union.setActiveMember(lptdesc, true);

        TypeDesc typeDesc = new TypeDesc();
        // Each call creates a fresh TypeDesc that is viewed through the address held in lptdesc.
        lptdesc.asTypedPointer(new Pointer(typeDesc));
        return typeDesc;
    }

    public ArrayDesc getLpadesc() {
        union.setActiveMember(lpadesc, true);

        ArrayDesc arrayDesc = new ArrayDesc();
        lpadesc.asTypedPointer(new Pointer(arrayDesc));
        return arrayDesc;
    }

    public HRefType getHreftype() {
        union.setActiveMember(hrefType, true);

        return hrefType;
    }

    /**
     * Data type of union member
     */
    public VarType getVt() {
        return vt;
    }

    public Object clone() {
        return new TypeDesc(this);
    }
}
