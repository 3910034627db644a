/*
 * Single-method callback that receives a changed int value.
 */
package com.Dratenex.SaveTheDate;

public interface IntCallback {
	void onValueChanged(int value);
}
