/*
 * Invokes a method on an object by reflection, non-public ones included, searching up the class
 * hierarchy until a declaration matches.
 */
package com.miui.home.launcher.assistant.util;

import java.lang.reflect.Method;

public class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * Calls a method of target by name, hidden or not public ones included, looking in its class
     * and then its superclasses. A null paramTypes means a method without parameters. The result
     * is cast to returnType.
     */
    public static <T> T callObjectMethod(Object target, Class<T> returnType, String name,
            Class<?>[] paramTypes, Object... args) throws ReflectiveOperationException {
        Class<?> clazz = target.getClass();
        Method method = null;
        // getDeclaredMethod sees only what clazz itself declares, so each miss moves one
        // superclass up; once past Object, the last NoSuchMethodException is rethrown.
        while (method == null) {
            try {
                method = clazz.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    throw e;
                }
            }
        }
        // This is needed for private or protected methods; an exception thrown by the called
        // method arrives wrapped in an InvocationTargetException.
        method.setAccessible(true);
        // A result of the wrong type throws ClassCastException, and a void or null result casts to
        // null.
        return returnType.cast(method.invoke(target, args));
    }
}
