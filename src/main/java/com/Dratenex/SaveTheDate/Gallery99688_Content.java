/*
 * Shows a swipeable full-screen gallery of photos bundled as assets under Gallery99688/gallery_6,
 * each with a title and caption, and lets the user share the current photo or set it as wallpaper.
 * The pager adapter builds one PhotoViewerFragment per entry of the photo file array and keeps
 * weak references to live pages, so the activity can push its shared caption-visibility flag to
 * each of them. Sharing copies the asset into internal storage and hands a FileProvider URI to a
 * chooser. Setting a wallpaper first obtains external-storage write permission. It then either
 * copies the photo to the public Pictures folder and offers it through a MediaStore-backed
 * chooser, or streams the asset to WallpaperManager, while a wallpaper-changed receiver reports
 * success for a pending direct set.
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
import android.support.v4.content.ContextCompat;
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

/**
 * Detail screen for the gallery; it is its own page-change listener, so scrolls and selections
 * keep caption state in step across pages.
 */
public class Gallery99688_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; used only to test whether the current theme matches "material".
     */
    private static AndromoActivity.ThemeChecker themeHelper = new AndromoActivity.ThemeChecker();
    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    private final WallpaperSetReceiver wallpaperReceiver = new WallpaperSetReceiver();
    PhotoViewPager galleryViewPager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * Always true here, so onCreate always honours an index_position extra.
     */
    private boolean restorePosition = true;
    /**
     * False on devices that DeviceCheck reports as unable to take wallpapers; then the wallpaper
     * menu entries are not offered and setWallpaper and setAsImage do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Read by the rationale dialog's listener when it issues the permission request; set to 2 just
     * before, matching the code checked in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast shows only for wallpapers this screen set itself.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Caption state shared by every page; saved under CaptionState and passed to each new
     * fragment.
     */
    private boolean captionsVisible;
    /**
     * Built in onCreate and handed to each fragment; null before then.
     */
    private CaptionHelper contentHelper;

    public Gallery99688_Content() {
        // Starts equal to captionsEnabled (true); onCreate overwrites it from saved state.
        this.captionsVisible = this.captionsEnabled;
        this.contentHelper = null;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // Up navigation is offered only when themeHelper reports the activity's theme as material.
        return themeHelper.matchesTheme(this, "material");
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery99688_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts so the toolbar stays
     * pinned here; any other style id from the superclass passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery99688_activity_title);
        // Restores the caption flag after recreation, defaulting to shown if the key is absent; a
        // fresh launch uses captionsEnabled.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.contentHelper = CaptionHelper.create(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set, so the broadcast that follows a direct
        // wallpaper set can reach it; onDestroy unregisters it.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.galleryViewPager = (PhotoViewPager) this.findViewById(R.id.pager);
        // The margin is 16 dp. On a screen with density 2.0 that is 32 px; the int cast truncates
        // any fraction.
        this.galleryViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.galleryViewPager.setAdapter(this.pagerAdapter);
        // The activity itself receives scroll and selection callbacks, which refresh the caption
        // state of the visible pages.
        this.galleryViewPager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            Bundle intentExtras = this.getIntent().getExtras();
            int currentItem = -1;
            if (intentExtras != null) {
                // -1 marks a missing position, for example when launched without the extra; then
                // the pager stays on page 0. Otherwise it jumps there without animation.
                currentItem = intentExtras.getInt("index_position", -1);
            }

            if (currentItem != -1) {
                this.galleryViewPager.setCurrentItem(currentItem, false);
            }
        }

        // Loads the content banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Both entries use item id 0, so onContextItemSelected tells them apart by group id: 1
            // for wallpaper, 3 for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem share;
        if (menu != null) {
            // The menu resource holds captions and wallpaper items; each is removed when its
            // feature is off, so onOptionsItemSelected only sees enabled ones.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            // Share is added in code with id R.id.share, so onOptionsItemSelected routes it like
            // the inflated items.
            share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar.
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        int position = this.galleryViewPager.getCurrentItem();
        if (position != -1) {
            // Group 2 is consumed with no action; groups not listed fall through to the
            // superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        // Wallpaper goes through the permission check first, since the chooser
                        // path writes a copy to external storage.
                        this.setWallpaperWithPermission();
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = this.createShareChooser(position);
                        // createShareChooser returns null when sharing is off, the asset path is
                        // empty or the copy fails; then nothing starts.
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent sendIntent;
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggling flips the shared flag; the current page is told it was toggled (true)
                // while every other live page only takes the new state (false).
                this.captionsVisible = !this.captionsVisible;
                int index = this.galleryViewPager.getCurrentItem();
                this.refreshFragment(index, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Only pages whose weak reference still holds a fragment are updated; pages
                    // created later pick up captionsVisible in getItem.
                    WeakReference<Fragment> reference = this.pagerAdapter.photoFragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment fm = (PhotoViewerFragment) fragment;
                    if (fm != null && i != index) {
                        fm.setCaptionsVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                this.setWallpaperWithPermission();
                return true;
            case R.id.share:
                sendIntent = this.createShareChooser(this.galleryViewPager.getCurrentItem());
                if (sendIntent != null) {
                    this.startActivity(sendIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 is the code used in setWallpaperWithPermission. grantResults is empty when the request
        // is interrupted. A denial does nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses whichever page is current when the answer arrives, which may differ from
                // the page shown when the request began.
                this.setWallpaper(this.galleryViewPager.getCurrentItem());
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Sets the flag again from the same CaptionState key, defaulting to shown, before the
            // superclass restores view state.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved after the superclass so a recreated activity gets the caption toggle back in
            // onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int currentPage, float offset) {
        // During a drag both the left page and the one to its right are brought to the current
        // caption state; for example dragging from page 3 refreshes 3 and 4. Out-of-range indexes
        // are skipped by refreshFragment.
        this.refreshFragment(currentPage, this.captionsVisible, false);
        this.refreshFragment(currentPage + 1, this.captionsVisible, false);
    }

    public void onPageSelected(int position) {
        this.galleryViewPager.pageState = null;
        this.refreshFragment(position, this.captionsVisible, false);
    }

    private void setWallpaperWithPermission() {
        this.permissionRequestCode = 2;
        // When the permission is already held, the wallpaper is set at once without a request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user denied before, a dialog explains why first; its positive button issues
            // the request with permissionRequestCode and its negative button drops it. Otherwise
            // the request goes out directly with code 2.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery99688_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                this.showRationaleDialog(this.getString(R.string.file_save_permission_request), dialogClickListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

        } else {
            this.setWallpaper(this.galleryViewPager.getCurrentItem());
        }
    }

    private void refreshFragment(int index, boolean captionVisible, boolean captionToggled) {
        // Guards both ends, so callers may pass currentPage + 1 on the last page. instantiateItem
        // returns the existing fragment for the position or creates one through getItem, and
        // records it in photoFragments.
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.galleryViewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionVisible, captionToggled);
            }

        }
    }

    /**
     * Streams an asset's bytes into target through an 8 KB buffer until read returns -1. Both
     * streams are closed in finally; errors from the copy or from closing are logged and rethrown
     * to the caller, which then deletes the target.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File target) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(target));

            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException copyException) {
            copyException.printStackTrace();
            throw copyException;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }

        }

    }

    /**
     * The same listener serves both buttons and tells them apart by the which argument.
     */
    private void showRationaleDialog(String permissionRationale, DialogInterface.OnClickListener onClickListener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(permissionRationale).setPositiveButton(onClickListener).setNegativeButton(onClickListener).create().show();
    }

    /**
     * Copies the asset to the app's internal files directory under a name made of the current time
     * in milliseconds plus the asset's extension, so beach.png becomes something like 1234567.png,
     * then shares it as a FileProvider URI. Any failure returns null, which callers treat as
     * nothing to share.
     */
    private Intent createShareIntent(int index) {
        if (!this.shareEnabled) {
            return null;
        } else {
            Intent result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String imagePath = this.getPhotoAssetPath(index);
            if (imagePath != "") {
                String imageExt = imagePath.substring(imagePath.lastIndexOf("."));
                String imageName = System.currentTimeMillis() + imageExt;
                File tempFile = new File(this.getFilesDir(), imageName);

                try (InputStream in = this.getAssets().open(imagePath);
                     FileOutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buf = new byte[1024];

                    int len;
                    while ((len = in.read(buf, 0, 1024)) > 0) {
                        out.write(buf, 0, len);
                    }

                    // The authority is the package name plus .provider, which has to match a
                    // FileProvider declared for the app.
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", tempFile);
                    // The receiving app can open the provider URI.
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    return null;
                }

                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * Wraps the send intent in a chooser titled with share_using; a null intent passes through as
     * null.
     */
    private Intent createShareChooser(int index) {
        if (!this.shareEnabled) {
            return null;
        } else {
            Intent result = this.createShareIntent(index);
            return result != null ? Intent.createChooser(result, this.getString(R.string.share_using)) : null;
        }
    }

    /**
     * Maps a page index to its asset path; index 0 with entry beach.jpg gives
     * Gallery99688/gallery_6/beach.jpg. Out-of-range indexes and blank entries give an empty
     * string, which callers check before using the path.
     */
    private String getPhotoAssetPath(int index) {
        String[] photos = this.getResources().getStringArray(R.array.Gallery99688_photo_files);
        if (index >= 0 && index < photos.length && !"".equals(photos[index])) {
            return "Gallery99688/gallery_6/" + photos[index];
        } else {
            return "";
        }
    }

    private void setWallpaper(int index) {
        if (this.wallpaperEnabled) {
            // On API 9 (Gingerbread) and newer, or when WallpaperHelper asks for a chooser, the
            // photo is handed to the set-as chooser instead; only older devices without that
            // request reach the direct stream below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                this.setAsImage(index);
                return;
            }

            String photoPath = this.getPhotoAssetPath(index);
            if (photoPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast it triggers finds
                    // the flag and shows the success toast.
                    this.wallpaperSetPending = true;
                    try (InputStream photoStream = this.getResources().getAssets().open(photoPath)) {
                        WallpaperManager.getInstance(this).setStream(photoStream);
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    private Uri saveImageFile(int index, boolean wallpaper) {
        String fromFilePath = this.getPhotoAssetPath(index);
        File toFile = null;
        if (fromFilePath != "") {
            Uri fromUri = Uri.parse(fromFilePath);
            if (fromUri != null) {
                String fromFileName = fromUri.getLastPathSegment();
                String fileExtension = fromFileName.substring(fromFileName.lastIndexOf("."));
                String baseName;
                if (wallpaper) {
                    if (fromFileName != null && !"".equals(fromFileName)) {
                        fileExtension = fromFileName.substring(fromFileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        fileExtension = ".jpg";
                        baseName = "wallpaper";
                    }
                } else if (fromFileName != null && !"".equals(fromFileName)) {
                    baseName = fromFileName;
                } else {
                    fileExtension = ".jpg";
                    baseName = "image";
                }

                File newFilePath;
                // Froyo added getExternalStoragePublicDirectory; older versions build the same
                // Pictures/Save The Date path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    newFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Save The Date");
                } else {
                    newFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Save The Date");
                }

                if (!newFilePath.exists()) {
                    // mkdirs also creates any missing parent folders.
                    newFilePath.mkdirs();
                }

                String absolutePath = newFilePath.getAbsolutePath();
                if (absolutePath != null) {
                    // uniqueFileUri probes for a free name, so earlier copies are not overwritten.
                    absolutePath = uniqueFileUri(absolutePath, baseName, fileExtension);
                }

                Uri toUri = null;
                if (absolutePath != null) {
                    toUri = Uri.parse(absolutePath);
                    if (toUri != null) {
                        toFile = new File(toUri.getPath());
                    }
                }

                if (toFile != null) {
                    try {
                        AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(fromFilePath);
                        copyAssetToFile(descriptor, toFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toUri);
                        // The scan broadcast asks the media scanner to index the new file so
                        // gallery apps can see it.
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        // The failed copy is deleted, so no media row is made for it, and the failure is shown.
                        e.printStackTrace();
                        toFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return toUri;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Saves a copy of the photo, finds or creates its MediaStore entry and offers it through an
     * ACTION_ATTACH_DATA chooser titled set_as_chooser_title.
     */
    private void setAsImage(int index) {
        if (this.wallpaperEnabled) {
            String photoPath = this.getPhotoAssetPath(index);
            if (photoPath != "") {
                // wallpaperEnabled is true at this point, so the copy is always named as a
                // wallpaper.
                File tempFile = new File(this.saveImageFile(index, this.wallpaperEnabled).getPath());
                // A MediaStore content URI lets receiving apps open the image; without one no
                // chooser is shown.
                Uri uri = findOrInsertMediaUri(this, tempFile);
                if (uri != null) {
                    Intent theIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    theIntent.setDataAndType(uri, "image/*");
                    theIntent.putExtra("mimeType", "image/*");
                    // Grants read and write access on the URI to the chosen app; NEW_TASK on the
                    // chooser starts it in a new task.
                    theIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String setAsChooserTitle = this.getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(theIntent, setAsChooserTitle);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();

                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the chooser, WallpaperHelper's fallback is used
                        // when available; otherwise the wallpaper is streamed directly as in
                        // setWallpaper, with the same pending flag and failure toast.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        try (InputStream photoStream = this.getResources().getAssets().open(photoPath)) {
                                            WallpaperManager.getInstance(this).setStream(photoStream);
                                        }
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Looks up the image by its absolute path in the DATA column; a match returns
     * EXTERNAL_CONTENT_URI with the id appended, so id 42 ends the URI in /42. With no match a new
     * row holding just that path is inserted, and a missing file gives null. The cursor is closed
     * on both branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (c != null && c.moveToFirst()) {
            int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        }
        if (c != null) {
            c.close();
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    // Appends 1, 2, ... to the base name until no file with that name exists.
    private static String uniqueFileUri(String path, String baseFileName, String extension) {
        String fileName = baseFileName + extension;
        int fileNameIndex = 0;

        File file = new File(path, fileName);
        while (file.exists()) {
            ++fileNameIndex;
            fileName = baseFileName + fileNameIndex + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Fragment-state adapter with one page per entry of the photo file array; photoFragments maps
     * each position to a weak reference to its live fragment so the activity can reach pages
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> photoFragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.photoFragments = new HashMap<>();
        }

        public final int getCount() {
            // The count is re-read from resources on every call, so it always equals the length of
            // the file array.
            String[] photoFiles = Gallery99688_Content.this.getResources().getStringArray(R.array.Gallery99688_photo_files);
            return photoFiles.length;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment or a new one from getItem; any older
            // reference for the position is cleared and replaced so the map points at the current
            // instance.
            Object ret = super.instantiateItem(container, position);
            if (ret != null) {
                PhotoViewerFragment photo = (PhotoViewerFragment) ret;
                WeakReference<Fragment> prevRef = this.photoFragments.get(position);
                if (prevRef != null) {
                    prevRef.clear();
                }

                this.photoFragments.put(position, new WeakReference<Fragment>(photo));
            }

            return ret;
        }

        /**
         * Builds a page from the three parallel arrays at the same index, so the titles and
         * captions arrays must be at least as long as the file array. The new fragment starts with
         * the activity's current caption flag and shared content helper.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = Gallery99688_Content.this.getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery99688_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery99688_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery99688_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String imagePath = "Gallery99688/gallery_6/" + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(imagePath, photoTitles[position], photoCaptions[position], Gallery99688_Content.this.captionsVisible, Gallery99688_Content.this.contentHelper);
                }
            }

            return fragment;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays but its reference is cleared, so later lookups get null and the
            // caption loop skips the page.
            WeakReference<Fragment> ref = this.photoFragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

    }

    /**
     * Listens for WALLPAPER_CHANGED from any source; the pending flag limits the toast to a set
     * started here, and clearing it allows one toast per set.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (Gallery99688_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery99688_Content.this.wallpaperSetPending = false;
            }

        }
    }
}
