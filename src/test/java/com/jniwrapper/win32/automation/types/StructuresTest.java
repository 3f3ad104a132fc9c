/*
 * Checks that each automation structure keeps its fields when its bytes are written to native
 * memory and read back into a new instance. Nested members, strings, enum-typed members and array
 * elements are set through their getters and then read back. It also pins TypeAttr's size and
 * member offset and checks TypeAttr's copy constructor and VarDesc's clone.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import junit.framework.TestCase;

/**
 * The automation structures (job A4) keep their fields through native memory.
 */
public class StructuresTest extends TestCase {
    /** Writes source to native memory and reads that memory into target. */
    private static Parameter throughNative(Parameter source, Parameter target) {
        Pointer.Void address = new Pointer.Void();
        // The source's address is taken as a raw pointer and then read as a pointer to target, so
        // target is filled from the bytes source left in native memory.
        new Pointer(source).asVoidPointer(address);
        address.asTypedPointer(new Pointer(target));
        return target;
    }

    public void testExcepInfoKeepsStrings() {
        ExcepInfo info = new ExcepInfo();
        info.setWCode(5);
        info.setBstrSource("source");
        info.setBstrDescription("went wrong");
        // The scode is a 32-bit value set through a long; the L suffix keeps 0x80004005 positive
        // in Java.
        info.getScode().setValue(0x80004005L);
        ExcepInfo back = (ExcepInfo) throughNative(info, new ExcepInfo());
        assertEquals(5, back.getWCode());
        assertEquals("source", back.getBstrSource());
        assertEquals("went wrong", back.getBstrDescription());
        assertNull(back.getBstrHelpFile());
        // Cast to int so the 32-bit value compares with the int literal, which is negative in
        // Java.
        assertEquals(0x80004005, (int) back.getScode().getValue());
    }

    public void testDispParamsKeepArguments() {
        DispParams params = new DispParams(new Parameter[] {new Variant(1), new Variant("two")}, null);
        Parameter[] args = ((DispParams) throughNative(params, new DispParams())).getArgs();
        assertEquals(2, args.length);
        assertEquals(1, ((Variant) args[0]).getLVal().getValue());
        assertEquals("two", ((Variant) args[1]).getBstrVal().getValue());
    }

    public void testTypeStructuresKeepFields() {
        Decimal decimal = new Decimal();
        decimal.setScale((short) 3);
        decimal.setLo32(12345);
        decimal = (Decimal) throughNative(decimal, new Decimal());
        assertEquals(3, decimal.getScale());
        assertEquals(12345, decimal.getLo32());

        TypeAttr typeAttr = new TypeAttr();
        typeAttr.setCFuncs(4);
        typeAttr.setLpstrSchema("schema");
        // The typekind and the alias type descriptor are nested members, changed in place through
        // their getters.
        typeAttr.getTypekind().setValue(TypeKind.TKIND_DISPATCH);
        typeAttr.getTdescAlias().getVt().setValue(3);
        typeAttr = (TypeAttr) throughNative(typeAttr, new TypeAttr());
        assertEquals(4, typeAttr.getCFuncs());
        assertEquals("schema", typeAttr.getLpstrSchema());
        assertEquals(TypeKind.TKIND_DISPATCH, typeAttr.getTypekind().getValue());
        assertEquals(3, typeAttr.getTdescAlias().getVt().getValue());

        FuncDesc funcDesc = new FuncDesc();
        funcDesc.getMemid().setValue(7);
        funcDesc.getInvkind().setValue(InvokeKind.INVOKE_PROPERTYGET);
        funcDesc.setCParams((short) 2);
        funcDesc.getElemdescFunc().getParamdesc().setWParamFlags(1);
        funcDesc = (FuncDesc) throughNative(funcDesc, new FuncDesc());
        assertEquals(7, funcDesc.getMemid().getValue());
        assertEquals(InvokeKind.INVOKE_PROPERTYGET, funcDesc.getInvkind().getValue());
        assertEquals(2, funcDesc.getCParams());
        assertEquals(1, funcDesc.getElemdescFunc().getParamdesc().getWParamFlags());

        VarDesc varDesc = new VarDesc();
        varDesc.setOInst(64);
        varDesc.getVarKind().setValue(VarKind.VAR_STATIC);
        varDesc = (VarDesc) throughNative(varDesc, new VarDesc());
        assertEquals(64, varDesc.getOInst());
        assertEquals(VarKind.VAR_STATIC, varDesc.getVarKind().getValue());

        ArrayDesc arrayDesc = new ArrayDesc();
        arrayDesc.setCDims(1);
        ((SafeArrayBound) arrayDesc.getRgbounds().getElement(0)).setLowerBound(-1);
        arrayDesc = (ArrayDesc) throughNative(arrayDesc, new ArrayDesc());
        assertEquals(1, arrayDesc.getCDims());
        // -1 checks that the lower bound keeps its sign on the way back.
        assertEquals(-1, ((SafeArrayBound) arrayDesc.getRgbounds().getElement(0)).getLowerBound());

        TLibAttr libAttr = new TLibAttr();
        libAttr.setWMajorVerNum(2);
        libAttr.getSyskind().setValue(SysKind.SYS_WIN64);
        libAttr = (TLibAttr) throughNative(libAttr, new TLibAttr());
        assertEquals(2, libAttr.getWMajorVerNum());
        assertEquals(SysKind.SYS_WIN64, libAttr.getSyskind().getValue());
    }

    public void testTypeAttrHasTheWindowsLayout() {
        TypeAttr typeAttr = new TypeAttr();
        // Members 0 to 6 take 16 + 4 + 4 + 4 + 4 = 32 bytes, then 8 for the lpstrSchema pointer
        // and 4 for cbSizeInstance, so typekind starts at 44 where pointers take 8 bytes.
        assertEquals(96, typeAttr.getLength());
        assertEquals(44, typeAttr.getMemberOffset(7));  // typekind
        typeAttr.getTypekind().setValue(4);
        // The copy constructor must carry typekind, here 4, into the new structure.
        assertEquals(4, new TypeAttr(typeAttr).getTypekind().getValue());
    }

    public void testTypeDescKeepsHrefType() {
        TypeDesc desc = new TypeDesc();
        desc.getVt().setValue(29);  // VT_USERDEFINED
        // In the Windows TYPEDESC, hreftype shares its union with the pointer members, so this
        // checks that it survives the trip when vt is VT_USERDEFINED.
        desc.getHreftype().setValue(0xABCDEF);
        assertEquals(0xABCDEF, ((TypeDesc) throughNative(desc, new TypeDesc())).getHreftype().getValue());
    }

    public void testVarDescCloneCopiesFields() {
        VarDesc varDesc = new VarDesc();
        varDesc.getMemid().setValue(77);
        varDesc.setOInst(24);
        varDesc.setWVarFlags(2);
        // clone is checked directly, without native memory, for the memid, the instance offset and
        // the flags.
        VarDesc copy = (VarDesc) varDesc.clone();
        assertEquals(77, copy.getMemid().getValue());
        assertEquals(24, copy.getOInst());
        assertEquals(2, copy.getWVarFlags());
    }
}
