/*
 * Contract for anything that supplies an Android layout resource id.
 */
package com.Dratenex.SaveTheDate;

public interface LayoutProvider {
	int getLayoutId();
}
