/*
 * Drives each of the nine gallery screens under Robolectric and checks what the pager shows after
 * launches, page moves, caption toggles, recreation, Up and the ad hook. launch builds a screen
 * with an optional start position and drains the main looper before anything is read back. The
 * read-back helpers find the one visible pager page and compare it with the decoded asset bitmap
 * and the title and caption string arrays, so expected values come from the same resources the
 * screens load. Every test loops g from 0 to 8, and g picks both the activity class from GALLERIES
 * and the resource prefix 99682 + g.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Viewing, captions, Up and the ad area on each of the nine gallery screens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewingTest {
    /**
     * Order matters: entry g must match the resource prefix 99682 + g used by photos and
     * assertShows, so g = 4 pairs Gallery99686_Content with the arrays named Gallery99686_photo_
     * followed by a kind.
     */
    private static final Class<?>[] GALLERIES = {Gallery99682_Content.class, Gallery99683_Content.class,
            Gallery99684_Content.class, Gallery99685_Content.class, Gallery99686_Content.class,
            Gallery99687_Content.class, Gallery99688_Content.class, Gallery99689_Content.class,
            Gallery99690_Content.class};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cast is needed because GALLERIES holds Class<?>; index_position is put only when index
     * is 0 or more, so -1 leaves the screen to pick its own start page.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launch(int g, int index) {
        Intent intent = new Intent(app, GALLERIES[g]);
        if (index >= 0) {
            intent.putExtra("index_position", index);
        }
        ActivityController<Activity> screen =
                Robolectric.buildActivity((Class<Activity>) GALLERIES[g], intent).setup();
        // Draining posted work lets the pager lay out its pages before the caller inspects views.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Resolves an array by its name at run time, e.g. g = 0 and kind "titles" give
     * Gallery99682_photo_titles; a name that does not exist yields id 0 and getStringArray then
     * throws, failing the test.
     */
    private String[] photos(int g, String kind) {
        return app.getResources().getStringArray(app.getResources().getIdentifier(
                "Gallery" + (99682 + g) + "_photo_" + kind, "array", app.getPackageName()));
    }

    /** The one page the pager shows. */
    private static View shownPage(Activity a) {
        ViewGroup pager = a.findViewById(R.id.pager);
        View shown = null;
        // Other pages may sit in the pager as children; exactly one may be VISIBLE, the assertNull
        // fails on a second one, and null comes back if none is.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull(shown);
                shown = pager.getChildAt(i);
            }
        }
        return shown;
    }

    /** The pager shows photo pos of gallery g: the asset's bitmap, its title and caption. */
    private void assertShows(Activity a, int g, int pos) throws Exception {
        // g = 1 and pos = 2 give the folder Gallery99683/gallery_1/ plus the third entry of
        // Gallery99683_photo_files.
        String asset = "Gallery" + (99682 + g) + "/gallery_" + g + "/" + photos(g, "files")[pos];
        Bitmap expected = BitmapFactory.decodeStream(app.getAssets().open(asset));
        View page = shownPage(a);
        ImageView photo = page.findViewById(R.id.photo);
        // sameAs compares size, config and pixels, so the drawable must be a BitmapDrawable of
        // that very asset; any other drawable type throws ClassCastException here.
        assertTrue(a + " " + asset, expected.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
        // Title then caption, compared in that order with what AppStartTest.shownTexts returns for
        // the page.
        assertEquals(Arrays.asList(photos(g, "titles")[pos], photos(g, "captions")[pos]),
                AppStartTest.shownTexts(page));
        // Also checks the pager's own index, so a right-looking page at the wrong position still
        // fails.
        assertEquals(pos, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    /** How many of the pager's pages have their caption panel in the given visibility. */
    private static int panels(Activity a, int visibility) {
        ViewGroup pager = a.findViewById(R.id.pager);
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Counts over every child the pager holds, not only the visible page.
            n += pager.getChildAt(i).findViewById(R.id.caption_panel).getVisibility() == visibility ? 1 : 0;
        }
        return n;
    }

    /**
     * Down, move and up span 20 ms and are centred on x = 160: dx = -100 runs 210, 160, 110, a
     * leftward swipe to the next page, and dx = 100 runs 110, 160, 210 back.
     */
    private static void fling(View pager, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = 160 - dx / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 100, 0));
    }

    /**
     * Picks the captions item from the options menu Robolectric recorded and requires the activity
     * to report it handled.
     */
    private static void toggleCaptions(Activity a) {
        assertTrue(a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.captions)));
    }

    /**
     * Without an index the screen opens on photo 0 with the gallery's _activity_title string as
     * the bar title; a launch with index 2 opens on photo 2.
     */
    @Test
    public void opensOnAPhotoAndPagesThroughIt() throws Exception {
        for (int g = 0; g < 9; g++) {
            Activity a = launch(g, -1).get();
            assertShows(a, g, 0);
            assertEquals(app.getString(app.getResources().getIdentifier("Gallery" + (99682 + g)
                    + "_activity_title", "string", app.getPackageName())), a.getActionBar().getTitle());

            ViewPager pager = a.findViewById(R.id.pager);
            pager.setCurrentItem(1, false);
            assertShows(a, g, 1);
            fling(pager, -100);
            assertShows(a, g, 2);
            fling(pager, 100);
            assertShows(a, g, 1);

            // Stale caption panels are set right by the page-change callbacks of the next move.
            for (android.app.Fragment page : a.getFragmentManager().getFragments()) {
                ((PhotoViewerFragment) page).setCaptionsVisible(false, false);
            }
            // After the forced hide, no GONE panel means the page change re-applied the current
            // setting to every page the pager holds, not only the shown one.
            pager.setCurrentItem(0, false);
            assertShows(a, g, 0);
            assertEquals(0, panels(a, View.GONE));

            assertShows(launch(g, 2).get(), g, 2);
        }
    }

    @Test
    public void captionsMenuHidesAndShowsCaptionsOnEveryPageAndAcrossRecreation() throws Exception {
        for (int g = 0; g < 9; g++) {
            ActivityController<Activity> screen = launch(g, -1);
            Activity a = screen.get();
            ViewPager pager = a.findViewById(R.id.pager);

            // Captions start shown, so this first toggle hides them: the panel is still VISIBLE
            // with an animation running until the fade ends.
            toggleCaptions(a);
            View panel = shownPage(a).findViewById(R.id.caption_panel);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertNotNull(panel.getAnimation());
            // One second of looper time lets the fade finish, after which both pages the pager
            // holds have their panels GONE.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(2, panels(a, View.GONE));

            // Jumping to page 2 brings in new pages that still follow the hidden setting; the next
            // toggle shows captions again, and assertShows then expects title and caption on page
            // 2.
            pager.setCurrentItem(2, false);
            assertEquals(2, panels(a, View.GONE));
            toggleCaptions(a);
            assertShows(a, g, 2);
            pager.setCurrentItem(0, false);
            // Back on page 0, both held pages show their panels, so the shown state followed the
            // move.
            assertEquals(2, panels(a, View.VISIBLE));

            // Hide, then recreate: the new activity must still have every panel hidden, so the
            // setting survives recreation, and one more toggle shows them again.
            toggleCaptions(a);
            screen.recreate();
            a = screen.get();
            ShadowLooper.idleMainLooper();
            assertEquals(0, panels(a, View.VISIBLE));
            toggleCaptions(a);
            assertShows(a, g, 0);
        }
    }

    @Test
    public void upGoesBackToTheGalleryList() {
        for (int g = 0; g < 9; g++) {
            Activity a = launch(g, -1).get();
            // Looks up the framework action bar by the android id action_bar and clicks each
            // ImageButton child, which includes the Toolbar's navigation (Up) button.
            Toolbar bar = a.getWindow().getDecorView().findViewById(
                    a.getResources().getIdentifier("action_bar", "id", "android"));
            assertNotNull(a.toString(), bar.getNavigationIcon());
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ImageButton) {
                    bar.getChildAt(i).performClick();
                }
            }
            Intent up = shadowOf(a).getNextStartedActivity();
            // Up must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finish the gallery
            // screen.
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void contentAdAreaStaysEmptyWithAdsOff() {
        for (int g = 0; g < 9; g++) {
            AndromoActivity a = (AndromoActivity) launch(g, -1).get();
            LinearLayout ads = a.findViewById(R.id.contentAdLayout);
            assertEquals(0, ads.getChildCount());
            // Calling the delayed ad load directly must still leave the ad container without
            // children.
            a.onDelayedAdLoad();
            assertEquals(0, ads.getChildCount());
        }
    }
}
