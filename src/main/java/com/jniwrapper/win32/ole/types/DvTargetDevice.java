package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * The target device an object renders for (DVTARGETDEVICE): the structure's size, the offsets of
 * the driver, device and port names and of the device mode within the data, and the data.
 */
public class DvTargetDevice extends Structure {
    private final UInt32 size = new UInt32();
    private final UInt16 driverNameOffset = new UInt16();
    private final UInt16 deviceNameOffset = new UInt16();
    private final UInt16 portNameOffset = new UInt16();
    private final UInt16 extDevmodeOffset = new UInt16();
    private final PrimitiveArray data;

    /**
     * @param dataLength the length of the data that follows the offsets, at least 1
     */
    public DvTargetDevice(int dataLength) {
        // At least one data byte, even for a dataLength of 0 or below.
        data = new PrimitiveArray(UInt8.class, Math.max(dataLength, 1));
        init(new Parameter[]{size, driverNameOffset, deviceNameOffset, portNameOffset, extDevmodeOffset, data});
        // After init, so the length counts all fields: 12 bytes of size and offsets plus 20 data
        // bytes give 32.
        size.setValue(getLength());
    }

    public Object clone() {
        DvTargetDevice result = new DvTargetDevice(data.getElementCount());
        // Copies every byte, size and offsets included.
        result.read(Parameter.toByteArray(this), 0);
        return result;
    }
}
