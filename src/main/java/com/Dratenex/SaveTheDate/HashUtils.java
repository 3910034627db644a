/*
 * Each overload folds one value into a running seed as seed times 31 plus the value's hash, so
 * several fields chain by passing each result back as the next seed.
 */
package com.Dratenex.SaveTheDate;

import java.util.Arrays;

/**
 * Combines hash codes.
 */
public final class HashUtils {

    public static int hash(int seed, int value) {
        // For example hash(1, 5) is 36; overflow wraps silently.
        return seed * 31 + value;
    }

    /**
     * Arrays are hashed by content; null hashes to 0.
     */
    public static int hash(int seed, Object value) {
        int h;
        if (value instanceof Object[]) {
            h = Arrays.deepHashCode((Object[]) value);
        } else {
            h = value == null ? 0 : value.hashCode();
        }
        return seed * 31 + h;
    }
}
