/*
 * Stand-in for JNIWrapper's AnsiString (JNIWrapper can't be had here): a text.
 */
package com.jniwrapper;

public class AnsiString extends Parameter {

    private String value;

    public AnsiString() {
    }

    public AnsiString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object read() {
        return value;
    }

    @Override
    public void write(Object value) {
        this.value = (String) value;
    }

    @Override
    public String toString() {
        return value;
    }
}
