/*
 * Stand-in for JNIWrapper's Library (JNIWrapper can't be had here). No native code is loaded:
 * load() looks for the library's file in the loader's folders, as a loader would, and binds the
 * Java stand-in of that library, whose public methods are its functions.
 */
package com.jniwrapper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.Supplier;

import je57xreader.Je57xReader;

public class Library {

    /**
     * The Java stand-ins of the native libraries, by name. xerces-c_4_0, which only je57xreader
     * calls, has none.
     */
    private static final Map<String, Supplier<Object>> STAND_INS = Map.of("je57xreader", Je57xReader::new);

    private final String name;
    private Object standIn;

    public Library(String name) {
        this.name = name;
    }

    /**
     * The calling convention does not matter to a Java stand-in.
     */
    public Library(String name, byte callingConvention) {
        this(name);
    }

    public void load() {
        if (DefaultLibraryLoader.getInstance().find(name + ".dll") == null) {
            throw new UnsatisfiedLinkError("Library " + name + " not found in the library paths");
        }
        standIn = STAND_INS.getOrDefault(name, () -> null).get();
    }

    public Function getFunction(String functionName) {
        try {
            if (standIn == null) {
                throw new NoSuchMethodException(functionName);
            }
            Method method = standIn.getClass().getMethod(functionName, Parameter.class, Parameter[].class);
            return new Function(standIn, method);
        } catch (NoSuchMethodException e) {
            throw new UnsatisfiedLinkError("Function " + functionName + " not found in library " + name);
        }
    }
}
