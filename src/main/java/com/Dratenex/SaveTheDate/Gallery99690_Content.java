/*
 * Shows the bundled gallery images in a swipeable pager, with captions the user can toggle,
 * sharing and set-as-wallpaper actions. Image paths come from a string array resource, and the
 * captions flag, captionsShown, is pushed into the page fragments through updateFragmentAt on each
 * scroll and selection. The options-menu toggle also reaches fragments through the adapter's weak
 * references. A wallpaper request passes a storage permission check (request code 2), then either
 * exports the asset to the public Pictures folder and offers it to an ACTION_ATTACH_DATA chooser,
 * or streams it straight into WallpaperManager. A wallpaper-changed receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast only while wallpaperSetPending is
 * set.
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
import android.provider.BaseColumns;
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

public class Gallery99690_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	private boolean captionsEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Evaluated once per instance; it gates the menu items, the context menu entry and both
	 * wallpaper paths.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();

	private static AndromoActivity.ThemeChecker parentHelper = new AndromoActivity.ThemeChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
    /**
     * Field initialisers run in order, so this copies the already-set captionsEnabled; onCreate
     * overwrites it from saved state when there is any.
     */
    private boolean captionsShown = captionsEnabled;
	private CaptionHelper settings = null;

	private Uri exportPhotoToPictures(int position, boolean isForWallpaper) {

		String assetName = getPhotoPath(position);

		// getPhotoPath returns the "" literal for a missing entry, and literals are interned, so
		// this reference check matches that case.
		if (assetName != "") {
			Uri fileUri = Uri.parse(assetName);
			if (fileUri != null) {
				String unfilteredfileName = fileUri.getLastPathSegment();
				// The extension keeps the dot, so "photo.jpg" gives ".jpg".
				String fileExtension = unfilteredfileName.substring(unfilteredfileName.lastIndexOf("."));
				String appMediaDir;
				String fileName = unfilteredfileName;

				// Wallpaper exports share the base name "wallpaper", so repeated exports become
				// wallpaper.jpg, wallpaper1.jpg and so on through buildUniqueFileUri.
				if (isForWallpaper) {
					fileName = "wallpaper";

					if ((unfilteredfileName == null) || ("".equals(unfilteredfileName))) {
						fileExtension = ".jpg";
					} else {
						fileExtension = unfilteredfileName.substring(unfilteredfileName.lastIndexOf("."));
					}
				} else {
					if ((unfilteredfileName == null) || ("".equals(unfilteredfileName))) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}

				// getExternalStoragePublicDirectory exists only from API 8, so older releases
				// build the same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					appMediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Save The Date";
				} else {
					appMediaDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Save The Date";
				}

				File mediaDir = new File(appMediaDir);
				if (!mediaDir.exists()){
					mediaDir.mkdirs();
				}

				File file = null;

				final String uniqueFileURL = buildUniqueFileUri(mediaDir.getAbsolutePath(), fileName, fileExtension);
				Uri outputUri = null;

				if (uniqueFileURL != null) {
					outputUri = Uri.parse(uniqueFileURL);
					if (outputUri != null) {
						file = new File(outputUri.getPath());
					}
				}

				if (file != null) {
					// Copy the image to external storage
					try {
						// openFd only opens assets stored uncompressed in the APK; otherwise it
						// throws an IOException, which is caught below: the partial copy is deleted
						// and the failure shown.
						copyAsset(getResources().getAssets().openFd(assetName), file);

						// Let the media scanner pick up the copied image
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return outputUri;
			}
		}

		return null;
	}

	/**
	 * Streams the asset in 8192-byte chunks and closes both streams in finally. IOExceptions are
	 * rethrown so exportPhotoToPictures can delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor inputFileDescriptor, File destinationFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;

		try {
			byte[] buffer = new byte[8192];
			int bytesRead;
			input = new BufferedInputStream(inputFileDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destinationFile));

			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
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

	private static String buildUniqueFileUri(final String uniquePath, final String uniqueBaseName, final String uniqueExtension) {
		int addendum = 0;
		String newFileName = uniqueBaseName + uniqueExtension;
		File fileToAttempt = new File(uniquePath, newFileName);

		while (fileToAttempt.exists()) {
			addendum++;
			newFileName = uniqueBaseName + addendum + uniqueExtension;

			fileToAttempt = new File(uniquePath, newFileName);
		}

		return "file://" + uniquePath + File.separator + newFileName;
	}

	/**
	 * The permissionRequestCode of 2 must match the case in onRequestPermissionsResult, which
	 * continues to setWallpaper once the permission is granted. If the permission is already held,
	 * the current page is set straight away.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog passes the same listener to both buttons, so only the
						// positive button asks again; the negative one drops the request.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Try again
							ActivityCompat.requestPermissions(Gallery99690_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			setWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem returns the adapter's existing fragment or creates one. Positions outside
	 * the adapter are ignored, such as position + 1 on the last page. The hard flag is passed
	 * through to the fragment unchanged.
	 */
	private void updateFragmentAt(final int position, final boolean showCaptions, final boolean hard) {
		if ((position >= 0) && (position < pagerAdapter.getCount())) {
			final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (photoViewerFragment != null) {
				photoViewerFragment.setCaptionsVisible(showCaptions, hard);
			}
		}
	}

	/**
	 * Wallpaper changes from any source trigger this receiver, but it toasts only for a set this
	 * activity started. It then clears the flag, so each set gives one toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperSetPending = false;

	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" extra.
	 */
	private boolean restoreIndexOnCreate = true;

	private int permissionRequestCode;

	/**
	 * Both buttons call the same listener; the listener tells them apart by its which argument.
	 */
	private void showMessageDialog(String message, DialogInterface.OnClickListener okCallback) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(okCallback)
				.setNegativeButton(okCallback)
				.create()
				.show();
	}

	/**
	 * The share target cannot read APK assets directly, so the asset is first copied into
	 * getFilesDir() under a millisecond-timestamp name with the original extension, for example
	 * <millis>.png. It then goes out as a provider content Uri. Returns null when sharing is off,
	 * the position has no asset, or any step throws.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String assetName = getPhotoPath(position);

			if (assetName != "") {
				String copyExtension = assetName.substring(assetName.lastIndexOf("."));
				File copyFile = new File(getFilesDir(), System.currentTimeMillis() + copyExtension);

				try (InputStream copyFileIn = getAssets().open(assetName);
				     FileOutputStream copyFileOut = new FileOutputStream(copyFile)) {
					byte[] buffer = new byte[1024];

					int read;
					// Copies until read returns -1; any 0 return would also end the loop.
					while ((read = copyFileIn.read(buffer, 0, buffer.length)) > 0) {
						copyFileOut.write(buffer, 0, read);
					}

					// The authority must equal the package name plus ".provider". The read grant
					// lets the receiving app open the Uri without its own storage permission.
					Uri copyFileContentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copyFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, copyFileContentUri);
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
	 * A null result from createShareIntent is passed on, and callers then skip startActivity.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				String shareTitle = getString(R.string.share_using);
				return Intent.createChooser(shareIntent, shareTitle);
			}
		}

		return null;
	}

	/**
	 * Re-reads the resource array on each call. Position 0 with entry "a.jpg" gives
	 * "Gallery99690/gallery_8/a.jpg"; an out-of-range position or an empty entry gives "".
	 */
	private String getPhotoPath(final int position) {
		String[] mGalleryImages = getResources().getStringArray(R.array.Gallery99690_photo_files);
		if ((position < 0) || (position >= mGalleryImages.length)) {
			return "";
		} else {
			final String assetName = mGalleryImages[position];
			if ("".equals(assetName)) {
				return "";
			} else {
				return "Gallery99690/gallery_8/" + assetName;
			}
		}
	}

	private void setWallpaper(final int position) {
		if (wallpaperEnabled) {
			// The chooser path is used on API 9 and later, or when WallpaperHelper.useChooser() is
			// true. Only an older release without the chooser streams the asset into
			// WallpaperManager here.
			if (!(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.useChooser()) {
				attachAsWallpaper(position);
			} else {
				String assetName = getPhotoPath(position);
				if (assetName != "") {
					try {
						// The flag is raised before setStream so that the wallpaper-changed
						// broadcast finds it set; it is lowered again if opening or writing fails.
						wallpaperSetPending = true;
						try (InputStream is = getResources().getAssets().open(assetName)) {
							WallpaperManager mgr = WallpaperManager.getInstance(this);
							mgr.setStream(is);
						}
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void attachAsWallpaper(final int position) {
		if (wallpaperEnabled) {
			String assetName = getPhotoPath(position);
			if (assetName != "") {

				// wallpaperEnabled is true at this point, so the export always uses the
				// "wallpaper" base name.
				Uri exportedPhotoUri = exportPhotoToPictures(position, wallpaperEnabled);

				// Get a media content Uri for the exported file (file://)
				File photo = new File(exportedPhotoUri.getPath());
				Uri contentUri = getMediaStoreUri(this, photo);

				if (contentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					String title = getString(R.string.set_as_chooser_title);
					Intent chooser = Intent.createChooser(intent, title);
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						this.startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// When no app handles ACTION_ATTACH_DATA, the helper's fallback is shown
						// if it has one; otherwise the asset is streamed directly into
						// WallpaperManager.
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								if (assetName != "") {
									try {
										wallpaperSetPending = true;
										try (InputStream is = getResources().getAssets().open(assetName)) {
											WallpaperManager mgr = WallpaperManager.getInstance(this);
											mgr.setStream(is);
										}
										getActivityTitleForAnalytics();
									} catch (IOException ex) {
										wallpaperSetPending = false;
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
	 * Looks up the image row whose DATA column equals the absolute path and builds its content Uri
	 * from _ID; for example, id 42 gives EXTERNAL_CONTENT_URI/42. If no row matches and the file
	 * exists, a new row is inserted and that Uri returned; otherwise the result is null.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{BaseColumns._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);

		// The cursor is closed on both the found and not-found paths before any later query or
		// insert.
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * While dragging, the current page and the next one are both partly visible, so both receive
	 * the captions state.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset) {
		updateFragmentAt(position, captionsShown,false);
		updateFragmentAt(position + 1, captionsShown,false);
	}

	@Override
	public final void onPageSelected(int position) {
		this.viewPager.pageState = null;
		updateFragmentAt(position, captionsShown,false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery99690_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps each unpinned detail style for its pinned equivalent; any other style id is returned
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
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
		// The parent counts as reachable only when the shared ThemeChecker matches the "material"
		// theme.
		return parentHelper.matchesTheme(this, "material");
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
		final int selectedItem = viewPager.getCurrentItem();
		if (selectedItem != -1) {
			// The group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for
			// share. Group 2 is consumed without action, and any other group goes to super.
			switch (item.getGroupId()) {
				case 1: {
					// Set as wallpaper
					if (wallpaperEnabled) {
						setWallpaperWithPermission();
					}

					return true;
				}

				case 2: {
					return true;
				}

				case 3: {
					if (shareEnabled) {
						// Share
						final Intent intent = createShareChooser(selectedItem);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				}
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * captionsShown must be set before the adapter is created, because getItem reads it for each
	 * new fragment. The adapter must also be attached before setCurrentItem.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery99690_activity_title);

		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsShown = captionsEnabled;
		}
		settings = CaptionHelper.create(this);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Set up ViewPager and backing adapter
		viewPager = (PhotoViewPager) findViewById(R.id.pager);

		// Margin
		final int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(marginPixels);

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);

		// Restore index originally specified by extras once our adapter is set up
		if (restoreIndexOnCreate) {
			final Bundle extras = getIntent().getExtras();
			int newIndex = -1;
			if (extras != null) {
				newIndex = extras.getInt("index_position", -1);
			}
			// -1 means no index was passed, so the pager stays on its first page.
			if (newIndex != -1) {
				viewPager.setCurrentItem(newIndex, false);
			}
		}

		LinearLayout contentAdFrame = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdFrame,
				AdConfig.CONTENT);
	}

	/**
	 * The group ids 1 and 3 set here are what onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * The inflated menu loses the captions and wallpaper items when those features are off. Share
	 * is added in code with the R.id.share id that onOptionsItemSelected handles, and is shown as
	 * an action with an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);	
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);	
			}
		}

		if (shareEnabled) {
			MenuItem shareButton = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareButton != null) {
				shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (shareButton != null) {
				shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareButton.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdFrame = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdFrame,
				AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The active page is updated with hard set to true. Other live fragments are reached
			// through the adapter's weak references and updated with hard set to false; references
			// that were cleared or collected give null and are skipped.
			case R.id.captions: {
				captionsShown = !captionsShown;

				final int activeIndex = viewPager.getCurrentItem();

				// Update active fragment
				updateFragmentAt(activeIndex, captionsShown, true);

				// Update inactive fragments
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment photoViewerFragment = (fragmentRef != null) ? (PhotoViewerFragment) fragmentRef.get() : null;
					if ((i != activeIndex) && (photoViewerFragment != null)) {
						photoViewerFragment.setCaptionsVisible(captionsShown, false);
					}
				}

				return true;
			}

			case R.id.set_as_wallpaper: {
				// Set as wallpaper
				setWallpaperWithPermission();
				return true;
			}

			case R.id.share: {
				// Share
				Intent chooser = createShareChooser(viewPager.getCurrentItem());
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
			}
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
			// The case value matches the request code used in setWallpaperWithPermission; every
			// other code goes to super.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// Yes, it's granted
					setWallpaper(viewPager.getCurrentItem());
				}
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Reads the same "CaptionState" key written in onSaveInstanceState, with true as the default.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", captionsShown);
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
	 * Keeps a weak reference to each instantiated fragment by position, so the captions toggle can
	 * reach live pages without keeping them in memory. Its page count is the length of the photo
	 * file array.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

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
			return getResources().getStringArray(R.array.Gallery99690_photo_files).length;
		}

		/**
		 * The file, title and caption arrays are indexed by the same position, so each must have
		 * at least getCount() entries. Each fragment starts with the captionsShown value at the
		 * time it is created.
		 */
		@Override
		public final Fragment getItem(int position) {
			final Resources resources = getResources();
			if (resources != null) {
				final String[] mGalleryImages = resources.getStringArray(R.array.Gallery99690_photo_files);
				final String[] mGalleryTitles = resources.getStringArray(R.array.Gallery99690_photo_titles);
				final String[] mGalleryCaptions = resources.getStringArray(R.array.Gallery99690_photo_captions);
				if (mGalleryImages != null && mGalleryTitles != null && mGalleryCaptions != null) {
					return PhotoViewerFragment.newInstance("Gallery99690/gallery_8/" + mGalleryImages[position],
							mGalleryTitles[position], mGalleryCaptions[position],
							captionsShown, settings);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object fragObj = super.instantiateItem(container, position);
			if (fragObj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) fragObj;
				// Replaces any earlier reference at this position, so the map holds the latest
				// fragment for each page.
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return fragObj;
		}
	}
}
