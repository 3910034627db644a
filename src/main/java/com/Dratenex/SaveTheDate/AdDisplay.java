/*
 * Contract for showing content inside a parent view of an activity and dismissing it later.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.view.View;

public interface AdDisplay {
	void show(Activity activity, View parent);
	void dismiss();
}
