/*
 * Empty interface with no methods; implementing it adds nothing.
 */
package com.Dratenex.SaveTheDate;

public interface HolderObserver {
}
