/*
 * Shows a swipeable gallery of photos bundled in the app's assets, one page per entry of a
 * photo-file string array, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The inner pager adapter builds each page from parallel file, title and caption arrays
 * and keeps a weak reference per position, so a caption toggle can reach every page still alive.
 * Wallpaper requests first pass a storage-permission check, then either stream the asset straight
 * into WallpaperManager or export it to public Pictures storage, register it in the MediaStore and
 * offer an attach-data chooser. Sharing copies the asset into the app's private files directory
 * and hands out a FileProvider URI. A wallpaper-changed receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast only while a direct set made here is pending.
 */
package com.Dratenex.SaveTheDate;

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

public class Gallery99686_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance shares it; here it is read only by isParentReachable to test the
     * current theme against "material".
     */
    private static AndromoActivity.ThemeChecker sharedHelper = new AndromoActivity.ThemeChecker();
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance; when false the wallpaper menu and context entries are not
     * offered and both wallpaper methods return at once.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Set to 2 before each permission request so the rationale dialog's request matches case 2 in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Lifetime is tied to the activity: registered in onCreate, unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a direct WallpaperManager stream set, lowered when that set fails or when
     * the receiver sees the change broadcast, so the success toast appears only for sets started
     * by this activity.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Field initializers run in order, so this starts as captionsEnabled (true); onCreate and
     * onRestoreInstanceState replace it with saved state, and each new page receives it in
     * getItem.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Created in onCreate and passed to every PhotoViewerFragment the adapter builds.
     */
    private CaptionHelper captionHelper = null;

    /**
     * Export a photo from app assets to an external directory accessible by other apps.
     *
     * @param index The photo index within the app's list of asset photos
     * @param wallpaper Whether to use image or wallpaper naming
     * @return The Uri of the location of the exported file
     */
    private Uri exportPhotoToStorage(int index, boolean wallpaper) {
        // getPhotoAssetPath gives an empty string for an out-of-range index or a blank array
        // entry, which ends the export with null.
        String photoPath = getPhotoAssetPath(index);
        String name;
        String extension;
        File saveDirectory;
        File outputFile = null;
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                name = photoUri.getLastPathSegment();
                // The extension keeps its dot: a path ending in "beach.jpg" has last segment
                // "beach.jpg", giving extension ".jpg".
                extension = name.substring(name.lastIndexOf("."));
                // Wallpaper exports swap the base name for "wallpaper" but keep the source
                // extension, so "beach.jpg" is written as wallpaper.jpg, wallpaper1.jpg and so on;
                // image exports keep the asset's own name.
                if (wallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                } else if (name == null || "".equals(name)) {
                    extension = ".jpg";
                    name = "image";
                }
                // From API 8 the platform supplies the public Pictures directory; older releases
                // build the same Pictures path under the external storage root, and both add a
                // "Save The Date" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Save The Date");
                } else {
                    saveDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Save The Date");
                }
                if (!saveDirectory.exists()) {
                    // If this fails, the FileOutputStream opened inside copyAssetToFile throws and
                    // the catch below handles it.
                    saveDirectory.mkdirs();
                }
                String filePath = saveDirectory.getAbsolutePath();
                if (filePath != null) {
                    filePath = buildUniqueFilePath(filePath, name, extension);
                }
                Uri saveUri = null;
                if (filePath != null) {
                    saveUri = Uri.parse(filePath);
                    if (saveUri != null) {
                        outputFile = new File(saveUri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed; otherwise
                        // it throws IOException, which is logged here; the partial copy is deleted
                        // and the failure shown. The URI is returned either way.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), outputFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return saveUri;
            }
        }
        return null;
    }

    /**
     * Add a file to the system MediaStore (as an image)
     *
     * @param context Application context
     * @param fileToAdd The file to add to the media store
     * @return The URI of the stored file
     */
    private static Uri insertIntoMediaStore(Context context, File fileToAdd) {
        // Looks for an existing image row whose DATA column equals this absolute path; a hit is
        // turned into a content URI by appending the row id, e.g. id 42 gives the images base URI
        // plus "/42".
        String path = fileToAdd.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no existing row, a new one holding only the DATA path is inserted, and only
            // when the file exists; otherwise the result is null.
            if (fileToAdd.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Find a unique file name based on a root directory, filename, and extension
     *
     * @param saveDirectory The directory into which the file will be saved
     * @param name The preferred name of the file
     * @param extension The desired file extension
     * @return The path to a unique file location
     */
    private static String buildUniqueFilePath(String saveDirectory, String name, String extension) {
        int fileNumber = 0;
        String path;
        File saveFile = new File(saveDirectory, name + extension);
        while (saveFile.exists()) {
            fileNumber++;
            saveFile = new File(saveDirectory, name + Integer.toString(fileNumber) + extension);
        }
        path = "file://" + saveDirectory + File.separator
                + name + (fileNumber > 0 ? Integer.toString(fileNumber) : "") + extension;
        return path;
    }

    /**
     * Check permission to write to the external storage directory.
     * If missing, the permission will be requested, otherwise it will automatically process
     * a request to set the app wallpaper.
     */
    private void checkPermissionThenSetWallpaper() {
        int checkResult;
        // Request code 2 routes the result to onRequestPermissionsResult, which sets the wallpaper
        // for the current page when the grant succeeds.
        permissionRequestCode = 2;
        checkResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown when the platform reports an earlier refusal; only its
            // positive button repeats the request, so the negative button simply drops the
            // wallpaper action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery99686_Content.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            // Already granted: set the wallpaper for the page on screen right away.
            setWallpaper(photoPager.getCurrentItem());
        }
    }

    /**
     * Show or hide captions on selected fragment
     *
     * @param index The position of the fragment to modify
     * @param show Whether the caption box should be shown or hidden
     * @param showMessage Whether the caption message should be shown
     */
    private void updateFragmentCaptions(int index, boolean show, boolean showMessage) {
        // The bounds check lets callers pass position + 1 on the last page without effect.
        // instantiateItem returns the existing fragment for the position or creates one, and in
        // both cases records its weak reference in fragmentRefs.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(show, showMessage);
            }
        }
    }

    /**
     * Copy an asset file to a file on the file system
     * Used for setting the wallpaper, exporting images
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAssetFileDescriptor, File destinationFile) throws IOException {
        InputStream iStream = null;
        OutputStream oStream = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream; a failure is logged
            // and rethrown so exportPhotoToStorage can delete the partial file.
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            iStream = new BufferedInputStream(sourceAssetFileDescriptor.createInputStream());
            oStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((bytesRead = iStream.read(buffer)) != -1) {
                oStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally; an exception thrown here is logged and rethrown,
            // replacing any exception from the copy.
            try {
                if (iStream != null) {
                    iStream.close();
                }
                if (oStream != null) {
                    oStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     *  Show a rationale for requesting a permission (and wait for user response)
     *
     * @param message The rationale
     * @param listener A click listener for the OK / Cancel buttons
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons; it tells them apart by the which argument, as the
        // listener in checkPermissionThenSetWallpaper does with BUTTON_POSITIVE.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery99686_Content.this);
        builder.setMessage(message)
                .setPositiveButton(listener)
                .setNegativeButton(listener)
                .create().show();
    }

    /**
     * Prepare an intent to launch a share Activity
     *
     * @param index The index of the currently-selected image
     * @return The share intent
     */
    private Intent createShareIntent(int index) {
        String photoPath;
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri photoUri;
            shareIntent.setType("image/*");
            photoPath = getPhotoAssetPath(index);
            if (photoPath != "") {
                // The asset is copied to a new file in the private files directory, named by the
                // current millisecond count plus the asset's extension, so repeated shares never
                // overwrite one another; the copies are not deleted here.
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String newFileName = System.currentTimeMillis() + extension;
                File shareFile = new File(getFilesDir(), newFileName);
                try (InputStream inStream = getAssets().open(photoPath);
                     FileOutputStream fOutStream = new FileOutputStream(shareFile)) {
                    int size;
                    byte[] buffer = new byte[1024];
                    while ((size = inStream.read(buffer,0,1024)) > 0) {
                        fOutStream.write(buffer,0,size);
                    }
                    // The FileProvider authority is the package name plus ".provider"; the
                    // read-grant flag lets the receiving app open the content URI.
                    photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    return shareIntent;
                } catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     *  Create a chooser Intent for sharing an image
     *
     * @param index The index of the currently-selected image
     * @return The chooser Intent
     */
    private Intent createShareChooser(int index) {
        Intent chooserIntent;
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                // Wraps the send intent in the system chooser titled with share_using; a null
                // share intent gives a null chooser.
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                return chooserIntent;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Get the relative file path of a photo in the app's assets directory
     *
     * @param index The photo's index
     * @return The path to the photo file relative to the app's asset directory
     */
    private String getPhotoAssetPath(int index) {
        String[] photos = getResources().getStringArray(R.array.Gallery99686_photo_files);
        // Negative, too-large or blank entries give ""; otherwise the fixed asset folder is
        // prefixed, e.g. "a.jpg" becomes "Gallery99686/gallery_4/a.jpg", the same prefix the
        // adapter uses in getItem.
        if (index < 0 || index >= photos.length || "".equals(photos[index])) {
            return "";
        } else {
            return "Gallery99686/gallery_4/" + photos[index];
        }
    }

    /**
     * Attempt to set the desktop wallpaper to a file in the app's asset directory.
     * Below SDK 9 the wallpaper is set directly unless a chooser is preferred;
     * otherwise an Intent is used.
     *
     * @param index The photo's index
     */
    private void setWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        // The direct stream path runs only below API 9 and when WallpaperHelper does not ask for a
        // chooser; every other case goes through the export and chooser route in setAsWallpaper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
            String photoPath = getPhotoAssetPath(index);
            if (photoPath == "") {
                return;
            }
            try {
                // Marked pending before the set so the wallpaper-changed broadcast produces the
                // success toast; a failed open or set lowers the flag again.
                wallpaperSetPending = true;
                try (InputStream iStream = getResources().getAssets().open(photoPath)) {
                    WallpaperManager.getInstance(this).setStream(iStream);
                }
                getActivityTitleForAnalytics();
            } catch (IOException ex) {
                wallpaperSetPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        } else {
            setAsWallpaper(index);
        }
    }

    /**
     * Attempt to set the desktop wallpaper to a file in the app's asset directory using an Intent.
     * Falls back to setting the wallpaper directly if no activity can handle the Intent.
     *
     * @param index The photo's index
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        String photoPath = getPhotoAssetPath(index);
        Intent chooserIntent;
        if (photoPath == "") {
            return;
        }
        // wallpaperEnabled is true at this point, since the method returned early otherwise, so
        // the export always uses the "wallpaper" naming.
        Uri shareUri = exportPhotoToStorage(index, wallpaperEnabled);
        // The exported file's path is turned into a MediaStore content URI, reusing an existing
        // row for that path or inserting a new one.
        Uri mediaStoreUri = insertIntoMediaStore(this, new File(shareUri.getPath()));
        if (mediaStoreUri != null) {
            // ACTION_ATTACH_DATA with an image type lets the user pick a wallpaper or other "set
            // as" handler; the chooser runs in a new task.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaStoreUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.showFallback(this);
                } else {
                    try {
                        if (photoPath == "") {
                            return;
                        }
                        try {
                            wallpaperSetPending = true;
                            try (InputStream iStream = getResources().getAssets().open(photoPath)) {
                                WallpaperManager.getInstance(this).setStream(iStream);
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException nestedEx) {
                            wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    } catch (NullPointerException nullEx) {}
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Keep caption visibility in sync on the pages being scrolled into view
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // Both the page leaving and the page entering get the current caption state without the
        // message; position + 1 past the last page is ignored by the bounds check.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        photoPager.pageState = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery99686_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Replace unpinned detail style overrides with their pinned variants
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Only the two unpinned styles are swapped for pinned ones; any other style id from the
        // parent passes through unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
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

    @Override
    protected boolean isParentReachable() {
        return sharedHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = photoPager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match those added in onCreateContextMenu: 1 starts the wallpaper flow, 3 opens
        // the share chooser, 2 is consumed with no action, and any other group goes to the parent.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkPermissionThenSetWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent chooserIntent = createShareChooser(index);
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery99686_activity_title);
        // Saved state wins, with true when the key is missing; a fresh start uses captionsEnabled.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true): captionsEnabled;
        captionHelper = CaptionHelper.create(this);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp page gap is converted to pixels by display density, e.g. density 2.0 gives 32
        // px.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        // A missing extra or -1 leaves the pager's current page unchanged; any other value jumps
        // to it without animation.
        if (useIntentIndex) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            int photoIndex = -1;
            if (bundle != null) {
                photoIndex = bundle.getInt("index_position", -1);
            }
            if (photoIndex != -1) {
                photoPager.setCurrentItem(photoIndex, false);
            }
        }
        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are the ones onContextItemSelected dispatches on.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Removes the caption and wallpaper items from the inflated menu when those features are
        // off.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added at runtime with id R.id.share, so onOptionsItemSelected
            // handles it, and is always shown as an action icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedIndex;
        PhotoViewerFragment fragment;
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggles the state, applies it with the message to the current page, then to
                // every other page still alive without the message; pages created later receive
                // the new value through getItem.
                captionsVisible = !captionsVisible;
                selectedIndex = photoPager.getCurrentItem();
                updateFragmentCaptions(selectedIndex, captionsVisible, true);
                for (int fragmentIndex = 0; fragmentIndex < pagerAdapter.getCount(); fragmentIndex++) {
                    Fragment referencedFragment = null;
                    // destroyItem clears these references, so get() returns null for destroyed
                    // pages and they are skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(fragmentIndex);
                    if (fragmentRef != null) {
                        referencedFragment = fragmentRef.get();
                    }
                    fragment = (PhotoViewerFragment) referencedFragment;
                    if (fragmentIndex != selectedIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.share:
                selectedIndex = photoPager.getCurrentItem();
                Intent shareChooser = createShareChooser(selectedIndex);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only one permission is requested under code 2, so the first result decides.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(photoPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored under "CaptionState", the key read back by onCreate and
            // onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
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
     * Receives every wallpaper change on the device, but toasts only while a direct set from this
     * activity is pending, then lowers the flag.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Fragments may be destroyed and recreated as pages scroll; the adapter tracks the live ones
     * by position so caption toggles can reach them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keep this map from holding destroyed fragments in memory; entries are
         * replaced in instantiateItem and cleared in destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is read from the photo-file array on each call and must match the indexes
            // getItem uses.
            return getResources().getStringArray(R.array.Gallery99686_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res == null) {
                return null;
            }
            String[] photos = res.getStringArray(R.array.Gallery99686_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery99686_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery99686_photo_captions);
            if (photos == null || titles == null || captions == null) {
                return null;
            }
            // The three arrays are indexed in parallel by position, so titles and captions need at
            // least as many entries as photos; the current caption state and helper are passed to
            // each new page.
            return PhotoViewerFragment.newInstance("Gallery99686/gallery_4/" + photos[position], titles[position],
                    captions[position], captionsVisible, captionHelper);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment pvFragment = (PhotoViewerFragment) fragment;
                // Clears any older reference for this position before storing the fragment just
                // returned, keeping one live entry per page.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(pvFragment));
            }
            return fragment;
        }
    }
}
