/*
 * Stand-in for JNIWrapper's Function (JNIWrapper can't be had here): a function of a loaded
 * library, which hands each call to the library's Java stand-in.
 */
package com.jniwrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Function {

    private final Object standIn;
    private final Method method;

    Function(Object standIn, Method method) {
        this.standIn = standIn;
        this.method = method;
    }

    public void invoke(Parameter returnValue, Parameter... args) {
        try {
            method.invoke(standIn, returnValue, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
