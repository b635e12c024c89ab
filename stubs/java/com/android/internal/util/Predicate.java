// Stand-in for Android's hidden com.android.internal.util.Predicate: Fresco 0.8.1 calls it, and Android 15 no longer holds it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
