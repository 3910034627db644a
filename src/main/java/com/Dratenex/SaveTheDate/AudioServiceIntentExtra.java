/*
 * Holds the Status enum, whose single constant is Paused.
 */
package com.Dratenex.SaveTheDate;

public final class AudioServiceIntentExtra {
    public enum Status {
        Paused
    }
}
