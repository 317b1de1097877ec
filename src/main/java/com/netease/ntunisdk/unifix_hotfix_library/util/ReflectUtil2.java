/*
 * Wraps Java reflection by class name for reading and writing fields and calling methods. The
 * checked reflection exceptions listed in each catch are printed and turn into a null result or a
 * silent no-op.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil2 {

    /**
     * getDeclaredField finds only fields declared by that exact class, not inherited ones, and
     * setAccessible opens private ones. Pass null as instance for a static field. A null result
     * can mean either a failure or a real null value.
     */
    public static Object getFieldValue(String clazz, Object instance, String fieldName) {
        try {
            Class<?> cl = Class.forName(clazz);
            Field field = cl.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(instance);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object getStaticFieldValue(String clazz, String fieldName) {
        return getFieldValue(clazz, null, fieldName);
    }

    /**
     * Like getFieldValue, this looks only at methods declared by the class itself. An exception
     * thrown by the called method arrives wrapped and is swallowed, giving null; a wrong argument
     * count or type is not in the catch list and propagates.
     */
    public static Object invokeMethod(String clazz, String methodName, Object instance, Class<?>[] parameterTypes, Object[] parameterValues) {
        try {
            Class<?> cl = Class.forName(clazz);
            Method method = cl.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(instance, parameterValues);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses getMethod, which finds only public methods but includes inherited ones, and calls them
     * with a null receiver.
     */
    public static Object invokeStaticMethod(String clazz, String methodName, Class<?>[] parameterTypes, Object[] parameterValues) {
        try {
            Class<?> cl = Class.forName(clazz);
            Method method = cl.getMethod(methodName, parameterTypes);
            return method.invoke(null, parameterValues);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getFieldValue; a null instance targets a static field.
     */
    public static void setFieldValue(String clazz, String fieldName, Object instance, Object value) {
        try {
            Class<?> cl = Class.forName(clazz);
            Field field = cl.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private static void setStaticFieldValue(String clazz, String fieldName, String value) {
        setFieldValue(clazz, fieldName, null, value);
    }

}
