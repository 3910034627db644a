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

public class Gallery99687_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    private static AndromoActivity.ThemeChecker appHelper = new AndromoActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    private boolean restorePosition = true;
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private boolean captionsAvailable = true;
    private boolean captionsVisible = captionsAvailable;
    private boolean wallpaperSetPending = false;
    private CaptionHelper viewerSettings = null;
    private int permissionRequestCode;

    private Uri copyAssetToPictures(int position, boolean notificationsEnabled) {
        String assetUri = getPhotoAssetPath(position);
        File fileToSave = null;
        Uri fileUri = null;
        if (assetUri != "") {
            Uri uri = Uri.parse(assetUri);
            if (uri != null) {
                // Create a copy of the image file on the SDCard's Pictures folder
                String fileName = uri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                String baseName;
                String extension;
                if (notificationsEnabled) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        baseName = "image";
                        extension = ".jpg";
                    } else {
                        baseName = fileName;
                        extension = fileExt;
                    }
                }
                File targetDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Save The Date");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Save The Date");
                }
                // Create a new folder on the SDCard if necessary
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                String targetPath = targetDir.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = Gallery99687_Content.buildUniqueFileUri(targetPath, baseName, extension);
                }
                if (targetPath != null) {
                    fileUri = Uri.parse(targetPath);
                    if (fileUri != null) {
                        fileToSave = new File(fileUri.getPath());
                    }
                }
                if (fileToSave != null) {
                    try {
                        // openFd throws an IOException when the asset cannot be opened as a file
                        // descriptor. In that case, as on any copy failure, no scan is requested,
                        // a partial copy is deleted and the failure is shown.
                        copyStream(getResources().getAssets().openFd(assetUri), fileToSave);
                        // Scan the saved file to ensure it's recognized by the media scanner
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        fileToSave.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Resolves a file path to a MediaStore content URI. It first looks for an existing row whose
     * DATA column equals the absolute path, then inserts a new row if the file exists on disk. It
     * returns null when neither applies, or when the insert returns null.
     */
    private static Uri findMediaUri(Context context, File targetFile) {
        Uri mediaUri = null;
        String path = targetFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The row id is appended to the images collection URI, giving the content URI for that
            // single image.
            mediaUri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (targetFile.exists()) {
            // If it doesn't exist in the Mediastore and the file itself does, create a new
            // entry in the MediaStore so it can be used as a shared file
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            mediaUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    private static String buildUniqueFileUri(String path, String fileName, String fileExtension) {
        File checkFile;
        checkFile = new File(path, fileName + fileExtension);
        int idx = 0;
        while (checkFile.exists()) {
            idx++;
            checkFile = new File(path, fileName + idx + fileExtension);
        }
        return "file://" + path + File.separator + fileName + (idx > 0 ? idx + "" : "")
                + fileExtension;
    }

    private void ensureStoragePermission() {
        // This code must equal the case 2 label in onRequestPermissionsResult, or the grant result
        // is handed to the superclass and the wallpaper is never set.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted. Check if we should explain why we need it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRequest = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onPositive =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The same listener is given to both dialog buttons, so the
                                // permission is requested only when the positive button is
                                // pressed.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery99687_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        };
                showPermissionRationale(permissionRequest, onPositive);
            } else {
                // Request the permission, no explanation necessary
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // Permission is already granted
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the existing fragment for the index or creates one. An out-of-range
     * index is ignored, so passing i + 1 on the last page does nothing.
     */
    private void updateFragmentState(int index, boolean visible, boolean animate) {
        // Validate the requested index
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager,
                    index);
            if (frag != null) {
                frag.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks. The IOException is logged and then rethrown, so copyAssetToPictures
     * skips the media scan broadcast when the copy fails.
     */
    private static void copyStream(AssetFileDescriptor assetDescriptor, File fileToSave)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(fileToSave));
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String rationale,
                                         DialogInterface.OnClickListener onPositiveClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(onPositiveClickListener)
                .setNegativeButton(onPositiveClickListener)
                .create().show();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // Update the caption state of the current and next fragment
        updateFragmentState(position, captionsVisible, false);
        // The page after position is updated too, so it already matches the caption setting when
        // it scrolls into view.
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Not used
    }

    @Override
    public final void onPageSelected(int index) {
        viewPager.pageState = null;
        // Update the caption state of the current fragment
        updateFragmentState(index, captionsVisible, false);
    }

    /**
     * Copies the asset into the app's private files directory and shares it through
     * FileProviderWrapper with the "<package name>.provider" authority. The temporary name is the
     * current time in milliseconds plus the asset's extension, for example "12345.jpg". Returns
     * null when sharing is disabled, the path is empty, or any step throws; callers must handle
     * null.
     */
    private Intent buildShareIntent(int index) {
        Intent sharePhotoIntent = null;
        if (shareEnabled) {
            sharePhotoIntent = new Intent(Intent.ACTION_SEND);
            sharePhotoIntent.setType("image/*");
            boolean loadSuccessful = false;
            String assetUri = getPhotoAssetPath(index);
            if (assetUri != "") {
                // Get the asset file's extension
                String fileExt = assetUri.substring(assetUri.lastIndexOf("."));
                // Create a unique temporary file name
                String fileName = System.currentTimeMillis() + fileExt;
                // Write the asset out to a temporary file so it can be used by the ACTION_SEND
                // intent to send out to other apps.
                File photoFile = new File(getFilesDir(), fileName);
                try (InputStream stream = getAssets().open(assetUri);
                     FileOutputStream outputStream = new FileOutputStream(photoFile)) {
                    final int BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;
                    // A read of 0 or -1 ends the loop; each chunk is at most BUFFER_SIZE bytes.
                    while ((bytesRead = stream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    // Create the URI
                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", photoFile);
                    // The read grant lets the receiving app open the content URI without any
                    // storage permission of its own.
                    sharePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharePhotoIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    loadSuccessful = true;
                } catch (Exception ioe) {
                    // Failed to copy the asset - no share intent
                }
            }
            sharePhotoIntent = (loadSuccessful ? sharePhotoIntent : null);
        }
        return sharePhotoIntent;
    }

    private Intent buildShareChooser(int index) {
        Intent shareResult = null;
        if (shareEnabled) {
            Intent sharePhotoIntent = buildShareIntent(index);
            if (sharePhotoIntent != null) {
                String dialogTitle = getString(R.string.share_using);
                shareResult = Intent.createChooser(sharePhotoIntent, dialogTitle);
            }
        }
        return shareResult;
    }

    /**
     * Builds the asset path for a photo. For example, index 0 with file entry "a.jpg" gives
     * "Gallery99687/gallery_5/a.jpg". An out-of-range index gives "". The same folder layout is
     * built in PhotoPagerAdapter.getItem, so both places must change together.
     */
    private String getPhotoAssetPath(int index) {
        String assetUri = "";
        String[] fileUris = getResources().getStringArray(R.array.Gallery99687_photo_files);
        // Validate the current viewer or photo index
        if (index >= 0 && index < fileUris.length) {
            String assetFileName = fileUris[index];
            if (!"".equals(assetFileName)) {
                assetUri = "Gallery99687" + File.separator + "gallery_" + 5 + File.separator +
                        assetFileName;
            }
        }
        return assetUri;
    }

    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // The direct WallpaperManager path is used only below API 9 when WallpaperHelper is
            // not supported. Every other case goes through the ACTION_ATTACH_DATA chooser in
            // attachAsWallpaper.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.useChooser()) {
                final String assetUri = getPhotoAssetPath(index);
                if (assetUri != "") {
                    // Load and set the photo as wallpaper
                    try {
                        // Set the flag for the wallpaper changed event so that the receiver
                        // displays the "Wallpaper set successfully" message
                        wallpaperSetPending = true;
                        try (InputStream stream = getResources().getAssets().open(assetUri)) {
                            final WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        // Clear the flag since the wallpaper was not set
                        wallpaperSetPending = false;
                        // Notify the user that the wallpaper could not be set
                        CharSequence errText = getText(R.string.failed_to_set_wallpaper);
                        Toast toast = Toast.makeText(this, errText, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                attachAsWallpaper(index);
            }
        }
    }

    private void attachAsWallpaper(int index) {
        if (wallpaperEnabled) {
            final String assetUri = getPhotoAssetPath(index);
            if (assetUri != "") {
                Uri fileUri = copyAssetToPictures(index, wallpaperEnabled);
                File fileToSave = new File(fileUri.getPath());
                Uri mediaUri = findMediaUri(this, fileToSave);
                if (mediaUri != null) {
                    // Open the system dialog so the user can choose which application to use to
                    // set the wallpaper
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Prepare the "Set As Wallpaper" system action dialog
                    String dialogTitle = getString(R.string.set_as_chooser_title);
                    Intent setAsChooser = Intent.createChooser(setAsIntent, dialogTitle);
                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so the chosen app runs
                    // in its own task.
                    setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        // Launch the system action dialog to complete the "Set As Wallpaper" action
                        startActivity(setAsChooser);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (assetUri != "") {
                                    try {
                                        // Set the flag for the wallpaper changed event so that
                                        // the receiver displays the "Wallpaper set successfully"
                                        // message
                                        wallpaperSetPending = true;
                                        try (InputStream stream = getResources().getAssets().open(assetUri)) {
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(stream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        // Clear the flag since the wallpaper was not set
                                        wallpaperSetPending = false;
                                        // Notify the user that the wallpaper could not be set
                                        CharSequence errText = getText(R.string.failed_to_set_wallpaper);
                                        Toast toast = Toast.makeText(this, errText, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Failed to load asset - do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return The parent information (class names) as a flattened string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @return The title of this detail activity.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery99687_activity_title);
    }

    /**
     * @return The type of this activity.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the toolbar title
        setToolbarTitle(R.string.Gallery99687_activity_title);
        // Set the flag to show or hide the captions based on the last saved
        // state of the details activity's caption visibility
        captionsVisible = (savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable);
        viewerSettings = CaptionHelper.create(this);
        // Register an intent-filter for the ACTION_WALLPAPER_CHANGED event so that the
        // app can display a "Wallpaper set successfully" message box only when the intended
        // event occurs.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired for the
        // activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);
        // Initialize the pager and the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp gap between pages is converted to pixels. For example, at a density of 2.0 it
        // becomes 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Open the starting gallery position given if necessary
        if (restorePosition) {
            int openingIndex = -1;
            // Read the starting position from the launching intent
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // "index_position" is optional. -1 means none was given, and the pager then stays
                // on its first page. The jump is made without smooth scrolling.
                openingIndex = extras.getInt("index_position", -1);
            }
            if (openingIndex != -1) {
                viewPager.setCurrentItem(openingIndex, false);
            }
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Remove the menu items of features that are disabled
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Generate the "Share" menu item
            shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                    R.string.options_menu_share);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle the captions being visible by default for current and following slides
                captionsVisible = !captionsVisible;
                // Toggle the caption visibility for the current item
                int pageIndex = viewPager.getCurrentItem();
                // Only the current page animates. Other cached fragments, reached through weak
                // references that may already be cleared, change without animation.
                updateFragmentState(pageIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Update the caption visibility of all cached fragments except the current
                    // one that has already been updated
                    Fragment fragment = null;
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        fragment = fragRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != pageIndex && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent shareChooser = buildShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Call the base class onCreateContextMenu
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Add the context menu items as a group
        if (wallpaperEnabled) {
            // Context items are told apart by group id: 1 is wallpaper and 3 is share. Every item
            // id is 0, so onContextItemSelected switches on getGroupId.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ensure a photo is currently selected before processing any menu item requests
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Call through to the menu item selection
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;

                // Group 2 is accepted and consumed without any action.
                case 2:
                    return true;

                case 3: // "Share"
                    if (shareEnabled) {
                        Intent shareIntent = buildShareChooser(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;

                default:
                    // Call through to the base implementation of the menu item's action
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Call through to the superclass implementation
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Get the style from the base class implementation
        int drawableResId = super.getDetailOverridesResId();
        // Maps the unpinned detail styles to their pinned counterparts; any other style is
        // returned unchanged.
        if (drawableResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            drawableResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (drawableResId == R.style.DetailOverrides_UnpinnedNoImage) {
            drawableResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return drawableResId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return appHelper.matchesTheme(this, "material");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Save the current state of captions configuration settings
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore the caption visibility
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions,
                                           int[] grantResults) {
        switch (permissionRequestCode) {
            case 2: {
                // grantResults can be empty when the request is cancelled, so the length is
                // checked before the first result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(permissionRequestCode, permissions,
                        grantResults);
            }
            break;
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    // Class implementation of the pager adapter
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let cached fragments be collected. destroyItem clears a reference but
         * keeps its map entry, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            Resources appResources = getResources();
            if (appResources != null) {
                // Verify the configuration arrays used to generate the gallery and
                // individual photo slides, if any, are valid
                final String[] fileUris = appResources.
                        getStringArray(R.array.Gallery99687_photo_files);
                final String[] slideTitles = appResources.
                        getStringArray(R.array.Gallery99687_photo_titles);
                final String[] slideCaptions = appResources.
                        getStringArray(R.array.Gallery99687_photo_captions);
                // Titles and captions are indexed by the same position as file names. getCount
                // uses only the file array, so the other two arrays need at least as many entries.
                // Returns null when any array is null.
                if (fileUris != null && slideTitles != null && slideCaptions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery99687" + File.separator + "gallery_" + 5 +
                                    File.separator + fileUris[i],
                            slideTitles[i], slideCaptions[i], captionsVisible,
                            viewerSettings);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery99687_photo_files).length;
        }

        /* Keeps a reference to each instantiated fragment in a map. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) item;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                // Any older reference for this position is cleared before the new fragment's
                // reference replaces it.
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragRef = new WeakReference<Fragment>(frag);
                fragmentRefs.put(position, fragRef);
            }
            return item;
        }

        /* Clears the cached reference to the fragment at the specified position. */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }
    }

    // Custom broadcast receiver used to display a "Wallpaper set successfully" message box
    // to the user when the ACTION_WALLPAPER_CHANGED event occurs.
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only while a set started here is pending, so wallpaper changes made elsewhere
            // show no message. Clearing the flag limits it to one toast per request.
            if (wallpaperSetPending) {
                // Notify the user that the wallpaper has been successfully set
                CharSequence successText = getText(R.string.wallpaper_set_successfully);
                Toast toast = Toast.makeText(context, successText, Toast.LENGTH_LONG);
                toast.show();
                // Clear the state flag
                wallpaperSetPending = false;
            }
        }
    }
}
