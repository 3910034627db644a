/*
 * Base for interstitial ad helpers. show stores a task and, from getState(), runs it before the
 * ad, runs it at once when no ad is available, or leaves it for onAdClosed or onAdFailed.
 * AdLoader.reload follows each of these paths.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

	static android.support.v4.content.LocalBroadcastManager broadcastManager = null;
	/**
	 * On a Paused status it records the paused audio item only while resumeArmed is set, then
	 * disarms, so only the first pause after arming is kept.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if ((intent != null) && ("".equals(intent.getAction()))) {
				final AudioServiceIntentExtra.Status intentAction = AudioServiceIntentExtra.Status
						.valueOf(intent.getStringExtra(""));
				switch (intentAction) {
					case Paused: {
						if (resumeArmed) {
							currentAudioItem = intent.getParcelableExtra("");
							resumeArmed = false;
						}
						break;
					}
				}
			}
		}
	}

	static AudioServiceReceiver audioReceiver;
	static AudioItem currentAudioItem = null;

	static Context appContext = null;
	static boolean resumeArmed = false;

	private Runnable pendingAction = null;

	boolean adsEnabled = true;

	/**
	 * Clearing after running keeps a later callback from running the same task a second time.
	 */
	private void runPendingAction()
	{
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected abstract boolean canShow(Activity activity);

	public String getPlacementName()
	{
		return "developer_forgot_about_this_one";
	}

	/**
	 * The task runs before showing in the BEFORE_SHOW state, and runs at once when no ad is
	 * available or in the AFTER_SHOW state. The return value says whether an ad was available.
	 */
	public final boolean show(final Runnable onDelayedTask) {
		pendingAction = onDelayedTask;

		if (getState() == AdState.BEFORE_SHOW) {
			runPendingAction();

			AdLoader.reload();
		}

		final boolean willShow = isAvailable();
		if (!willShow || (getState() == AdState.AFTER_SHOW)) {
			runPendingAction();

			AdLoader.reload();
		}

		return willShow;
	}

	protected abstract int getState();

	protected abstract boolean isAvailable();

	protected abstract boolean isClosed();

	protected abstract boolean isLoaded();

	protected abstract void load();

	/**
	 * The task runs on close only in the ON_CLOSE or ON_CLOSE_OR_FAIL states; a reload follows in
	 * every case.
	 */
	protected final void onAdClosed()
	{
		if ((getState() == AdState.ON_CLOSE) || (getState() == AdState.ON_CLOSE_OR_FAIL)) {
			runPendingAction();
		}

		AdLoader.reload();
	}

	/**
	 * Only ON_CLOSE_OR_FAIL runs the task on failure, so in the ON_CLOSE state it stays pending
	 * after a failed ad.
	 */
	protected final void onAdFailed()
	{
		if (getState() == AdState.ON_CLOSE_OR_FAIL) {
			runPendingAction();
		}

		AdLoader.reload();
	}
}
