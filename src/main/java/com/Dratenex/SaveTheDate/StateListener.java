/*
 * Adds no members and is only a distinct subtype of BaseListener.
 */
package com.Dratenex.SaveTheDate;

public interface StateListener extends BaseListener {
}
