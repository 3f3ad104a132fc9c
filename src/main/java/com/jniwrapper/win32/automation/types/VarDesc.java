/*
 * Holds a variable description as a native structure with these members: member id, schema string,
 * a union of an instance value and a pointer to a constant's Variant, element description, flags
 * and variable kind. The union accessors set their member active before each read or write, so
 * getOInst and getLpvarValue are two views of the same storage. The schema string turns null into
 * a null BStr and back. Copying clones each member, rebuilds VarKind from its value and makes a
 * new union.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.Union;

public class VarDesc extends Structure {
    // MEMBERID of the variable
    private MemberID memid;
    // Reserved schema string
    private BStr lpstrSchema;
    // If it is static, then an instance of the variable
    private UInt32 oInst;
    // If it is const, then the value of the const.
    private Pointer.Void lpvarValue;// VARIANT  * lpvarValue
    // Element description of this instance of the variable
    private ElemDesc elemdescVar;
    // Variable flags
    private UInt16 wVarFlags;
    // Specifies the kind of variable
    private VarKind varKind;

    private Union union;

    public VarDesc() {
        memid = new MemberID();
        lpstrSchema = new BStr();
        oInst = new UInt32();
        lpvarValue = new Pointer.Void();
        elemdescVar = new ElemDesc();
        wVarFlags = new UInt16();
        varKind = new VarKind();

        initFields();
    }

    public VarDesc(VarDesc copy) {
        memid = (MemberID)copy.memid.clone();
        lpstrSchema = (BStr)copy.lpstrSchema.clone();
        oInst = (UInt32)copy.oInst.clone();
        lpvarValue = (Pointer.Void)copy.lpvarValue.clone();
        elemdescVar = (ElemDesc)copy.elemdescVar.clone();
        wVarFlags = (UInt16)copy.wVarFlags.clone();
        // VarKind is rebuilt from the source's value rather than cloned.
        varKind = new VarKind(copy.varKind.getValue());

        initFields();
    }

    /**
     * The union wraps the current oInst and lpvarValue objects, so a copy's union uses its own
     * clones; the order of the fields list sets the native layout.
     */
    private void initFields() {
        union = new Union(new Parameter[]{oInst, lpvarValue});
        Parameter[] fields = {memid, lpstrSchema, union, elemdescVar, wVarFlags, varKind};
        init(fields, (short)8);
    }

    public MemberID getMemid() {
        return memid;
    }

    /**
     * A null BStr gives null without being read, which mirrors setLpstrSchema storing null as
     * setNull.
     */
    public String getLpstrSchema() {
        if (lpstrSchema.isNull()) {
            return null;
        }
        return lpstrSchema.getValue();
    }

    public void setLpstrSchema(String lpstrSchema) {
        if (lpstrSchema == null) {
            this.lpstrSchema.setNull();
        } else {
            this.lpstrSchema.setValue(lpstrSchema);
        }
    }

    public long getOInst() {
        // Activating oInst first makes the returned value come from the union's shared storage.
        union.setActiveMember(oInst, true);
        return oInst.getValue();
    }

    public void setOInst(long oInst) {
        // Activation comes before the write so the new value lands in the union's storage under
        // oInst.
        union.setActiveMember(this.oInst, true);
        this.oInst.setValue(oInst);
    }

    /**
     * If VarKind == VAR_CONST
     */
    public Variant getLpvarValue() {
        union.setActiveMember(lpvarValue, true);
        Variant variant = new Variant();
        // Each call returns a new Variant viewed through the address held in lpvarValue.
        lpvarValue.asTypedPointer(new Pointer(variant));
        return variant;
    }

    public ElemDesc getElemdescVar() {
        return elemdescVar;
    }

    public int getWVarFlags() {
        return (int)wVarFlags.getValue();
    }

    public void setWVarFlags(int wVarFlags) {
        this.wVarFlags.setValue(wVarFlags);
    }

    public VarKind getVarKind() {
        return varKind;
    }

    public Object clone() {
        return new VarDesc(this);
    }

}
