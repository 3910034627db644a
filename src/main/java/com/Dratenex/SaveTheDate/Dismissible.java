package com.Dratenex.SaveTheDate;

/**
 *
 * Mark an item as dismissible
 */

public interface Dismissible {
    /**
     * @return Whether the item is dismissible or not.
     */
    boolean isDismissible();
}
