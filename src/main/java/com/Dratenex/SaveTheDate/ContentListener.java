/*
 * Adds no members of its own and is only a distinct subtype of BaseListener.
 */
package com.Dratenex.SaveTheDate;

public interface ContentListener extends BaseListener {
}
