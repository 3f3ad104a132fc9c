/*
 * Member offsets are recomputed on every call from each member's length and alignment. Writing and
 * reading use these offsets to place each member at its position within the buffer. Nothing is
 * cached, so a member whose length changes shifts the layout of every member after it.
 */
package com.jniwrapper;

/**
 * A C structure: its members laid out one after another, each at an offset aligned to the
 * smaller of its own alignment and the structure's alignment. The length is rounded up to the
 * structure's alignment requirement.
 */
public class Structure extends Parameter {
    /**
     * This caps each member's alignment unless another value is given to the constructor or to
     * init.
     */
    public static final short DEFAULT_ALIGNMENT = 8;

    private Parameter[] members = new Parameter[0];
    private short alignment = DEFAULT_ALIGNMENT;

    public Structure() {
        super(null, 0);
    }

    public Structure(Parameter[] members) {
        this();
        init(members);
    }

    public Structure(Parameter[] members, short alignment) {
        this();
        init(members, alignment);
    }

    protected void init(Parameter[] members) {
        init(members, DEFAULT_ALIGNMENT);
    }

    protected void init(Parameter[] members, short alignment) {
        this.members = members;
        this.alignment = alignment;
    }

    public Parameter[] getMembers() {
        return members;
    }

    public Parameter getMember(int index) {
        return members[index];
    }

    private static int align(int offset, int alignment) {
        // Rounds offset up to a multiple of alignment: align(5, 4) is 8, and align(8, 4) stays 8.
        return (offset + alignment - 1) / alignment * alignment;
    }

    private int getMemberAlignment(Parameter member) {
        // A member wanting 8 in a structure aligned to 4 gets 4. The floor of 1 keeps align from
        // dividing by zero.
        return Math.max(1, Math.min(member.getAlignmentRequirement(), alignment));
    }

    /**
     * @return the offset of each member, and the length of the structure as the last element
     */
    protected int[] getOffsets() {
        int[] offsets = new int[members.length + 1];
        int offset = 0;
        for (int i = 0; i < members.length; i++) {
            // For example, a 1-byte member with alignment 1 followed by a 4-byte member with
            // alignment 4 gets offsets 0 and 4, and the length is 8.
            offset = align(offset, getMemberAlignment(members[i]));
            offsets[i] = offset;
            offset += members[i].getLength();
        }
        // The total is padded to the largest member alignment. An empty structure has length 0.
        offsets[members.length] = align(offset, getAlignmentRequirement());
        return offsets;
    }

    public int getMemberOffset(int index) {
        return getOffsets()[index];
    }

    public int getLength() {
        return getOffsets()[members.length];
    }

    public int getAlignmentRequirement() {
        // This starts at 1, so a structure with no members requires an alignment of 1.
        int result = 1;
        for (int i = 0; i < members.length; i++) {
            result = Math.max(result, getMemberAlignment(members[i]));
        }
        return result;
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // The offsets are computed once for the whole write rather than once per member.
        int[] offsets = getOffsets();
        for (int i = 0; i < members.length; i++) {
            members[i].write(dataBuffer, offset + offsets[i], direct);
        }
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        int[] offsets = getOffsets();
        for (int i = 0; i < members.length; i++) {
            members[i].read(dataBuffer, offset + offsets[i], direct);
        }
    }

    public Object clone() {
        // The members are deep-copied, and the alignment is kept.
        Parameter[] copy = new Parameter[members.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = (Parameter) members[i].clone();
        }
        return new Structure(copy, alignment);
    }

    public String toString() {
        StringBuffer result = new StringBuffer(getClass().getName()).append(" {\n");
        for (int i = 0; i < members.length; i++) {
            result.append(indent(String.valueOf(members[i]), 4)).append('\n');
        }
        return result.append('}').toString();
    }
}
