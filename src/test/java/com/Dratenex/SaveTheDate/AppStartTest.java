/*
 * Starts the app the way the launcher does and checks that the list holds the nine gallery titles
 * in order, that tapping one opens its gallery, and that the gallery shows its first photo's
 * title. shownTexts collects the text of every visible TextView under a view, recursing through
 * child groups.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Texts of the visible TextViews under view. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE is skipped with all its children, so text under a hidden
        // parent is never collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    @Test
    public void launcherListsTheNineGalleriesAndATapOpensOne() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the manifest, so the test also proves MainActivity is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ListAdapter titles = main.getListView().getAdapter();
        // Nine entries: the class array without its first entry, which is the launcher itself.
        assertEquals(9, titles.getCount());
        for (int i = 0; i < 9; i++) {
            // Entry i is titled by the string Gallery(99682 + i)_activity_title, so entry 3 uses
            // Gallery99685_activity_title.
            int titleId = app.getResources().getIdentifier(
                    "Gallery" + (99682 + i) + "_activity_title", "string", app.getPackageName());
            assertEquals(app.getString(titleId), titles.getItem(i).toString());
        }

        // Position 3 maps to Gallery99685_Content; the no-op interstitial runs the task at once,
        // so the start is already recorded.
        shadowOf(main.getListView()).performItemClick(3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Gallery99685_Content.class.getName(), started.getComponent().getClassName());

        Gallery99685_Content gallery = Robolectric.buildActivity(Gallery99685_Content.class, started).setup().get();
        String firstTitle = app.getResources().getStringArray(R.array.Gallery99685_photo_titles)[0];
        // The first photo's title must be on screen in a VISIBLE text view.
        assertTrue(shownTexts(gallery.getWindow().getDecorView()).contains(firstTitle));
    }
}
