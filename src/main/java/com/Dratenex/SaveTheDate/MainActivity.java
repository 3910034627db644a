/*
 * Builds two parallel lists from the class-name array, the labels for the adapter and the intents
 * in galleryIntents, adding to both in the same step so list position i always maps to intent i. A
 * tap hands a StartActivityRunnable to the shared interstitial helper, which decides when the
 * gallery starts.
 */
package com.Dratenex.SaveTheDate;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the galleries named in activity_000_classes by their titles; a tap opens
 * one through the interstitial helper.
 */
public class MainActivity extends ListActivity {
    /**
     * Same order and length as the adapter's titles; onListItemClick indexes it by list position.
     */
    private final List<Intent> galleryIntents = new ArrayList<Intent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager packageManager = getPackageManager();
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        List<CharSequence> titles = new ArrayList<CharSequence>();
        // The first entry is this activity.
        for (int i = 1; i < classNames.length; i++) {
            // Names are relative to the package, like the parent names in AndromoActivity.
            ComponentName component = new ComponentName(this, getPackageName() + "." + classNames[i]);
            try {
                titles.add(packageManager.getActivityInfo(component, 0).loadLabel(packageManager));
                galleryIntents.add(new Intent().setComponent(component));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The helper runs the task according to its state; with ads off the no-op helper runs it
        // at once.
        AdLoader.interstitialHelper.show(new StartActivityRunnable(this, galleryIntents.get(position)));
    }
}
