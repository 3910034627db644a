/*
 * Defers starting an activity: the context and intent are captured at construction, and
 * startActivity is called only when run() executes.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

    /**
     * Intent to start.
     */
    private final Intent intent;

    /**
     * Execution context.
     */
    private final Context context;

    /**
     * Class constructor.
     *
     * @param context Execution context.
     * @param intent  Intent to start.
     */
    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Any exception from startActivity reaches whichever thread runs this.
        context.startActivity(intent);
    }
}
