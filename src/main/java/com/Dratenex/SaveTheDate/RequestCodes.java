/*
 * Keeps a process-wide request-code counter. loadRequestCode seeds it once from the default shared
 * preferences, or from the clock when nothing is stored. saveRequestCode writes it back under
 * "last_request_code" only when it differs from the value last written.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCodes {
	private static final AtomicInteger requestCodeCounter = new AtomicInteger(0);
	private static int lastSavedRequestCode = 0;

	public static void loadRequestCode(final Context context) {
		// Only load if we don't have one yet
		if (requestCodeCounter.get() == 0) {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			if (settings != null) {
				// Attempt to get the last value
				int value = settings.getInt("last_request_code", 0);

				if (value != 0) {
					requestCodeCounter.set(value);
				} else {
					// Set initial request code
					value = (int)(System.currentTimeMillis() & 0xffffffffL);
					requestCodeCounter.set(value);
				}
			}
		}
	}

	public static void saveRequestCode(final Context context) {
		if (requestCodeCounter.get() != lastSavedRequestCode) {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			if (settings != null) {
				// Never persist 0
				if (requestCodeCounter.get() == 0) {
					requestCodeCounter.incrementAndGet();
				}

				settings.edit().putInt("last_request_code", requestCodeCounter.get()).apply();

				// Recording the written value lets repeated saves with no change skip the
				// preference write.
				lastSavedRequestCode = requestCodeCounter.get();
			}
		}
	}
}
