/*
 * Stand-in for JNIWrapper's DoubleFloat (JNIWrapper can't be had here): a double.
 */
package com.jniwrapper;

public class DoubleFloat extends Parameter {

    private double value;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public Object read() {
        return value;
    }

    @Override
    public void write(Object value) {
        this.value = ((Number) value).doubleValue();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
