package com.bilibili;

/**
 * Tells the types whose values are stored as their text: the primitive wrappers.
 */
public class TypeChecker {
    public static boolean isSimpleType(Class<?> type) {
        return type == Integer.class || type == Long.class || type == Boolean.class || type == Float.class
                || type == Double.class || type == Short.class || type == Byte.class || type == Character.class;
    }
}
