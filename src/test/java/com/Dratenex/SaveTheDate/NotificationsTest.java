/*
 * Checks the push setup done at app start and the handler that runs when a notification is opened.
 * The first test reads the builder and flags recorded on OneSignal, then shows that writing a
 * notification preference updates subscription or vibration straight away, with no other call in
 * between. open builds a minimal opened-notification result, passes it to the registered handler
 * and returns the activity the application was asked to start, or null if none.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartInitialisesPushAndAppliesPreferences() {
        assertTrue(OneSignal.initBuilder.mNotificationOpenedHandler != null
                && OneSignal.initBuilder.mUnsubscribeWhenNotificationsAreDisabled);
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.initBuilder.mDisplayOption);
        assertTrue(OneSignal.subscription && OneSignal.sound && OneSignal.vibrate);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the very next assertion sees the setting already
        // applied.
        prefs.edit().putBoolean("notification_enabled", false).commit();
        assertTrue(!OneSignal.subscription && OneSignal.sound && OneSignal.vibrate);
        prefs.edit().putBoolean("notification_vibrate", false).commit();
        assertTrue(!OneSignal.subscription && OneSignal.sound && !OneSignal.vibrate);
    }

    private Intent open(String url, boolean inFocus) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.isAppInFocus = inFocus;
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.launchURL = url;
        OneSignal.initBuilder.mNotificationOpenedHandler.notificationOpened(result);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationStartsItsUrlGalleryOrTheApp() {
        // Out of focus, an ordinary URL opens a VIEW intent for it, with NEW_TASK as any start
        // from the application context needs.
        Intent view = open("http://example.com/a", false);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        int front = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        Intent gallery = open("andromo://gallery99686_CONTENT", false);
        assertEquals(Gallery99686_Content.class.getName(), gallery.getComponent().getClassName());
        assertEquals(front, gallery.getFlags() & front);

        // An unknown screen, another scheme, an empty string and null all fall back to the
        // launcher MainActivity.
        for (String url : new String[] {"andromo://NoSuchGallery", "ftp://x", "", null}) {
            Intent launcher = open(url, false);
            assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
            assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
            assertEquals(front, launcher.getFlags() & front);
            // With the app in focus, these fallbacks start nothing.
            assertNull(open(url, true));
        }
    }
}
