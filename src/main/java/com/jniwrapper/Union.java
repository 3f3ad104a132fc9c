package com.jniwrapper;

/**
 * A C union: its members share one block of memory, as long as the longest member. The active
 * member is the one that is written; the bytes last read or written are kept, so another member
 * can be made active and read from them.
 */
public class Union extends Parameter {
    private Parameter[] members = new Parameter[0];
    private Parameter activeMember;
    private byte[] data = new byte[0];

    public Union() {
        super(null, 0);
    }

    public Union(Parameter[] members) {
        this();
        init(members);
    }

    protected void init(Parameter[] members) {
        this.members = members;
        // The first member becomes active by default. A union with no members has no active
        // member.
        activeMember = members.length > 0 ? members[0] : null;
    }

    public Parameter[] getMembers() {
        return members;
    }

    public Parameter getActiveMember() {
        return activeMember;
    }

    public void setActiveMember(Parameter member) {
        setActiveMember(member, false);
    }

    /**
     * @param readValue <code>true</code> to read the new active member from the union's current bytes
     */
    public void setActiveMember(Parameter member, boolean readValue) {
        if (readValue) {
            // The new member is read from the current bytes, which already include the old active
            // member's value. This reinterprets that value.
            member.read(getBytes(), 0);
        }
        activeMember = member;
    }

    /**
     * @return the union's bytes: those last read, overwritten by the active member's value
     */
    private byte[] getBytes() {
        byte[] bytes = new byte[getLength()];
        // The last-read bytes may be shorter or longer than the union now is. Only the overlap is
        // copied and the rest stays zero.
        System.arraycopy(data, 0, bytes, 0, Math.min(data.length, bytes.length));
        if (activeMember != null) {
            activeMember.write(bytes, 0);
        }
        return bytes;
    }

    public int getLength() {
        int length = 0;
        for (int i = 0; i < members.length; i++) {
            length = Math.max(length, members[i].getLength());
        }
        int alignment = getAlignmentRequirement();
        // For example, members of 5 and 4 bytes with alignment 4 give (5 + 3) / 4 * 4 = 8.
        return (length + alignment - 1) / alignment * alignment;
    }

    public int getAlignmentRequirement() {
        int result = 1;
        for (int i = 0; i < members.length; i++) {
            result = Math.max(result, members[i].getAlignmentRequirement());
        }
        return result;
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // The whole block is written first, so bytes the active member does not cover keep their
        // last-read values. Then the active member is written with the caller's direct flag.
        dataBuffer.writeByteArray(offset, getBytes());
        if (activeMember != null) {
            activeMember.write(dataBuffer, offset, direct);
        }
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // All bytes are kept, so another member can later be made active and read from them.
        data = dataBuffer.readByteArray(offset, getLength());
        if (activeMember != null) {
            activeMember.read(dataBuffer, offset, direct);
        }
    }

    public Object clone() {
        Parameter[] copy = new Parameter[members.length];
        Union result = new Union();
        for (int i = 0; i < copy.length; i++) {
            copy[i] = (Parameter) members[i].clone();
            // Members are matched by identity. An active member not among the members leaves the
            // copy with none.
            if (members[i] == activeMember) {
                result.activeMember = copy[i];
            }
        }
        result.members = copy;
        result.data = (byte[]) data.clone();
        return result;
    }

    public String toString() {
        return getClass().getName() + " active: " + activeMember;
    }
}
