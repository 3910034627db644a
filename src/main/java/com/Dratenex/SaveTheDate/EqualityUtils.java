/*
 * Compares two int values with ==, true only when they are equal.
 */
package com.Dratenex.SaveTheDate;

public final class EqualityUtils {

    public static boolean equal(int a, int b) {
        return a == b;
    }
}
