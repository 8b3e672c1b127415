/*
 * Stand-in for the OEM reflection helper's method handle: calls the method, rethrowing what it
 * throws.
 */
package com.oplus.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefMethod<T> {
    private final Method method;

    RefMethod(Method method) {
        this.method = method;
        method.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T callWithException(Object receiver, Object... args) throws Exception {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }
}
