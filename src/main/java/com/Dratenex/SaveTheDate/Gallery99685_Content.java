/*
 * Shows a swipeable photo gallery whose images are asset files listed in string-array resources,
 * and lets the user toggle captions, share a photo or set it as wallpaper. PhotoPagerAdapter
 * builds one PhotoViewerFragment per entry and keeps weak references by position, so caption
 * toggles and page callbacks can reach the pages that are still alive. Share and wallpaper actions
 * start from the options or context menu, and both turn the pager's current item into an asset
 * path through getPhotoPath. Setting a wallpaper first passes through ensureStoragePermission,
 * which may detour through the runtime permission request and resume in
 * onRequestPermissionsResult. A receiver registered in onCreate shows a success toast only while
 * wallpaperPending is set by a direct setStream call.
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

public class Gallery99685_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by every instance; used only by isParentReachable to test whether the current theme
   * matches "material".
   */
  private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

  /**
   * Pages come from three parallel string arrays indexed by position, while getCount reads only
   * the files array, so the titles and captions arrays need at least as many entries as the files
   * array.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak references keyed by page position, so live fragments can be reached for caption updates
     * without keeping destroyed ones in memory; cleared entries stay in the map and read back as
     * null.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment f;
      // With no resources or any missing array, the page is null rather than an error.
      final Resources r = getResources();
      if (r != null) {
        final String[] photos = r.getStringArray(R.array.Gallery99685_photo_files),
            titles = r.getStringArray(R.array.Gallery99685_photo_titles),
            captions = r.getStringArray(R.array.Gallery99685_photo_captions);
        if (photos != null && titles != null && captions != null) {
          // The asset path uses the same prefix as getPhotoPath, and each new fragment takes the
          // caption visibility current at its creation time.
          f =
              PhotoViewerFragment.newInstance(
                  "Gallery99685/gallery_3/" + photos[position],
                  titles[position],
                  captions[position],
                  captionsVisible,
                  captionHelper);
        } else
          f = null;
      } else
        f = null;
      return f;
    }

    @Override
    public final int getCount() {
      // Read from resources on every call, so the page count always equals the length of the files
      // array.
      return getResources().getStringArray(R.array.Gallery99685_photo_files).length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      final Object _result;
      // Save the fragment's reference, so we can fade or show captions on demand.
      final Object o = super.instantiateItem(container, position);
      if (o != null) {
        final PhotoViewerFragment pvf = (PhotoViewerFragment) o;
        // Any previous reference for this position is cleared before being replaced;
        // updatePageCaptions also calls this method, so the map is refreshed on those calls too.
        final WeakReference<Fragment> wr = fragments.get(position);
        if (wr != null) wr.clear();
        fragments.put(position, new WeakReference<Fragment>(pvf));
        _result = o;
      } else _result = null;
      return _result;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      final WeakReference<Fragment> wr = fragments.get(position);
      // The entry is cleared, not removed, so later lookups for this position yield a null
      // fragment.
      if (wr != null) wr.clear();
    }
  }

  /**
   * Wallpaper changes that this activity did not start leave wallpaperPending false, so they show
   * no toast.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Tell the user the wallpaper was set successfully, if this activity set it.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Reset after one toast, so a later wallpaper change made elsewhere stays silent.
        wallpaperPending = false;
      }
    }
  }

  int currentIndex = -1;
  /**
   * wallpaperEnabled is fixed when the instance is built, from the device check; it gates the menu
   * entries and both wallpaper methods.
   */
  private boolean restorePosition = true, wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported(), shareEnabled = true;
  PhotoPagerAdapter adapter;
  private boolean captionsAvailable = true;
  PhotoViewPager pager;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  private boolean wallpaperPending = false;
  /**
   * Set to 2 before any request, matching the case handled in onRequestPermissionsResult.
   */
  private int permissionRequestCode;
  /**
   * Overwritten in onCreate and onRestoreInstanceState, so this initial value only holds until the
   * activity is created.
   */
  private boolean captionsVisible = captionsAvailable;
  private CaptionHelper captionHelper = null;

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery99685_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    // Replace the unpinned DetailOverrides* styles with their pinned counterparts.
    int e = super.getDetailOverridesResId();
    // Any style id other than the two unpinned ones is returned unchanged.
    if (e == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      e = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (e == R.style.DetailOverrides_UnpinnedNoImage)
      e = R.style.DetailOverrides_PinnedNoImage;
    return e;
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
    // The parent screen counts as reachable only under the material theme.
    return themeChecker.matchesTheme(this, "material");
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
    final boolean result;
    // A current item of -1 means no page, and the item is passed to the superclass instead.
    final int idx = pager.getCurrentItem();
    if (idx != -1) {
      // Group ids match those given in onCreateContextMenu: 1 for wallpaper and 3 for share.
      switch (item.getGroupId()) {
        case 1:
          {
            // The wallpaper path always goes through the permission check first, which sets the
            // wallpaper itself once the permission is held.
            if (wallpaperEnabled) ensureStoragePermission();
            result = true;
            break;
          }
        case 2:
          {
            result = true;
            break;
          }
        case 3:
          {
            if (shareEnabled) {
              final Intent share = createShareChooser(idx);
              if (share != null) startActivity(share);
            }
            result = true;
            break;
          }
        default:
          {
            result = super.onContextItemSelected(item);
            break;
          }
      }
    } else result = super.onContextItemSelected(item);
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set the toolbar title.
    setToolbarTitle(R.string.Gallery99685_activity_title);

    // Retrieve the caption visibility state.
    if (savedInstanceState != null)
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    else captionsVisible = captionsAvailable;

    // Retrieve the caption format settings.
    captionHelper = CaptionHelper.create(this);

    // Register a wallpaper changed event listener.
    final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for the activity's whole lifetime and unregistered in onDestroy, so the success
    // toast can appear whenever a pending wallpaper is applied.
    registerReceiver(wallpaperReceiver, intentFilter);

    // The adapter must exist before the pager is found and given it below.
    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts a 16 dp gap to pixels; at a density of 2.0 this gives 32 px, and the cast drops any
    // fraction.
    int pageMargin =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);
    // The adapter is set before any setCurrentItem call, so the jump to the launch position has
    // pages to land on.
    pager.setAdapter(adapter);

    // Set the event listener.
    pager.setOnPageChangeListener(this);

    if (restorePosition) {
      // Jump to the position passed in by the launching activity, if any.
      final int n;
      final Bundle b = getIntent().getExtras();
      // A missing extra and an absent bundle both give -1, which means stay on the first page.
      if (b != null) n = b.getInt("index_position", -1);
      else n = -1;
      // false jumps without the smooth-scroll animation.
      if (n != -1) pager.setCurrentItem(n, false);
    }

    // Load the content ad into its banner layout.
    AdLoader.loadAd(
        this,
        (LinearLayout) findViewById(R.id.contentAdLayout),
        AdConfig.CONTENT);
  }

  @Override
  public void onCreateContextMenu(
      ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Arguments are group id, item id, order and title; only the group id is read back in
    // onContextItemSelected.
    if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // Items for disabled features are removed from the inflated menu, so they never reach
      // onOptionsItemSelected.
      if (!captionsAvailable) menu.removeItem(R.id.captions);
      if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
    }

    if (shareEnabled) {
      // The share item is added in code with id R.id.share, which onOptionsItemSelected handles.
      final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

      // Set this as an item to be always displayed on the action bar.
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

    // Load the content ad into its banner layout.
    AdLoader.loadAd(
        this,
        (LinearLayout) findViewById(R.id.contentAdLayout),
        AdConfig.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Release resources we're holding to prevent leaks.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    final int id = item.getItemId();
    switch (id) {
      case R.id.captions:
        {
          // Toggle the captions visibility.
          captionsVisible = !captionsVisible;

          // (Re)load the page captions immediately.
          final int currentPage = pager.getCurrentItem();
          // Only the page being viewed gets resetScrollUp set to true.
          updatePageCaptions(currentPage, captionsVisible, true);

          // Update the captions of the other fragments that are still alive.
          for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = null;
            // Pages never built or already destroyed have no reference or a cleared one, and are
            // skipped.
            final WeakReference<Fragment> wr = adapter.fragments.get(i);
            if (wr != null) fragment = wr.get();
            final PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
            // The current page is skipped here because it was already updated above.
            if (i != currentPage && pvf != null) pvf.setCaptionsVisible(captionsVisible, false);
          }

          result = true;
          break;
        }

      case R.id.set_as_wallpaper:
        {
          ensureStoragePermission();
          result = true;
          break;
        }

      case R.id.share:
        {
          // A null chooser means the copy or provider step failed, and then nothing is started.
          final Intent share = createShareChooser(pager.getCurrentItem());
          if (share != null) startActivity(share);
          result = true;
          break;
        }

      default:
        {
          result = super.onOptionsItemSelected(item);
          break;
        }
    }
    return result;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset) {
    // (Re)load the page captions immediately.
    updatePageCaptions(position, captionsVisible, false);
    // During a drag the page at position and the next one can both be visible, so both are
    // updated; position + 1 past the last page is ignored by the bounds check in
    // updatePageCaptions.
    updatePageCaptions(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {}

  @Override
  public final void onPageSelected(int position) {
    pager.pageState = null;

    // (Re)load the page captions immediately.
    updatePageCaptions(position, captionsVisible, false);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Request code 2 is the one used by ensureStoragePermission.
    switch (requestCode) {
      case 2:
        {
          // Storage permission requested for setting the wallpaper.
          if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // Uses the page current when the result arrives, not when the request was made.
              setWallpaper(pager.getCurrentItem());
            }
          }
          break;
        }

      default:
        {
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restore the caption visibility.
    if (savedInstanceState != null)
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    // The caption flag is read before the superclass restores the rest of the state.
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save the current caption visibility in the bundle.
    if (outState != null) outState.putBoolean("CaptionState", captionsVisible);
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
   * Sets the current photo as the wallpaper once the storage write permission is granted, asking
   * for it first if needed.
   *
   * @see #setWallpaper(int)
   */
  private void ensureStoragePermission() {
    permissionRequestCode = 2;
    // Three outcomes: already granted sets the wallpaper at once; a rationale shows a dialog that
    // asks only after the positive button; otherwise the permission is requested directly.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) setWallpaper(pager.getCurrentItem());
    else if (ActivityCompat.shouldShowRequestPermissionRationale(
        this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      showPermissionRationale(
          getString(R.string.file_save_permission_request),
          new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(
                DialogInterface dialogInterface, int i) { // Proceed once the user confirmed the alert.
              // The dialog gives this listener to both buttons, so the button id decides whether
              // to ask.
              if (i == DialogInterface.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions(
                    Gallery99685_Content.this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
              }
            }
          });

    else
      ActivityCompat.requestPermissions(
          this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
  }

  /**
   * Updates the caption visibility of the page at the given index.
   *
   * @param index a non-negative int value. If this value exceeds the bounds of the current adapter,
   *     nothing will happen.
   * @param visible true to show captions; false to hide them.
   * @param resetScrollUp passed on to the page's fragment together with the visibility
   */
  private void updatePageCaptions(int index, boolean visible, boolean resetScrollUp) {
    // Out-of-range indexes, such as -1 or the page after the last, are ignored.
    if (index >= 0 && index < adapter.getCount()) {
      // The fragment comes through the adapter so the weak-reference map also records it.
      final PhotoViewerFragment pvf = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
      if (pvf != null) pvf.setCaptionsVisible(visible, resetScrollUp);
    }
  }

  /**
   * Copies in 8 KB blocks until read returns -1; failures are printed and rethrown, so the caller
   * can delete the partial destination file.
   */
  private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destination)
      throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destination));
      byte[] buffer = new byte[8192];
      int length;
      while ((length = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Returns a Media Store Uri for the file provided. If the file is not already in the Media Store,
   * it is added. The Media Store table locates files by full path name. Caller responsibility: Make
   * sure the file exists and is actually a media file (to avoid polluting the Media Store.)
   */
  private static Uri findOrInsertMediaUri(final Context context, final java.io.File file) {
    final String filename = file.getAbsolutePath();
    final String[] pathColumn = new String[] {MediaStore.Images.Media._ID};
    // Matches rows whose DATA column holds exactly the file's absolute path.
    final String selectFilename = MediaStore.Images.Media.DATA + "=? ";
    final String[] selectArgs = new String[] {filename};
    Cursor cursor =
        context
            .getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathColumn, selectFilename, selectArgs, null);

    if (cursor != null && cursor.moveToFirst()) {
      final int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      // The first matching row's id is appended to the images table Uri; id 42 gives that Uri with
      // /42 added.
      final int mediaId = cursor.getInt(idIndex);
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
    }
    if (cursor != null) cursor.close();
    // A new row is added only for a file that exists; a missing file yields null.
    if (file.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, filename);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } else {
      return null;
    }
  }

  /**
   * Returns a file Uri in the given directory for a file that does not exist yet, appending a
   * counter to the name when needed.
   */
  private static String uniqueFilePath(String directory, String name, String extension) {
    // For name "wallpaper" and extension ".jpg" this tries wallpaper.jpg, then wallpaper1.jpg,
    // wallpaper2.jpg and so on until one does not exist.
    String fileName = name + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    while (file.exists()) {
      counter++;
      fileName = name + counter + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }

  /**
   * When uniqueFilePath is true, the copy is named wallpaper plus the source extension, with a
   * counter added if needed. The Uri is returned even when the copy throws; the partial copy is
   * then deleted and the failure shown.
   */
  private Uri copyPhotoToPictures(final int idx, boolean uniqueFilePath) { // Return the final path.
    final String src = getPhotoPath(idx);
    File parsedFinalFile = null;
    if (src != "") {
      Uri parsedFullPath = Uri.parse(src);
      if (parsedFullPath != null) {
        // The extension is taken from the last dot of the last path segment; "beach.png" gives
        // ".png".
        String parsedFullName = parsedFullPath.getLastPathSegment();
        String extPart = parsedFullName.substring(parsedFullName.lastIndexOf("."));
        String name, ext;
        // With uniqueFilePath true, "beach.png" is saved as wallpaper.png, or with a counter added
        // if that name is taken.
        if (uniqueFilePath) {
          if (parsedFullName != null && !"".equals(parsedFullName)) {
            ext = extPart;
            name = "wallpaper";
          } else {
            name = "wallpaper";
            ext = ".jpg";
          }
        } else if (parsedFullName != null && !"".equals(parsedFullName)) {
          name = parsedFullName;
          ext = extPart;
        } else {
          name = "image";
          ext = ".jpg";
        }

        File path;
        // Save the pictures to a Save The Date subfolder in Pictures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          path =
              new File(
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Save The Date");

        } else {
          path =
              new File(
                  Environment.getExternalStorageDirectory()
                      + File.separator
                      + "Pictures"
                      + File.separator
                      + "Save The Date");
        }
        // Creates the folder and any missing parents before the unique name is chosen.
        if (!path.exists()) path.mkdirs();

        final String pre_final = path.getAbsolutePath();
        final String final_path;
        if (pre_final != null) final_path = uniqueFilePath(pre_final, name, ext);
        else final_path = null;

        Uri parsedFinalPath;
        if (final_path != null) {
          parsedFinalPath = Uri.parse(final_path);
          if (parsedFinalPath != null) {
            parsedFinalFile = new File(parsedFinalPath.getPath());
          }
        } else {
          parsedFinalPath = null;
        }
        // copyAsset can throw IOException.
        if (parsedFinalFile != null) {
          try {
            // The asset is opened by the same relative path that getPhotoPath built.
            AssetFileDescriptor wallpaperSource = getResources().getAssets().openFd(src);
            copyAsset(wallpaperSource, parsedFinalFile);

            // Let the media scanner pick up the new file.
            sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, parsedFinalPath));
          } catch (IOException ioe) {
            ioe.printStackTrace();
            // Removes the partial copy so no broken image is left in Pictures.
            parsedFinalFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return parsedFinalPath;
      }
    }
    return null;
  }

  private Intent createShareIntent(int idx) {
    Intent shareIntent = null;
    if (shareEnabled) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*"); // Allow only images to be shared.

      final String src = getPhotoPath(idx);
      if (src != "") {
        String ext = src.substring(src.lastIndexOf("."));
        // The copy is named by the current time in milliseconds plus the source extension, so each
        // share writes a new file.
        String fullpath = System.currentTimeMillis() + ext;
        // Copy the photo to app-private storage so it can be shared through the file provider.
        File file = new File(this.getFilesDir(), fullpath);
        try (InputStream in = getAssets().open(src);
            FileOutputStream out = new FileOutputStream(file)) {
          byte[] buff = new byte[1024];
          int read;
          // Copies in 1 KB blocks while read returns more than zero bytes.
          while ((read = in.read(buff, 0, buff.length)) > 0) {
            out.write(buff, 0, read);
          }
          // The authority is the package name plus ".provider".
          String authority = getPackageName() + ".provider";
          Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, file);
          // Lets the receiving app read the content Uri without any storage permission.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
          // Any failure in the copy or Uri step yields null, so the callers start nothing.
          shareIntent = null;
        }
      } else {
        shareIntent = null;
      }
    }
    return shareIntent;
  }

  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
    // Both buttons get the same listener, which tells them apart by the button id.
    android.support.v7.app.AlertDialog dialog =
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(listener)
            .setNegativeButton(listener)
            .create();
    dialog.show();
  }

  private Intent createShareChooser(int idx) {
    Intent result;
    if (shareEnabled) {
      final Intent payload = createShareIntent(idx);
      // Wraps the send intent so the user always picks the target app.
      if (payload != null) result =
          Intent.createChooser(payload, getString(R.string.share_using));
      else result = null;
    } else result = null;
    return result;
  }

  private String getPhotoPath(int idx) {
    final String[] files;
    final String result;
    files = getResources().getStringArray(R.array.Gallery99685_photo_files);
    // Out-of-range indexes and empty entries give "", the value every caller checks for; entry
    // "a.jpg" gives "Gallery99685/gallery_3/a.jpg".
    if (idx >= 0 && idx < files.length && !"".equals(files[idx])) result =
        "Gallery99685/gallery_3/" + files[idx];
    else result = "";
    return result;
  }

  /**
   * Sets the photo at the given index as the wallpaper, directly on old devices or through a chooser
   * otherwise.
   *
   * @param idx the index of the entry to be set as wallpaper; IDs start from 0
   * @see #setAsWallpaper(int)
   */
  private void setWallpaper(int idx) {
    if (wallpaperEnabled) {
      // Only devices below API 9 that need no chooser set the stream directly; all others go
      // through setAsWallpaper.
      if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.useChooser()) {
        try {
          final String src = getPhotoPath(idx);
          if (src != "") {
            // Set before setStream, so the wallpaper-changed broadcast it causes shows the success
            // toast.
            wallpaperPending = true;
            try (InputStream ims = getResources().getAssets().open(src)) {
              WallpaperManager.getInstance(this).setStream(ims);
            }
            getActivityTitleForAnalytics();
          }
        } catch (IOException e) {
          // Cleared on failure, so a later unrelated wallpaper change shows no toast.
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      } else {
        setAsWallpaper(idx);
      }
    }
  }

  // Copies the photo to Pictures and lets the user pick the app that sets it.
  private void setAsWallpaper(int idx) {
    if (wallpaperEnabled) {
      final String src = getPhotoPath(idx);
      if (src != "") {
        // wallpaperEnabled is true here, so the copy is named wallpaper plus the source extension.
        Uri actualPath = copyPhotoToPictures(idx, wallpaperEnabled);

        // Find the image's media URI, inserting the image in the Media Store if needed.
        Uri imageUri = findOrInsertMediaUri(this, new File(actualPath.getPath()));
        if (imageUri != null) {
          // ACTION_ATTACH_DATA with an image type lets the user pick the app that applies the
          // photo.
          Intent intent2 = new Intent(Intent.ACTION_ATTACH_DATA);
          intent2.setDataAndType(imageUri, "image/*");
          intent2.putExtra("mimeType", "image/*");
          intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser;
          String title = getString(R.string.set_as_chooser_title);
          chooser = Intent.createChooser(intent2, title);
          // The chooser is started as a new task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException ane) { // Activity can't be reached.
            // Without an app to handle the chooser, a fallback is shown if the helper has one, or
            // else the wallpaper is set directly from the asset.
            if (WallpaperHelper.hasFallback()) {
              WallpaperHelper.showFallback(this);
            } else {
              // Set the wallpaper directly instead.
              try {
                if (src != "") {
                  // As in setWallpaper, the flag is raised before setStream so the receiver shows
                  // the toast.
                  wallpaperPending = true;
                  try (InputStream ims = getResources().getAssets().open(src)) {
                    WallpaperManager.getInstance(this).setStream(ims);
                  }
                  getActivityTitleForAnalytics();
                }
              } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException npe) {
              }
            }
          }
        }
      }
    }
  }
}
