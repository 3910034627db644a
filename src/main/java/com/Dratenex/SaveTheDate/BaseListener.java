/*
 * Empty interface with no methods; implementers supply nothing.
 */
package com.Dratenex.SaveTheDate;

public interface BaseListener {
}
