/*
 * Shows a swipeable pager of gallery photos stored as app assets, one PhotoViewerFragment per
 * photo, built from parallel string arrays of file names, titles and captions. From the options or
 * context menu the user can toggle captions, set the current photo as wallpaper, or share it.
 * Setting wallpaper first checks the storage permission. It then copies the asset into the public
 * Pictures folder, looks up or creates its MediaStore entry, and offers an ATTACH_DATA chooser;
 * when no activity handles that chooser, it falls back to a helper or to WallpaperManager. Sharing
 * copies the asset into internal storage and exposes it through a file provider. The captionsShown
 * flag is shared by the adapter, the page callbacks and the menu, and it survives recreation
 * through the "CaptionState" key.
 */
package com.Dratenex.SaveTheDate;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery99683_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int lastPosition = -1;
    private boolean restoreIndexFromIntent = true;
    /**
     * False when DeviceCheck reports wallpaper as unsupported; this hides both wallpaper menu
     * entries and turns every wallpaper method into a no-op.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before WallpaperManager.setStream, so the following
     * ACTION_WALLPAPER_CHANGED broadcast shows the success toast; it is reset on failure or after
     * the toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in textual order, so this copies captionsEnabled's value, which is
     * true, because captionsEnabled is declared above it.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Created in onCreate before the adapter, so every fragment that getItem builds receives the
     * same helper.
     */
    private CaptionHelper captionManager = null;
    /**
     * Always set to 2, which onRequestPermissionsResult matches as a literal to recognise the
     * storage request.
     */
    private int permissionRequestCode;

    /**
     * Static, so one checker is shared by all instances of this activity.
     */
    private static AndromoActivity.ThemeChecker parentHelper = new AndromoActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the activity's theme matches "material".
        return parentHelper.matchesTheme(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, with or without a
        // background image; any other style id from the superclass is returned unchanged.
        int overridesResource = super.getDetailOverridesResId();
        if (overridesResource == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResource = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else
        if (overridesResource == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResource = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResource;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery99683_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery99683_activity_title);

        // On recreation, restores the caption toggle, defaulting to shown when the key is absent;
        // a fresh start uses captionsEnabled.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }
        captionManager = CaptionHelper.create(this);
        // Register for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Every wallpaper change is delivered while the activity lives; WallpaperSetReceiver
        // decides whether it deserves a toast.
        registerReceiver(wallpaperReceiver, filter);

        // Set the adapter
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Set the page margin in dips
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                this.getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // The launching intent may carry "index_position"; -1, the default when it is missing,
        // leaves the pager on its first page, and false jumps there without a scroll animation.
        if (restoreIndexFromIntent) {
            int restoreIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                restoreIndex = extras.getInt("index_position", -1);
            }
            if (restoreIndex != -1) {
                pager.setCurrentItem(restoreIndex, false);
            }
        }
        // The ad is requested here and again in onDelayedAdLoad, into the same layout.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this,contentAdLayout,AdConfig.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this,contentAdLayout,AdConfig.CONTENT);
    }

    /**
     * When the permission is already held, the wallpaper is set at once. Otherwise the request
     * either goes straight to the system or, if a rationale should be shown, waits behind a
     * dialog. The result then arrives in onRequestPermissionsResult under request code 2.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode=2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ==  PackageManager.PERMISSION_GRANTED) {
            setWallpaperFromAsset(pager.getCurrentItem());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int n) {
                                // Both dialog buttons share this listener, and -1 is
                                // DialogInterface.BUTTON_POSITIVE, so only the positive button
                                // triggers the permission request.
                                if (n == -1) {
                                    ActivityCompat.requestPermissions(Gallery99683_Content.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Matches the literal 2 set by checkPermissionThenSetWallpaper. A denial or a cancelled
        // request does nothing, and the wallpaper uses the page that is current when the result
        // arrives.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAsset(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key as onCreate, before the superclass restores views and fragments.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the caption toggle so onCreate and onRestoreInstanceState can bring it back after
        // recreation.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

   @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // While dragging, the page at position and the one after it are both partly visible, so
        // both are synced to the current caption state; refreshFragmentAt ignores position + 1
        // past the last page.
        refreshFragmentAt(position, captionsShown, false);
        refreshFragmentAt(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's pageState before refreshing the newly selected page.
        pager.pageState = null;
        // Refresh the currently visible view
        refreshFragmentAt(position, captionsShown, false);
    }

    /**
     * Out-of-range positions are ignored. instantiateItem returns the fragment already attached at
     * that position or has getItem build one, and the adapter records it in fragmentRefs either
     * way.
     */
    private void refreshFragmentAt(int position, boolean captionsState, boolean forceRedraw) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsState, forceRedraw);
            }
        }
    }
    /**
     * fragmentRefs maps each position to a weak reference to its fragment, so the caption toggle
     * can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends
            FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from the file-name array alone; getItem indexes titles and
            // captions by the same position, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery99683_photo_files).length;
        }

        @Override
        public Fragment getItem(int index) {
            Resources resources = getResources();
            if (resources == null) {
                return null;
            }
            String[] filenames = resources.getStringArray(R.array.Gallery99683_photo_files);
            String[] titles =  resources.getStringArray(R.array.Gallery99683_photo_titles);
            String[] captions =  resources.getStringArray(R.array.Gallery99683_photo_captions);
            if (filenames == null || titles == null || captions == null) {
                return null;
            }
            // For a file name "beach.jpg" the asset path is "Gallery99683/gallery_1/beach.jpg",
            // the same form getPhotoAssetPath builds. Captions start in whatever state
            // captionsShown holds at the moment the fragment is created.
            return PhotoViewerFragment.newInstance("Gallery99683" + "/gallery_1" + "/" + filenames[index], titles[index], captions[index], captionsShown, captionManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any earlier reference for this position is cleared and replaced, so the map holds at
            // most one reference per position.
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRef = new WeakReference<Fragment>(fragment);
                fragmentRefs.put(position, fragmentRef);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays after its reference is cleared; get() then returns null, and the
            // caption loop skips it.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Entries are told apart by group id, 1 for wallpaper and 3 for share, with item id 0;
        // onContextItemSelected switches on these group ids.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)  {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // Actions always apply to the pager's current page rather than to the view that opened the
        // menu.
        int currentIndex = pager.getCurrentItem();
        if (currentIndex != -1) {
            switch (item.getGroupId()) {
                case 1: { // WallPaper
                    if (wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }
                    result = true;
                    break;
                }
                // No menu entry in this file is added with group 2, yet that group is consumed as
                // handled.
                case 2: {
                    result = true;
                    break;
                }
                case 3: { // Share
                    if (shareEnabled) {
                        Intent intent = createShareChooser(currentIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // The menu resource declares the caption and wallpaper items, and disabled features are
        // removed after inflation; share is added in code as an always-visible action with an
        // icon.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.set_as_wallpaper: {
                checkPermissionThenSetWallpaper();
                return true;
            }
            case R.id.share: {
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
            case R.id.captions: {
                // The visible page is redrawn with force; every other fragment still reachable
                // through fragmentRefs is updated without force. Entries that were cleared or
                // collected are skipped, and fragments created later pick up the new value in
                // getItem.
                captionsShown = !captionsShown; // toggle
                int activeIndex = pager.getCurrentItem();
// First redraw the visible view
                refreshFragmentAt(activeIndex, captionsShown, true);
// Then try to force a redraw of any fragments that are still valid
                for (int i = 0; i < adapter.getCount(); i++) { // try to force a redraw
                    Fragment existing = null;
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        existing = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
                    if ((i != activeIndex) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }
    /**
     * Only setWallpaperViaAttach calls this, with asWallPaper true. An asset "gallery_1/beach.png"
     * yields fileName "beach.png" and ext ".png", and the name then becomes "wallpaper", so the
     * copy is saved as wallpaper.png, or wallpaper1.png if that file exists. An empty asset path
     * returns null.
     */
    private Uri copyPhotoToPictures(int itemPosition, boolean asWallPaper) {
        Uri pictureUri = null;
        Uri dialogPictureUri = null;
        File saveFile = null;
        String pictureFilePath = getPhotoAssetPath(itemPosition);
        if (pictureFilePath != "") {
            Uri assetUri = Uri.parse(pictureFilePath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String ext = fileName.substring(fileName.lastIndexOf("."));
                String fileNameNoExt = "image";
                if (asWallPaper) {
                    fileNameNoExt = "wallpaper";
                    if ((fileName == null) || "".equals(fileName)) {
                        fileName = fileNameNoExt;
                        ext = ".jpg";
                        fileNameNoExt = "wallpaper";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = fileNameNoExt;
                    }
                } else {
                    fileNameNoExt = "image";
                    if ((fileName == null) || "".equals(fileName)) {
                        fileName = fileNameNoExt;
                        ext = ".jpg";
                        fileNameNoExt = "image";
                    }
                }
                File dir = null;
                // From FROYO on, the folder sits under the public Pictures directory; older
                // releases build the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Save The Date");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Save The Date");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dialogPictureUri = Uri.parse(uniqueFilePath(dir.getAbsolutePath(), fileName, ext));
                if (dialogPictureUri != null) {
                    saveFile = new File(dialogPictureUri.getPath());
                }
                if (saveFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK; otherwise
                        // it throws an IOException, which is caught below: the partial copy is
                        // deleted and the failure shown. The URI built above is returned either way.
                        AssetFileDescriptor openFd = getResources().getAssets().openFd(pictureFilePath);
                        copyAssetToFile(openFd, saveFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dialogPictureUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        saveFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        pictureUri = dialogPictureUri;
        return pictureUri;
    }

    /**
     * The direct WallpaperManager path runs only below GINGERBREAD when
     * WallpaperHelper.useChooser() is false; every other case goes through the ATTACH_DATA
     * chooser.
     */
    private void setWallpaperFromAsset(int itemPosition) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.useChooser()) {
                setWallpaperViaAttach(itemPosition);
            } else {
                String pictureFilePath = getPhotoAssetPath(itemPosition);
                if (pictureFilePath != "") {
                    try {
                        wallpaperPending = true;
                        // The stream is closed by try-with-resources whether setStream succeeds or
                        // throws.
                        try (InputStream is = getResources().getAssets().open(pictureFilePath)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into Pictures and resolves its MediaStore content URI. That URI goes into
     * an ATTACH_DATA chooser whose receivers are granted read and write access. If no MediaStore
     * URI can be found or inserted, nothing happens.
     */
    private void setWallpaperViaAttach(int itemPosition)  {
        if (wallpaperEnabled) {
            String pictureFilePath = getPhotoAssetPath(itemPosition);
            if (pictureFilePath != "") {
                Uri dialogPictureUri = copyPhotoToPictures(itemPosition, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(dialogPictureUri.getPath()));
                if (mediaUri != null) {
                    Intent targetIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    targetIntent.setDataAndType(mediaUri, "image/*");
                    targetIntent.putExtra("mimeType", "image/*");
                    targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(targetIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can take the chooser, WallpaperHelper's fallback is
                        // preferred; otherwise the asset is streamed straight into
                        // WallpaperManager, with the same pending flag and failure toast as
                        // setWallpaperFromAsset.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (pictureFilePath != "") {
                                    wallpaperPending = true;
                                    try (InputStream is = getResources().getAssets().open(pictureFilePath)) {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e1) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException n) { }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when sharing is disabled or buildShareIntent fails; callers start an activity
     * only for a non-null chooser.
     */
    private Intent createShareChooser(int itemPosition) {
        Intent chooserIntent = null;
        if (shareEnabled) {
            Intent intent = buildShareIntent(itemPosition);
            if (intent != null) {
                chooserIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * The asset is copied in 1 KB chunks into the app's files directory under a
     * millisecond-timestamp name keeping the extension, such as 12345.jpg. The file provider URI,
     * built with the authority package name + ".provider", goes into EXTRA_STREAM with read
     * permission granted. Any exception, or an empty asset path, yields null.
     */
    private Intent buildShareIntent(int itemPosition) {
        Intent intentToSend = null;
        if (shareEnabled) {
            intentToSend = new Intent(Intent.ACTION_SEND);
            intentToSend.setType("image/*");
            String pictureFilePath = getPhotoAssetPath(itemPosition);
            if (pictureFilePath != "") {
                String ext = pictureFilePath.substring(pictureFilePath.lastIndexOf("."));
                String tmpFileName = System.currentTimeMillis() + ext;
                File fileShare = new File(getFilesDir(), tmpFileName);
                try (InputStream is = getAssets().open(pictureFilePath);
                     FileOutputStream fs = new FileOutputStream(fileShare)) {
                    byte[] buffer = new byte[1024];
                    int content;
                    while ((content = is.read(buffer, 0, 1024)) > 0) {
                        fs.write(buffer, 0, content);
                    }
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", fileShare);
                    intentToSend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentToSend.putExtra(Intent.EXTRA_STREAM, shareUri);
                } catch (Exception e1) {
                    intentToSend = null;
                }
            } else {
                intentToSend = null;
            }
        }
        return intentToSend;
    }

    /**
     * Copies through 8 KB buffered streams. Read or write errors are printed and rethrown to the
     * caller, which deletes the partial file; the finally block closes whichever streams were
     * opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File copyToFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[]  buffer = new byte[1024 * 8];
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(copyToFile));
            int numRead;
            while ((numRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, numRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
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

    private static String uniqueFilePath(String dirPath, String fileName, String ext) {
        String filePath = null;
        String finalFileName = fileName + ext;
        File finalFile = new File(dirPath, finalFileName);
        int suffix = 0;
        while (finalFile.exists()) {
            suffix++;
            finalFileName = fileName + suffix + ext;
            finalFile = new File(dirPath, finalFileName);
        }
        filePath = "file://" + dirPath + File.separator + finalFileName;
        return filePath;
    }

    /**
     * Looks up the image row whose DATA column equals the absolute path and builds its content URI
     * from the row id. Without a match, an existing file gets a new row holding only its path. The
     * result is null when there is no match and no file, and the cursor is closed in all cases.
     */
    private static Uri findOrInsertMediaUri(Context context, File imgFile) {
        Uri result=null;
        String imgFilePath = imgFile.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectArg = new String[]{imgFilePath};
        String sortOrder = null;
        Cursor cursor = contentResolver.query(uri, proj, selection, selectArg, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int imgId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri existingImagePath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imgId));
            result = existingImagePath;
        } else if (imgFile.exists()) {
            ContentValues values=new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imgFilePath);
            Uri newImagePath = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            result = newImagePath;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns "" for a position outside the array or an empty file-name entry, and callers treat
     * "" as meaning there is no photo to use.
     */
    private String getPhotoAssetPath(int itemPosition) {
        String filePathLocal = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery99683_photo_files);
        if (itemPosition >= 0 && itemPosition < filenames.length) {
            if (!"".equals(filenames[itemPosition])) {
                filePathLocal = "Gallery99683" + "/gallery_1" + "/" + filenames[itemPosition];
            }
        }
        return filePathLocal;
    }

    /**
     * Fires on every wallpaper change, but shows a toast only while wallpaperPending is set, so
     * changes that this activity did not start through WallpaperManager stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            if (wallpaperPending)  {
                Toast.makeText(c, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The same listener is attached to both buttons, and it tells them apart by the button value
     * passed to onClick.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(listener)
                .setNegativeButton(listener)
                .create()
                .show();
    }
}
