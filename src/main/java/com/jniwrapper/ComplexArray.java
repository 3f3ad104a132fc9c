/*
 * Holds an array of structured parameters as the members of a Structure. elementPrototype records
 * the element type and is cloned whenever new slots are needed. Resizing builds a new member
 * array, keeping the existing elements and cloning the prototype for added slots, then runs
 * initElements again. When passed indirectly, the array travels through a cached Pointer to
 * itself.
 */
package com.jniwrapper;

/**
 * For declaring arrays of parameters having complex structure.
 */
public class ComplexArray extends Structure implements ArrayParameter {
    private Parameter elementPrototype;
    private Pointer pointerCache = null;

    /**
     * @param parameters should contain inited parameters, that are a blueprint for array
     */
    public ComplexArray(Parameter[] parameters) {
        // The first element becomes the prototype, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        initElements(parameters[0], parameters);
    }

    /**
     * Each member is cloned for the copy, but the prototype object is shared with the source.
     */
    private ComplexArray(ComplexArray source) {
        Parameter[] origArray = source.getMembers();
        Parameter[] copy = new Parameter[origArray.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = (Parameter) origArray[i].clone();
        }
        initElements(source.elementPrototype, copy);
    }

    /**
     * @param elementPrototype what type of element we store in this array
     */
    public ComplexArray(Parameter elementPrototype, int initialSize) {
        Parameter[] array = new Parameter[initialSize];
        for (int i = 0; i < initialSize; i++) {
            array[i] = (Parameter) elementPrototype.clone();
        }
        initElements(elementPrototype, array);
    }

    private void initElements(Parameter elementPrototype, Parameter[] array) {
        this.elementPrototype = elementPrototype;
        // Runs Structure.init again over the given array, so the members are the array's own
        // elements.
        init(array, (short) 1);
    }

    public void write(byte[] data, int offset) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        return new ComplexArray(this);
    }

    public Parameter getElement(int index) {
        return getMember(index);
    }

    public void setElement(int index, Parameter parameter) {
        // Writes straight into the member array returned by getMembers, without running
        // initElements again.
        getMembers()[index] = parameter;
    }

    public int getElementCount() {
        return getMembers().length;
    }

    public Parameter[] toParameterArray() {
        return getMembers();
    }

    public void fromParameterArray(Parameter[] parameterArray) {
        // The first entry of the new array becomes the prototype used for later resizing.
        initElements(parameterArray[0], parameterArray);
    }

    public String toString() {
        int length = getElementCount();
        // Each header line ends with a literal backslash before its newline, and element strings
        // are indented by 12.
        StringBuffer result = new StringBuffer(getClass().getName() + ": \\\n"
            + "    Array length in bytes: " + getLength() + " \\\n"
            + "    Entry class name: " + (length > 0 ? getMember(0).getClass().getName() : "array is empty") + " \\\n"
            + "    Entry count: " + getElementCount() + " \\\n"
            + "    Entries: \\\n{\n");
        for (int i = 0; i < length; i++) {
            result.append(indent(getMember(i).toString(), 12));
            result.append("\n");
        }
        result.append("}");
        return result.toString();
    }

    public void forceElementCount(int length) {
        setElementCount(length);
    }

    public void setElementCount(int newLength) {
        int currentLength = getElementCount();
        // Equal length returns early, keeping the current members and layout.
        if (newLength == currentLength) {
            return;
        }

        Parameter[] oldContent = getMembers();
        Parameter[] newContent = new Parameter[newLength];
        // Existing elements keep their positions: growing 3 to 5 copies three elements and clones
        // the prototype for indices 3 and 4, while shrinking 5 to 2 keeps the first two.
        int commonLength = Math.min(oldContent.length, newContent.length);
        System.arraycopy(oldContent, 0, newContent, 0, commonLength);

        for (int i = commonLength; i < newContent.length; i++) {
            newContent[i] = (Parameter) elementPrototype.clone();
        }
        initElements(elementPrototype, newContent);
    }

    public static void arrayCopy(ComplexArray source, ComplexArray destination) {
        int elementsCount = source.getElementCount();
        // The destination is resized first, then every slot is replaced by a clone of the source
        // element, and null elements stay null.
        destination.setElementCount(elementsCount);
        for (int i = 0; i < elementsCount; i++) {
            Parameter element = source.getElement(i);
            destination.setElement(i, element != null ? (Parameter) element.clone() : null);
        }
    }

    public int getAlignmentRequirement() {
        // The array needs the same alignment as its element type.
        return elementPrototype.getAlignmentRequirement();
    }

    private Pointer getPointer() {
        // One Pointer to this array is created lazily and reused for every indirect push and pop.
        if (pointerCache == null) {
            pointerCache = new Pointer(this);
        }
        return pointerCache;
    }

    void pushViaPointer(DataBuffer dataBuffer, int offset, boolean direct) {
        // Passed directly, the elements go inline as a structure; otherwise only a pointer to the
        // array is pushed.
        if (direct) {
            super.push(dataBuffer, offset, direct);
        } else {
            getPointer().push(dataBuffer, offset, false);
        }
    }

    void popViaPointer(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (direct) {
            super.pop(dataBuffer, offset, direct);
        } else {
            getPointer().pop(dataBuffer, offset, false);
        }
    }
}
