package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.Int16;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.com.types.SCode;

/**
 * @exclude
 */
public class FuncDesc extends Structure {

    private MemberID memid = new MemberID();                        // The member ID for each FuncDesc.
    /**
     * Both arrays are sized for one element. Nothing in this class reads them with cScodes or
     * cParams; a caller must pass the count to readArray.
     */
    private ExternalArrayPointer lprgscode = new ExternalArrayPointer(new ComplexArray(new SCode(), 1));    // If cScodes is greater than 0 then this structure
                                                                    // member points to an array of SCodes.
    private ExternalArrayPointer lprgelemdescParam = new ExternalArrayPointer(new ComplexArray(new ElemDesc(), 1)); // If cParams is greater than 0 then this structure
                                                                                    // member points to an array of ELEMDESC structures.
    private FuncKind funckind = new FuncKind();                     // The function type. One member of the FUNCKIND
                                                                    // enumeration.
    private InvokeKind invkind = new InvokeKind();                  // The InvokeKind enumeration identifies how to invoke the function description.
    private CallConv callconv = new CallConv();                     // The CallingConvention enumeration identifies the convention used in passing
                                                                    // function parameters.
    private Int16 cParams = new Int16();                            // Number of parameters.
    private Int16 cParamsOpt = new Int16();                         // Number of optional parameters.
    private Int16 oVft = new Int16();                               // For FUNC_VIRTUAL functions, the offset of the function
                                                                    // in the VTBL.
    private Int16 cScodes = new Int16();                            // The count of permitted return values.
    /**
     * Embedded by value, not through a pointer.
     */
    private ElemDesc elemdescFunc = new ElemDesc(); // The function return type.
    private UInt16 wFuncFlags = new UInt16();                       // Various attributes for functions.

    private void initFields() {
        // Order matches FUNCDESC; changing it shifts every later offset.
        init(new Parameter[]{
                memid,
                lprgscode,
                lprgelemdescParam,
                funckind,
                invkind,
                callconv,
                cParams,
                cParamsOpt,
                oVft,
                cScodes,
                elemdescFunc,
                wFuncFlags
        }, (short) 8);
    }

    public FuncDesc() {
        initFields();
    }


    public MemberID getMemid() {
        return memid;
    }

    public ExternalArrayPointer getLprgscode() {
        return lprgscode;
    }

    public ExternalArrayPointer getLprgelemdescParam() {
        return lprgelemdescParam;
    }

    public FuncKind getFunckind() {
        return funckind;
    }

    public InvokeKind getInvkind() {
        return invkind;
    }

    public CallConv getCallconv() {
        return callconv;
    }

    /**
     * The counts are signed 16-bit values, narrowed back to short on read.
     */
    public short getCParams() {
        return (short) cParams.getValue();
    }

    public void setCParams(short params) {
        cParams.setValue(params);
    }

    public short getCParamsOpt() {
        return (short) cParamsOpt.getValue();
    }

    public void setCParamsOpt(short paramsOpt) {
        cParamsOpt.setValue(paramsOpt);
    }

    public short getOVft() {
        return (short) oVft.getValue();
    }

    public void setOVft(short vft) {
        oVft.setValue(vft);
    }

    public short getCScodes() {
        return (short) cScodes.getValue();
    }

    public void setCScodes(short scodes) {
        cScodes.setValue(scodes);
    }

    public ElemDesc getElemdescFunc() {
        return elemdescFunc;
    }

    /**
     * Unsigned 16-bit flags returned as int, so values stay in 0 to 65535 without sign extension.
     */
    public int getWFuncFlags() {
        return (int) wFuncFlags.getValue();
    }

    public void setWFuncFlags(int funcFlags) {
        this.wFuncFlags.setValue(funcFlags);
    }

}
