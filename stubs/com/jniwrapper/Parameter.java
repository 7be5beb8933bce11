/*
 * Stand-in for JNIWrapper (package com.jniwrapper), which can't be had here: only the members that
 * the project calls. No native code is called.
 */
package com.jniwrapper;

/**
 * A value handed to a native function or filled by it. The Java stand-in of a native library
 * reads and writes it as one Java value; a Structure as the values of its members in order.
 */
public abstract class Parameter {

    public abstract Object read();

    public abstract void write(Object value);
}
