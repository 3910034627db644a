/*
 * Reports an item count; the method does not use the type parameter T.
 */
package com.Dratenex.SaveTheDate;

public interface ItemCountProvider<T> {
    int getItemCount();
}
