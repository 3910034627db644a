/*
 * Common base of the app's screens: onCreate applies an optional style, sets the content and sets
 * up the action bar, and Up returns to the first parent class. The order in onCreate matters: the
 * style must reach the theme before super.onCreate and setContentView build any view. Subclasses
 * shape the behaviour through the protected hooks, which default to a non-detail screen with a
 * toolbar, no Up arrow and no parents. Every pause stores the request code through RequestCodes.
 */
package com.Dratenex.SaveTheDate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: applies the detail style, sets the content view, sets up the action
 * bar and its Up navigation, and saves the request code when paused.
 */
public abstract class AndromoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A result of 0 means no overrides, so the theme is left as the manifest set it.
        int overridesResId = getDetailOverridesResId();
        if (overridesResId != 0) {
            // The true argument lets the overrides replace attributes the theme already defines
            // instead of only filling gaps.
            getTheme().applyStyle(overridesResId, true);
        }

        super.onCreate(savedInstanceState);

        // Runs after the theme is final, so views the subclass inflates pick up the overrides.
        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // The Up arrow appears only when the subclass reports a reachable parent; with the
                // default false, no arrow is shown even though the bar stays.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Tints every item's icon to the action bar's text colour.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TypedArray attributes = actionBar.getThemedContext()
                    .obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
            // White is used when the themed context does not resolve textColorPrimary; the colour
            // is read before recycle because a recycled TypedArray must not be used again.
            int color = attributes.getColor(0, Color.WHITE);
            attributes.recycle();

            // Tinting happens after the menu is inflated by the subclass, so items added later by
            // super or other code are not tinted.
            for (int i = 0; i < menu.size(); i++) {
                MenuIconTinter.tintIcon(menu.getItem(i), color);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up starts the first parent class on top of the task and finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] parents = getParentClassNamesArray();
        // With the default empty parent array, Up is not handled here and falls through to super.
        if ((item.getItemId() == android.R.id.home) && (parents != null) && (parents.length > 0)) {
            Intent intent = new Intent();
            // Parent names are relative to the package: a parent named MainActivity becomes the
            // package name, a dot and MainActivity.
            intent.setClassName(this, getPackageName() + "." + parents[0]);
            // If the parent already sits lower in the task, CLEAR_TOP finishes the screens above
            // it rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing covers the case where the parent was not in the task, so this screen is
            // not left behind the newly started one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause after the superclass call; GalleryApplication loads the value again
        // when the process starts.
        RequestCodes.saveRequestCode(this);
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Called once from onCreate, after the overrides style and super.onCreate and before the
     * action bar is touched; implementations must set the content view here.
     */
    protected abstract void setContentView();

    protected int getDetailOverridesResId() {
        // Detail screens get the DetailOverrides_UnpinnedNoImage style; any other screen returns
        // 0, which onCreate treats as none.
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : 0;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Holds a theme-name check that works on a context which must be an Activity, since its
     * component is looked up.
     */
    public static class ThemeChecker {
        /**
         * True when the activity's theme resource name contains name, ignoring case.
         */
        boolean matchesTheme(Context context, String name) {
            try {
                // A component with no own theme gives 0 here; getResourceEntryName then throws
                // NotFoundException and the check returns false.
                int themeResId = context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
                // Both sides are lowered with Locale.ROOT so the match does not change with the
                // device language; an entry MyLightTheme and name LIGHT become mylighttheme and
                // light, which matches.
                return context.getResources().getResourceEntryName(themeResId)
                        .toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT));
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                return false;
            }
        }
    }
}
