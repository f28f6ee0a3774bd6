/*
 * Reads a possibly private or inherited field by name through reflection.
 */
package com.selsaza.core.utils;

import java.lang.reflect.Field;

public class _Classes {

    /**
     * 反射读取字段值, 当前类没有时逐级查找父类
     *
     * @throws NoSuchFieldException 所有父类都没有该字段
     */
    public static Object get(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                // getDeclaredField sees only fields declared in that exact class, private ones
                // included, so a miss moves to the superclass; the most derived match wins when
                // names are shadowed.
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
