package com.jniwrapper.win32.com.types;

import com.jniwrapper.DoubleFloat;

import java.util.TimeZone;

/**
 * Maps to the native DATE: days since 30 December 1899 (local time), the fraction giving the time
 * of day.
 */
public class Date extends DoubleFloat {
    /**
     * The number of days from 30 December 1899 to 1 January 1970.
     */
    private static final double EPOCH_DAYS = 25569; // 1 January 1970
    private static final double MILLIS_PER_DAY = 86400000;

    public Date() {
    }

    public Date(double value) {
        super(value);
    }

    /**
     * Creates the date of the given Java date, in the local time zone.
     */
    public Date(java.util.Date date) {
        long millis = date.getTime();
        // The zone offset turns UTC millis into local time. For example, millis 0 at UTC+1 gives
        // 25569 + 3600000 / 86400000 ≈ 25569.0417.
        setValue(EPOCH_DAYS + (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_PER_DAY);
    }

    public Object clone() {
        return new Date(getValue());
    }
}
