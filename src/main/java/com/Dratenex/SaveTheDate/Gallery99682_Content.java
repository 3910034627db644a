/*
 * Shows a swipeable gallery of bundled image assets, one page per entry in a string array, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. The pager adapter
 * builds a viewer fragment for each position and keeps weak references to the live ones, so
 * caption toggles can reach pages already on screen. Sharing copies the asset into internal
 * storage and hands it out through a file provider URI. Wallpaper goes through a
 * storage-permission check, then either copies the asset into the public Pictures folder and
 * offers an attach-data chooser, or streams it straight into the wallpaper manager. A flag set
 * before a direct wallpaper write lets the registered broadcast receiver confirm success once the
 * system reports the change, and caption visibility survives recreation through the saved-state
 * bundle.
 */
package com.Dratenex.SaveTheDate;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Dratenex.SaveTheDate.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery99682_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static ThemeChecker parentChecker = new ThemeChecker();
    int currentIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
     */
    private boolean restoreIndexOnCreate = true;
    /**
     * Evaluated once per instance. When false, the wallpaper menu items are removed and every
     * wallpaper path returns without doing anything.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Also decides whether the captions item stays in the options menu.
     */
    private boolean captionsEnabledByDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast appears only for changes this activity started, not for wallpaper
     * changes made elsewhere.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Caption state shared by all pages. It is toggled from the menu, saved under "CaptionState"
     * and passed to each newly created fragment.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Request code for the rationale-dialog path. It is always set to 2, the code
     * onRequestPermissionsResult matches.
     */
    private int storagePermissionRequestCode;
    /**
     * Created in onCreate before the adapter is attached, and handed to every fragment the adapter
     * builds.
     */
    private CaptionHelper captionSettings = null;

    /**
     * Resolves a file to a MediaStore image content URI. It first looks for a row whose DATA
     * column equals the absolute path and builds EXTERNAL_CONTENT_URI/<_ID> from it; if there is
     * no such row and the file exists, it inserts a new row with that path and returns the
     * inserted URI. It returns null when nothing is found and the file is missing, or when the
     * insert yields null. Example: a matching row with _ID 42 gives a URI ending in /42.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri mediaUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                mediaUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // Closed on both branches, since the cursor can be non-null and still empty.
        if (cursor != null) {
            cursor.close();
        }

        return mediaUri;
    }

    /**
     * Maps a pager position to the asset path of its photo; for example, entry "beach.jpg" at
     * position 0 gives "Gallery99682/gallery_0/beach.jpg". Out-of-range positions and blank
     * entries yield an empty string, which callers treat as "no photo".
     */
    private String getPhotoAssetPath(int position) {
        String filePath = "";

        Resources res = this.getResources();

        String[] files = res.getStringArray(R.array.Gallery99682_photo_files);

        if ((position >= 0) && (position < files.length)) {
            String fileName = files[position];
            if (!"".equals(fileName)) {
                filePath = "Gallery99682/gallery_0/" + fileName;
            }
        }

        return filePath;
    }

    /**
     * Entry point for both wallpaper menu actions. With storage write permission granted, it
     * applies the wallpaper for the current page at once. Otherwise it requests the permission,
     * first through a rationale dialog when the system says one should be shown. The result
     * returns to onRequestPermissionsResult under code 2, which then applies the wallpaper for
     * whatever page is current at that time.
     */
    private void setWallpaperOrRequestPermission() {
        storagePermissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(this.pager.getCurrentItem());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);

                // Both dialog buttons share this listener, so it requests the permission only for
                // the positive button; the negative button just closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery99682_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequestCode);
                        }
                    }
                };

                showRationaleDialog(message, listener);
            } else {
                // Uses the same code as storagePermissionRequestCode, so both paths reach the same
                // case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
    }

    /**
     * Pushes caption visibility to the fragment at one position. instantiateItem returns the
     * fragment the adapter already holds for that position or creates one, and it also renews that
     * position's weak reference in fragmentRefs. Positions outside 0..count-1 are ignored, which
     * lets callers pass position + 1 on the last page.
     */
    private void refreshFragmentAt(int position, boolean showCaption, boolean fullRefresh) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, fullRefresh);
            }
        }
    }

    /**
     * Streams an asset into a file through an 8 KB buffer until read returns -1. Copy failures are
     * logged and rethrown to the caller. Both streams are closed in the finally block, and a
     * failure while closing is rethrown as well.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destinationFile)
            throws IOException {

        final int BUFFER_SIZE = 8192;

        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[BUFFER_SIZE];

            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Shows the rationale message with both buttons wired to the same listener; the listener
     * checks which button was pressed.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(listener)
                .setNegativeButton(listener)
                .create()
                .show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at the given position. It returns null when
     * sharing is off, when the position has no asset, or when any step of the copy fails. The
     * asset is copied into the internal files directory under a timestamp name that keeps the
     * original extension ("beach.jpg" becomes "<millis>.jpg"). The copy is then exposed through
     * the file provider with authority "<package>.provider" and a read grant.
     */
    private Intent createShareIntent(int currentIndex) {
        Intent shareIntent = null;

        if (this.shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("image/*");

            String imagePath = getPhotoAssetPath(currentIndex);

            if (imagePath != "") {
                String extension = imagePath.substring(imagePath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;

                File imageFile = new File(getFilesDir(), filename);

                try (InputStream imageIn = getAssets().open(imagePath);
                     FileOutputStream tmpOut = new FileOutputStream(imageFile)) {
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    int read;
                    // Copies in 1 KB chunks for as long as read returns a positive count.
                    while ((read = imageIn.read(buffer, 0, bufferSize)) > 0) {
                        tmpOut.write(buffer, 0, read);
                    }

                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", imageFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. It returns null whenever
     * createShareIntent does, and callers then start nothing.
     */
    private Intent createShareChooser(int currentIndex) {
        Intent shareChooser = null;

        if (this.shareEnabled) {
            Intent shareIntent = createShareIntent(currentIndex);

            if (shareIntent != null) {
                shareChooser = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }

        return shareChooser;
    }

    private Uri savePhotoToGallery(int position, boolean isWallpaper) {
        String assetFilePath = getPhotoAssetPath(position);

        Uri fileUri = null;
        File outputFile = null;

        if (assetFilePath != "") {
            Uri assetUri = Uri.parse(assetFilePath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));

                if (isWallpaper) {
                    if ((filename != null) && (!"".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File pictureDirectory;

                // Releases before Froyo lack getExternalStoragePublicDirectory, so there the
                // Pictures path is built by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Save The Date");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Save The Date");
                }

                // mkdirs also creates any missing parent folders. If the folder still cannot be
                // made, the copy below fails and ends in the catch block.
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }

                String outputFileUri = pictureDirectory.getAbsolutePath();
                if (outputFileUri != null) {
                    outputFileUri = buildUniqueFileUri(outputFileUri, filename, extension);
                }

                if (outputFileUri != null) {
                    fileUri = Uri.parse(outputFileUri);
                    if (fileUri != null) {
                        outputFile = new File(fileUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        AssetFileDescriptor fileDescriptor =
                                getResources().getAssets().openFd(assetFilePath);

                        // On a copy failure the partial copy is deleted and the failure is shown;
                        // fileUri is still returned, but no media row is inserted for a missing file.
                        copyAssetToFile(fileDescriptor, outputFile);

                        // Prompt the system to notice the new file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Applies the wallpaper for a position. On Gingerbread and later, or whenever
     * WallpaperHelper.useChooser() is true, it goes through the gallery copy and the chooser in
     * setWallpaperViaChooser. Otherwise it streams the asset directly into WallpaperManager.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ||
                    (WallpaperHelper.useChooser())) {
                setWallpaperViaChooser(position);
            } else {
                String assetFilePath = getPhotoAssetPath(position);

                if (assetFilePath != "") {
                    try {
                        // Set before setStream, so the receiver treats the
                        // ACTION_WALLPAPER_CHANGED broadcast that follows as this activity's
                        // change and reports success.
                        this.wallpaperSetPending = true;

                        try (InputStream imageInputStream =
                                getResources().getAssets().open(assetFilePath)) {

                            WallpaperManager wm = WallpaperManager.getInstance(this);

                            wm.setStream(imageInputStream);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure, so a later unrelated wallpaper change does not
                        // trigger a success toast.
                        this.wallpaperSetPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private static String buildUniqueFileUri(String directoryPath, String baseFileName, String extension) {
        String fileName = baseFileName + extension;

        File file = new File(directoryPath, fileName);
        int i = 0;

        while (file.exists()) {
            i++;
            fileName = baseFileName + i + extension;
            file = new File(directoryPath, fileName);
        }

        return ("file://" + directoryPath + File.separator + fileName);
    }

    /**
     * Saves the photo into the public gallery, looks up or registers its MediaStore URI, and
     * offers it through an ACTION_ATTACH_DATA chooser so the user picks the app that sets the
     * wallpaper. Read and write grants go on the inner intent, and NEW_TASK goes on the chooser.
     * If no activity can handle the chooser, WallpaperHelper's fallback is shown when it has one;
     * otherwise the asset is written straight to WallpaperManager, as in applyWallpaper.
     */
    private void setWallpaperViaChooser(int position) {
        if (wallpaperEnabled) {
            String assetFilePath = getPhotoAssetPath(position);

            if (assetFilePath != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always named
                // "wallpaper".
                Uri fileUri = savePhotoToGallery(position, wallpaperEnabled);

                File outputFile = new File(fileUri.getPath());
                Uri outputFileUri = findOrInsertMediaUri(this, outputFile);

                // A null media URI, meaning no row was found and none was inserted, ends the
                // action with no feedback.
                if (outputFileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(outputFileUri, "image/*");

                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                // No chooser available: set the wallpaper directly from the asset
                                try {
                                    this.wallpaperSetPending = true;

                                    try (InputStream imageInputStream =
                                            getResources().getAssets().open(assetFilePath)) {
                                        WallpaperManager.getInstance(this).setStream(imageInputStream);
                                    }

                                    getActivityTitleForAnalytics();
                                } catch (IOException ioException) {
                                    this.wallpaperSetPending = false;

                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException nullPointerException) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery99682_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, both with and without a
     * background image. Any other style the superclass returns is passed through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {

        int overridesResId = super.getDetailOverridesResId();

        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the shared static checker with the "material" theme argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches context menu items by group ID, matching the groups added in onCreateContextMenu.
     * Group 1 sets the wallpaper, group 3 shares the current page, group 2 is consumed with no
     * action, and any other group goes to the superclass. Groups 1 and 3 return true even when
     * their feature flag is off.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentIndex = this.pager.getCurrentItem();

        // A current item of -1 is passed to the superclass instead of acting on a page.
        if (currentIndex == -1) {
            return super.onContextItemSelected(item);
        }

        boolean result = true;

        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    setWallpaperOrRequestPermission();
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent shareChooser = createShareChooser(currentIndex);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery99682_activity_title);

        // Read here, before the adapter is attached, because getItem passes captionsVisible into
        // each new fragment. A missing key defaults to captions shown.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        captionSettings = CaptionHelper.create(this);

        IntentFilter wallpaperChangedIntentFilter = new IntentFilter();
        wallpaperChangedIntentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);

        // Registered for the whole activity lifetime and unregistered in onDestroy. Without it,
        // the success toast after a direct wallpaper write would never appear.
        registerReceiver(wallpaperReceiver, wallpaperChangedIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        int interPhotoSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(interPhotoSpacing);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexOnCreate) {
            Bundle extras = getIntent().getExtras();
            int position = -1;

            if (extras != null) {
                // An "index_position" extra opens the gallery at that page. A value of -1 or a
                // missing extra leaves the pager on page 0, and the false argument below skips the
                // scroll animation.
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        // The same ad load runs again in onDelayedAdLoad.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Adds the wallpaper entry under group 1 and the share entry under group 3.
     * onContextItemSelected dispatches on these group IDs, so the two methods must stay in step.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the base menu, then removes the captions item when captions are off by default and
     * the wallpaper item when wallpaper is unsupported. It appends a share item that is always
     * shown in the action bar with the share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Handles the toolbar items. Toggling captions gives the current page a full refresh, then
     * walks every position and gives a light refresh to each other page whose fragment is still
     * alive through its weak reference. Example: with five photos and page 2 current, page 2 gets
     * the full refresh and pages 0, 1, 3 and 4 are updated only if their references still hold a
     * fragment. Pages released by destroyItem pick up the new state from captionsVisible when
     * getItem recreates them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;

                int currentIndex = pager.getCurrentItem();

                refreshFragmentAt(currentIndex, this.captionsVisible, true);

                for (int position = 0; position < pagerAdapter.getCount(); position++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(position);
                    if (fragmentRef != null) {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if ((position != currentIndex) && (fragment != null)) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                setWallpaperOrRequestPermission();
                break;
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While dragging, the current page and the one to its right are both on screen, so both get
     * the caption state. refreshFragmentAt ignores position + 1 past the last page.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        refreshFragmentAt(position, this.captionsVisible, false);
        refreshFragmentAt(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's pageState for the newly selected page before its captions are
        // refreshed.
        pager.pageState = null;

        refreshFragmentAt(position, this.captionsVisible, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only code 2, the storage request from setWallpaperOrRequestPermission, is handled here. When
     * the first grant succeeds, the wallpaper is applied for the page that is current now; a
     * denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and default as onCreate.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written after super. onCreate and onRestoreInstanceState read it back under the same
            // key.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Listens for the system wallpaper-changed broadcast. It shows the success toast only while
     * wallpaperSetPending is true, then clears the flag, so one write produces one toast.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery99682_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                Gallery99682_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * State pager adapter that creates a viewer fragment per photo and records weak references to
     * live fragments. The activity can reach those fragments through the references without
     * keeping them alive after the adapter releases them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by position. An entry can outlive its fragment, in which case get() returns null,
         * so readers must check both the entry and its referent.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * After the state adapter drops the fragment, its reference is cleared; the map entry
         * itself stays.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);

            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * Reads the photo array on each call, so the page count matches the number of file
         * entries.
         */
        @Override
        public final int getCount() {
            return Gallery99682_Content.this.getResources().getStringArray(R.array.Gallery99682_photo_files).length;
        }

        /**
         * Builds the fragment for one position from three parallel string arrays. titles and
         * captions must have at least as many entries as files, or indexing them throws. The
         * fragment gets the current captionsVisible value and the shared caption settings.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;

            Resources res = Gallery99682_Content.this.getResources();

            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery99682_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery99682_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery99682_photo_captions);

                if ((files != null) && (titles != null) && (captions != null)) {
                    String assetPath = "Gallery99682/gallery_0/" + files[position];
                    fragment = PhotoViewerFragment.newInstance(assetPath, titles[position], captions[position],
                            Gallery99682_Content.this.captionsVisible, Gallery99682_Content.this.captionSettings);
                }
            }

            return fragment;
        }

        /**
         * Whether the fragment is new or reused, any older reference at this position is cleared
         * and replaced by one to the returned fragment, so fragmentRefs points at the latest
         * instance for each position.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;

                WeakReference<Fragment> oldRef = this.fragmentRefs.get(position);

                if (oldRef != null) {
                    oldRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
