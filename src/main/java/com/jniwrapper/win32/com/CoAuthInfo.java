/*
 * Describes a native structure of seven members: two service numbers, a pointer to a wide server
 * principal name, and authentication and impersonation levels. It also holds a pointer to a
 * CoAuthIdentity and a capabilities value. initParameters registers the members in that order. It
 * runs from the constructor and again whenever a member object is swapped out. The string and
 * identity accessors work through the objects that the two pointers reference.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;

public class CoAuthInfo extends Structure {
    private UInt32 authnSvc = new UInt32();
    private UInt32 authzSvc = new UInt32();
    private Pointer serverPrincName = new Pointer(new WideString());
    private UInt32 authnLevel = new UInt32();
    private UInt32 impersonationLevel = new UInt32();
    private Pointer pAuthIdentityData = new Pointer(new CoAuthIdentity());
    private UInt32 capabilities = new UInt32();


    public CoAuthInfo() {
        super();
        initParameters();
    }

    private void initParameters() {
        init(new Parameter[]{authnSvc, authzSvc, serverPrincName, authnLevel,
            impersonationLevel, pAuthIdentityData, capabilities});
    }

    /**
     * The unsigned value is cast to int, so values above Integer.MAX_VALUE come back negative; for
     * example, 0xFFFFFFFF gives -1.
     */
    public int getAuthnSvc() {
        return (int) authnSvc.getValue();
    }

    public void setAuthnSvc(int value) {
        authnSvc.setValue(value);
    }

    public int getAuthzSvc() {
        return (int) authzSvc.getValue();
    }

    public void setAuthzSvc(int value) {
        authzSvc.setValue(value);
    }

    public String getServerPrincName() {
        return ((StringParameter) serverPrincName.getReferencedObject()).getValue();
    }

    public void setServerPrincName(String value) {
        ((StringParameter) serverPrincName.getReferencedObject()).setValue(value);
    }

    public int getAuthnLevel() {
        return (int) authnLevel.getValue();
    }

    public void setAuthnLevel(int value) {
        authnLevel.setValue(value);
    }

    public int getImpersonationLevel() {
        return (int) impersonationLevel.getValue();
    }

    public void setImpersonationLevel(int value) {
        impersonationLevel.setValue(value);
    }

    public CoAuthIdentity getpAuthIdentityData() {
        return (CoAuthIdentity) pAuthIdentityData.getReferencedObject();
    }

    /**
     * Replaces the pointer member itself, so initParameters must rerun to register the new object.
     * The getter then casts whatever that pointer references to CoAuthIdentity.
     */
    public void setpAuthIdentityData(Pointer value) {
        pAuthIdentityData = value;
        initParameters();
    }

    public int getCapabilities() {
        return (int) capabilities.getValue();
    }

    public void setCapabilities(int value) {
        capabilities.setValue(value);
    }
}
