/*
 * Wraps a parameter so its data moves one way: write, writeArgument and push reach the delegate
 * only when direct is false, while read, readArgument and pop reach it only when direct is true.
 * Everything else is handled by ParameterWrapper's delegate.
 */
package com.jniwrapper;

/**
 * Constant value Parameter.
 * Protects the paramter contained from changes in the program.
 */
public class Const extends ParameterWrapper {


    public Const(Parameter parameter) {
        super(parameter);
    }

    public Const(Const another) {
        // The copy wraps a clone of the other delegate, not the same delegate object.
        this((Parameter) another.getDelegate().clone());
    }

    public void write(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Direct writes are dropped, so a direct pass leaves the target memory as it was.
        if (!direct) {
            super.write(dataBuffer, offset, direct);
        }
    }

    public void read(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        // Reads pass only when direct, so non-direct passes never overwrite the wrapped value.
        if (direct) {
            super.read(dataBuffer, offset, direct);
        }
    }

    public void writeArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (!direct) {
            super.writeArgument(dataBuffer, offset, direct);
        }
    }

    public void readArgument(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (direct) {
            super.readArgument(dataBuffer, offset, direct);
        }
    }

    public void push(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (!direct) {
            super.push(dataBuffer, offset, direct);
        }
    }

    public void pop(DataBuffer dataBuffer, int offset, boolean direct) throws MemoryAccessViolationException {
        if (direct) {
            super.pop(dataBuffer, offset, direct);
        }
    }

    public Object clone() {
        // Clones through the copy constructor, so the clone also wraps a cloned delegate.
        return new Const(this);
    }

    public String getDebugInfo() {
        return new StringBuffer()
            .append(getClass().getName()).append(" value: ")
            .append(String.valueOf(getDelegate()))
            .toString();
    }
}
