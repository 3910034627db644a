/*
 * Supplies the ObjectPool hooks for SwatchArray: new instances get capacity poolSize, which is 10,
 * and clearInstance empties an instance so it can be used again.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.widget.RecyclerView;

public final class SwatchArrayPool extends ObjectPool {

    /**
     * List capacity
     */
    private int poolSize = 10;

    /**
     * List observer
     */
    public RecyclerView.AdapterDataObserver observer;

    @Override
    protected final Object createInstance() {
        return new SwatchArray(poolSize);
    }

    @Override
    protected final void clearInstance(Object instance) {
        SwatchArray that = (SwatchArray) instance;
        if (that.items != null) {
            // Counts size down to zero and nulls each slot on the way; the backing array and
            // capacity are kept, so reuse needs no new array.
            while (that.size > 0) {
                that.items[--that.size] = null;
            }
        }
    }

    @Override
    protected final Object[] newArray(int length) {
        return new SwatchArray[length];
    }
}
