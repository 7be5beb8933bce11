/*
 * Stand-in for JNIWrapper's Pointer (JNIWrapper can't be had here): a reference to a value, which
 * the native side reads and writes in place.
 */
package com.jniwrapper;

public class Pointer extends Parameter {

    private final Parameter referent;

    public Pointer(Parameter referent) {
        this.referent = referent;
    }

    @Override
    public Object read() {
        return referent.read();
    }

    @Override
    public void write(Object value) {
        referent.write(value);
    }

    @Override
    public String toString() {
        return String.valueOf(referent);
    }

    /**
     * The return type of a function that returns nothing.
     */
    public static class Void extends Pointer {

        public Void() {
            super(null);
        }

        @Override
        public Object read() {
            return null;
        }

        @Override
        public void write(Object value) {
        }
    }
}
