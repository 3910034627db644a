package com.Dratenex.SaveTheDate;

import android.support.v7.d.b;

public interface SwatchStore {

    /**
     * Gets the Swatch at the specified index.
     *
     * @param index The index.
     */
    b getSwatch(int index);

    /**
     * Sets the Swatch at the specified index.
     *
     * @param index The index.
     * @param value The value.
     */
    void setSwatch(int index, b value);
}
