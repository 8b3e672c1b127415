/*
 * Stand-in for the OEM reflection helper: fills a holder's static RefMethod fields with the
 * same-named methods of a class looked up by name. An absent class leaves the fields null.
 */
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class RefClass {
    private RefClass() {
    }

    public static void load(Class<?> holder, String targetClassName) {
        Class<?> target;
        try {
            target = Class.forName(targetClassName);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != RefMethod.class) {
                continue;
            }
            for (Method method : target.getDeclaredMethods()) {
                if (method.getName().equals(field.getName())) {
                    try {
                        field.setAccessible(true);
                        field.set(null, new RefMethod<>(method));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
        }
    }
}
