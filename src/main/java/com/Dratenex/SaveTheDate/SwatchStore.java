/*
 * Index-based get and set of Palette objects. SwatchArray implements it, ignoring out-of-range
 * indexes and returning null for unset ones.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;

public interface SwatchStore {

    /**
     * Gets the Swatch at the specified index.
     *
     * @param index The index.
     */
    Palette getSwatch(int index);

    /**
     * Sets the Swatch at the specified index.
     *
     * @param index The index.
     * @param value The value.
     */
    void setSwatch(int index, Palette value);
}
