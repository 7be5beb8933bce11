/*
 * Stand-in for JNIWrapper's UInt64 (JNIWrapper can't be had here): a 64-bit integer.
 */
package com.jniwrapper;

public class UInt64 extends Parameter {

    private long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public Object read() {
        return value;
    }

    @Override
    public void write(Object value) {
        this.value = ((Number) value).longValue();
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
