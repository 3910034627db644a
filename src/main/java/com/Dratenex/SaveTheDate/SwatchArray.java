/*
 * Fixed-capacity sparse store of Palette objects by index, recycled through SwatchArrayPool. The
 * backing array is created on the first in-range set. size is one past the highest index ever
 * given a non-null palette, so reads at or past size return null even when they are inside
 * capacity.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;

import java.util.Arrays;

final public class SwatchArray implements SwatchStore {

    /**
     * The capacity
     */
    private int capacity;

    /**
     * Palette swatches
     */
    Palette[] items;

    /**
     * Array size
     */
    int size;

    /**
     * Class constructor.
     */
    public SwatchArray() {
        // Defaults to room for 10 palettes.
        this(10);
    }

    /**
     * Class constructor.
     *
     * @param capacity The capacity.
     */
    public SwatchArray(int capacity) {
        // No array is allocated here; with a capacity of zero or less, every setSwatch call does
        // nothing.
        this.capacity = capacity;
    }

    /**
     * Gets the Swatch at the specified index.
     *
     * @param index The index.
     */
    @Override
    public final Palette getSwatch(int index) {
        // Indexes at or past size return null, as do all reads before the first in-range set.
        if (index >= 0 && index < this.size) {
            if (items != null) {
                return items[index];
            }
        }
        return null;
    }

    /**
     * Sets the Swatch at the specified index.
     *
     * @param index The index.
     * @param value The value.
     */
    @Override
    public final void setSwatch(int index, Palette value) {
        // Indexes outside 0 to capacity-1 are ignored without error.
        if (index >= 0 && index < capacity) {
            if (items == null) {
                items = new Palette[capacity];
            }
            items[index] = value;
            // Storing null never shrinks size; for example, after setting index 3 and then nulling
            // it, size stays 4 and getSwatch(3) returns null.
            if (value != null) {
                if (index >= size) {
                    size = index + 1;
                }
            }
        }
    }

    @Override
    public final boolean equals(Object other) {

        if (other == this) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (getClass().equals(other.getClass())) {

            SwatchArray that = (SwatchArray) other;

            // Arrays.equals compares element by element, so arrays of different capacity differ,
            // and a never-allocated array equals only another never-allocated one.
            return EqualityUtils.equal(this.size, that.size)
                    && Arrays.equals(this.items, that.items)
                    ;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int hash = 23;
        hash = HashUtils.hash(hash, this.size);
        hash = HashUtils.hash(hash, this.items);
        return hash;
    }

    @Override
    public final String toString() {
        String s = getClass().getName() + "{";
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                s += ", ";
            }
            // Empty slots inside size print as, for example, "2:null".
            if (items[i] == null) {
                s += i + ":null";
            } else {
                s += i + ":" + items[i].toString();
            }
        }
        s += "}";
        return s;
    }
}
