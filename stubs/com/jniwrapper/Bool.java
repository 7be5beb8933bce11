/*
 * Stand-in for JNIWrapper's Bool (JNIWrapper can't be had here): a boolean.
 */
package com.jniwrapper;

public class Bool extends Parameter {

    private boolean value;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public Object read() {
        return value;
    }

    @Override
    public void write(Object value) {
        this.value = (Boolean) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
