/*
 * Looks up fields and methods by reflection. It walks from the given class up through each
 * superclass until one declares the name, then makes that member accessible before returning it.
 * The instance overloads start from the object's runtime class. If no class in the chain declares
 * the member, the lookup throws, naming the starting class.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Finds a field or method, of any access, on a class or an object's class and its superclasses. */
public final class ShareReflectUtil {
    private ShareReflectUtil() {
    }

    /**
     * instance must not be null, since getClass on null throws NullPointerException.
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        return findField(instance.getClass(), name);
    }

    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name. Interfaces are not searched.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + clazz);
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        return findMethod(instance.getClass(), name, parameterTypes);
    }

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Parameter types must match exactly, so int.class does not match a method
                // declared with Integer.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        // For example, the message reads "Method addAssetPath[class java.lang.String] not found in
        // class android.content.res.AssetManager".
        throw new NoSuchMethodException("Method " + name + Arrays.toString(parameterTypes) + " not found in " + clazz);
    }
}
