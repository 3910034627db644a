/*
 * Checks how RequestCodes carries its request-code counter across processes. The counter is seeded
 * at start-up from the default shared preference or, when none is saved, from the clock.
 * saveRequestCode writes it back only when it has changed since the last save.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestCodesTest {
    private static final String KEY = "last_request_code";

    /** RequestCodes' statics outlive a test in this JVM: clear them as a new process would have them. */
    private static void newProcess() throws Exception {
        // getDeclaredField finds the private statics by name, so renaming either one in
        // RequestCodes fails this test before any assertion.
        Field counter = RequestCodes.class.getDeclaredField("requestCodeCounter");
        Field saved = RequestCodes.class.getDeclaredField("lastSavedRequestCode");
        counter.setAccessible(true);
        saved.setAccessible(true);
        ((AtomicInteger) counter.get(null)).set(0);
        saved.setInt(null, 0);
    }

    @Test
    public void loadSeedsFromPreferenceOrClockAndSaveWritesOnlyChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        newProcess();
        prefs.edit().putInt(KEY, 777).commit();
        // onCreate must load the saved 777; clearing the preferences next shows that the later
        // save writes 777 from memory.
        app.onCreate();
        prefs.edit().clear().commit();
        RequestCodes.saveRequestCode(app);
        assertEquals(777, prefs.getInt(KEY, 0));

        // A live counter is kept, and an unchanged one is not written again.
        prefs.edit().putInt(KEY, 5).commit();
        // The live 777 must win over the stored 5, and because 777 was already saved, the next
        // save writes nothing.
        RequestCodes.loadRequestCode(app);
        prefs.edit().clear().commit();
        RequestCodes.saveRequestCode(app);
        assertFalse(prefs.contains(KEY));

        newProcess();
        RequestCodes.saveRequestCode(app);
        assertFalse(prefs.contains(KEY)); // never 0
        long before = System.currentTimeMillis();
        RequestCodes.loadRequestCode(app);
        long after = System.currentTimeMillis();
        RequestCodes.saveRequestCode(app);
        // This is the unsigned distance modulo 2^32, so the check still holds when the int cast of
        // the clock wraps: a saved -2147483648 minus a before of 2147483647 gives 1.
        long sinceBefore = (prefs.getInt(KEY, 0) - (int) before) & 0xffffffffL;
        assertTrue(sinceBefore <= after - before);
    }
}
