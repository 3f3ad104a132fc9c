/*
 * Describes a native structure of seven fields: user, domain and password, each as an untyped
 * pointer followed by a length, then a flags value. The constructor registers the members with
 * init in that order, which sets the native field order. The accessors then read or write those
 * same member objects in place.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;

public class CoAuthIdentity extends Structure {
    private Pointer.Void userName = new Pointer.Void();
    private ULongInt userLength = new ULongInt();
    private Pointer.Void domainName = new Pointer.Void();
    private ULongInt domainLength = new ULongInt();
    private Pointer.Void passwordName = new Pointer.Void();
    private ULongInt passwordLength = new ULongInt();
    private ULongInt flags = new ULongInt();

    public CoAuthIdentity() {
        init(new Parameter[]{userName, userLength, domainName, domainLength, passwordName, passwordLength, flags});
    }

    /**
     * Returns the registered member itself, so a value set on it changes the structure directly.
     */
    public Pointer.Void getUserName() {
        return userName;
    }

    /**
     * Copies only the address out of the given pointer into the registered member. Replacing the
     * member object instead would leave init holding the old one.
     */
    public void setUserName(Pointer.Void pointer) {
        userName.setValue(pointer.getValue());
    }

    public long getUserLength() {
        return userLength.getValue();
    }

    public void setUserLength(long value) {
        userLength.setValue(value);
    }

    public Pointer.Void getDomainName() {
        return domainName;
    }

    public void setDomainName(Pointer.Void pointer) {
        domainName.setValue(pointer.getValue());
    }

    public long getDomainLength() {
        return domainLength.getValue();
    }

    public void setDomainLength(long value) {
        domainLength.setValue(value);
    }

    public Pointer.Void getPasswordName() {
        return passwordName;
    }

    public void setPasswordName(Pointer.Void pointer) {
        passwordName.setValue(pointer.getValue());
    }

    public long getPasswordLength() {
        return passwordLength.getValue();
    }

    public void setPasswordLength(long value) {
        passwordLength.setValue(value);
    }

    public long getFlags() {
        return flags.getValue();
    }

    public void setFlags(long value) {
        flags.setValue(value);
    }
}
