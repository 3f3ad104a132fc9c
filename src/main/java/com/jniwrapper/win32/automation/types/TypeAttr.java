package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * Maps to the native TYPEATTR. The fields array in initFields fixes the field order and offsets.
 */
public class TypeAttr extends Structure {
    // GUID of the ITypeInfo
    private GUID guid;
    // Locale of member names and documentation strings
    private LocaleID lcid;
    // Reserved. Do not use.
    private UInt32 reserved;
    // ID of constructor, or MEMBERID_NIL if none.
    private MemberID memidConstructor;
    // ID of destructor, or MEMBERID_NIL if none.
    private MemberID memidDestructor;
    // One or more bytes with value zero
    private BStr lpstrSchema;
    // Size of the instance, if it is a struct; meaningless for non-structs.
    private UInt32 cbSizeInstance;
    // The kind of type described by this ITypeInfo.
    private TypeKind typekind;
    // Count of functions, excluding inherited ones.
    private UInt16 cFuncs;
    // Count variables/consts, excluding inherited ones.
    private UInt16 cVars;
    // Count of Implemented interfaces
    private UInt16 cImplTypes;
    // The count of bytes in the objects virtual function table.
    private UInt16 cbSizeVft;
    // The byte alignment for an instance of this type.
    private UInt16 cbAlignment;
    // Specifies flags for the object described by the ITypeInfo
    private UInt16 wTypeFlags;
    // Major version number
    private UInt16 wMajorVerNum;
    // Minor version number
    private UInt16 wMinorVerNum;
    /**
     * TYPEDESC for the type from which this type was directly derived.
     * Available only if the TypeKind is alias.
     */
    private TypeDesc tdescAlias;
    // IDL attributes Structure of the object.
    private IDLDesc idldescType;

    private void initFields() {
        // Every field, including reserved, must keep its place, or the fields after it would read
        // the wrong native offsets.
        Parameter[] fields = {guid, lcid, reserved, memidConstructor, memidDestructor, lpstrSchema,
                              cbSizeInstance, typekind, cFuncs, cVars, cImplTypes, cbSizeVft, cbAlignment,
                              wTypeFlags, wMajorVerNum, wMinorVerNum, tdescAlias, idldescType};
        // Uses 8-byte alignment, matching the other automation structures in this package.
        init(fields, (short)8);
    }

    public TypeAttr() {
        guid = new GUID();
        lcid = new LocaleID();
        reserved = new UInt32();
        memidConstructor = new MemberID();
        memidDestructor = new MemberID();
        lpstrSchema = new BStr();
        cbSizeInstance = new UInt32();
        typekind = new TypeKind();
        cFuncs = new UInt16();
        cVars = new UInt16();
        cImplTypes = new UInt16();
        cbSizeVft = new UInt16();
        cbAlignment = new UInt16();
        wTypeFlags = new UInt16();
        wMajorVerNum = new UInt16();
        wMinorVerNum = new UInt16();
        tdescAlias = new TypeDesc();
        idldescType = new IDLDesc();

        initFields();
    }

    /**
     * Copies every field except reserved, which starts fresh. initFields must run after all fields
     * are assigned, because it captures these new objects.
     */
    public TypeAttr(TypeAttr copy) {
        guid = (GUID)copy.guid.clone();
        lcid = (LocaleID)copy.lcid.clone();
        // Starts fresh, not copied, so the copy's reserved value is always zero.
        reserved = new UInt32();
        memidConstructor = (MemberID)copy.memidConstructor.clone();
        memidDestructor = (MemberID)copy.memidDestructor.clone();
        lpstrSchema = (BStr)copy.lpstrSchema.clone();
        cbSizeInstance = (UInt32)copy.cbSizeInstance.clone();
        typekind = new TypeKind(copy.typekind.getValue());
        cFuncs = (UInt16)copy.cFuncs.clone();
        cVars = (UInt16)copy.cVars.clone();
        cImplTypes = (UInt16)copy.cImplTypes.clone();
        cbSizeVft = (UInt16)copy.cbSizeVft.clone();
        cbAlignment = (UInt16)copy.cbAlignment.clone();
        wTypeFlags = (UInt16)copy.wTypeFlags.clone();
        wMajorVerNum = (UInt16)copy.wMajorVerNum.clone();
        wMinorVerNum = (UInt16)copy.wMinorVerNum.clone();
        tdescAlias = (TypeDesc)copy.tdescAlias.clone();
        idldescType = (IDLDesc)copy.idldescType.clone();

        initFields();
    }

    public GUID getGuid() {
        return guid;
    }

    public LocaleID getLcid() {
        return lcid;
    }

    public MemberID getMemidConstructor() {
        return memidConstructor;
    }

    public MemberID getMemidDestructor() {
        return memidDestructor;
    }

    /**
     * Pointer to BSTR containing one or more bytes with value zero
     */
    public String getLpstrSchema() {
        // A null BSTR comes back as Java null instead of an empty string.
        if (lpstrSchema.isNull()) {
            return null;
        }
        return lpstrSchema.getValue();
    }

    public void setLpstrSchema(String lpstrSchema) {
        // A null argument clears the BSTR to null; it does not store an empty string.
        if (lpstrSchema == null) {
            this.lpstrSchema.setNull();
        } else {
            this.lpstrSchema.setValue(lpstrSchema);
        }
    }

    public long getCbSizeInstance() {
        return cbSizeInstance.getValue();
    }

    public void setCbSizeInstance(long cbSizeInstance) {
        this.cbSizeInstance.setValue(cbSizeInstance);
    }

    public TypeKind getTypekind() {
        return typekind;
    }

    public int getCFuncs() {
        return (int)cFuncs.getValue();
    }

    public void setCFuncs(int cFuncs) {
        this.cFuncs.setValue(cFuncs);
    }

    public int getCVars() {
        return (int)cVars.getValue();
    }

    public void setCVars(int cVars) {
        this.cVars.setValue(cVars);
    }

    public int getCImplTypes() {
        return (int)cImplTypes.getValue();
    }

    public void setCImplTypes(int cImplTypes) {
        this.cImplTypes.setValue(cImplTypes);
    }

    public int getCbSizeVft() {
        return (int)cbSizeVft.getValue();
    }

    public void setCbSizeVft(int cbSizeVft) {
        this.cbSizeVft.setValue(cbSizeVft);
    }

    public int getCbAlignment() {
        return (int)cbAlignment.getValue();
    }

    public void setCbAlignment(int cbAlignment) {
        this.cbAlignment.setValue(cbAlignment);
    }

    public int getWTypeFlags() {
        return (int)wTypeFlags.getValue();
    }

    public void setWTypeFlags(int wTypeFlags) {
        this.wTypeFlags.setValue(wTypeFlags);
    }

    public int getWMajorVerNum() {
        return (int)wMajorVerNum.getValue();
    }

    public void setWMajorVerNum(int wMajorVerNum) {
        this.wMajorVerNum.setValue(wMajorVerNum);
    }

    public int getWMinorVerNum() {
        return (int)wMinorVerNum.getValue();
    }

    public void setWMinorVerNum(int wMinorVerNum) {
        this.wMinorVerNum.setValue(wMinorVerNum);
    }

    /**
     * Its contents are meaningful only when the type kind is an alias.
     */
    public TypeDesc getTdescAlias() {
        return tdescAlias;
    }

    public IDLDesc getIdldescType() {
        return idldescType;
    }
}
