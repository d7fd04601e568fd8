/*
 * Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco's image
 * pipeline names and which Android 15 (the host here) no longer carries.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
