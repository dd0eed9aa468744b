/*
 * Reflection helpers that create objects by class name, fetch declared methods, and read or write
 * fields by name after making them accessible. Field lookup walks the class and then each
 * superclass, so inherited private fields are found. Method lookup covers only the given class's
 * own declarations.
 */
package com.brivovia.payment.lib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具：字段在类及其父类中查找，可访问私有和包内成员。
 */
public class ReflectUtil {

    /**
     * Needs an accessible no-argument constructor. Any failure, including a missing class, prints
     * the trace and returns null.
     */
    public static Object createInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inherited methods are not found, and the parameter types must match exactly.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public static void setField(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    /** The value of the first of the named fields that the target has. */
    public static Object getField(Object target, String[] names) throws NoSuchFieldException, IllegalAccessException {
        // Names are tried in order, and only a missing field moves on to the next one; an
        // IllegalAccessException ends the search. Example: names {"mName", "name"} on a target
        // that has only name return name's value.
        for (String name : names) {
            try {
                return findField(target.getClass(), name).get(target);
            } catch (NoSuchFieldException e) {
                // try the next name
            }
        }
        // When no name matches, the exception carries the first name, or an empty message for an
        // empty array.
        throw new NoSuchFieldException(names.length > 0 ? names[0] : "");
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
