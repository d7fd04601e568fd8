/*
 * Loads and initializes a class by its name through Class.forName.
 */
package com.bilibili;

public class ClassUtils {
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
