// Stand-in for the OneSignal push service (obfuscated name ai): nothing is sent or received; it records
// what it is told in static fields, and a test hands an open result (ab) to the registered handler.
package com.onesignal;

import android.content.Context;

public class ai {
    /** The builder b(Context) made last (what c() returns). */
    public static a_2 currentBuilder;
    /** The builder handed to a(a_2). */
    public static a_2 initBuilder;
    /** Last values handed to c(boolean), b(boolean) and a(boolean). */
    public static boolean subscription;
    public static boolean sound;
    public static boolean vibrate;

    /** Starts a new builder. */
    public static a_2 b(Context context) {
        currentBuilder = new a_2();
        return currentBuilder;
    }

    /** The current builder. */
    public static a_2 c() {
        return currentBuilder;
    }

    /** Initialises with the builder. */
    public static void a(a_2 builder) {
        initBuilder = builder;
    }

    /** Subscription on or off. */
    public static void c(boolean enabled) {
        subscription = enabled;
    }

    /** Notification sound on or off. */
    public static void b(boolean enabled) {
        sound = enabled;
    }

    /** Notification vibration on or off. */
    public static void a(boolean enabled) {
        vibrate = enabled;
    }

    /** Init builder. */
    public static class a_2 {
        /** Handler for opened notifications. */
        public i b;
        public boolean f;
        public boolean h;
        /** In-focus display option (a k constant). */
        public int i;
    }

    /** Told when a notification is opened. */
    public interface i {
        void a(ab result);
    }

    /** In-focus display options. */
    public static class k {
        /** Show an in-app notification. */
        public static final int c = 2;
    }
}
