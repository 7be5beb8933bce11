/*
 * Stand-in for JNIWrapper's Int32 (JNIWrapper can't be had here): a 32-bit signed integer.
 */
package com.jniwrapper;

public class Int32 extends Parameter {

    private int value;

    public Int32() {
    }

    public Int32(long value) {
        setValue(value);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = (int) value;
    }

    @Override
    public Object read() {
        return getValue();
    }

    @Override
    public void write(Object value) {
        setValue(((Number) value).longValue());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
