/*
 * Shows a swipeable, full-screen gallery of photos that ship as app assets, listed by three
 * parallel resource arrays of file names, titles and captions. The pager adapter builds one viewer
 * fragment per file entry and keeps weak references to live fragments so the caption toggle can
 * reach them. Caption visibility is one activity-wide flag, kept across recreation through the
 * saved-state bundle. Menu actions feed two flows: sharing copies the asset into private storage
 * and exposes it through a file provider, while setting a wallpaper first checks the
 * external-storage write permission and then either copies the asset into the public Pictures
 * folder for a system "set as" chooser or streams it straight to the wallpaper manager. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy confirms a wallpaper
 * change that this activity started.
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so scrolling and page selection push the current
 * caption state onto the pages that come into view.
 */
public class Gallery99684_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    int currentIndex = -1;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * When true, onCreate opens the pager at the int extra "index_position" of the launching
     * intent; a missing extra or missing extras give -1, which leaves the pager on its first page.
     */
    private boolean useIntentIndex = true;

	/**
	 * Bundle key under which onSaveInstanceState stores captionState and onCreate and
	 * onRestoreInstanceState read it back.
	 */
	private static final String CAPTIONS_KEY = "CaptionState";
	
	/**
	 * Fixed once per instance from the device check. When false, the wallpaper options item is
	 * removed, no wallpaper context item is added, and both wallpaper methods return at once.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

    /**
     * Set to 2 by setWallpaperWithPermission and used by the rationale dialog's request;
     * onRequestPermissionsResult reacts only to code 2.
     */
    private int permissionRequestCode;

    
	/**
	 * Listens for ACTION_WALLPAPER_CHANGED while the activity exists; see onCreate and onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set true just before the asset is streamed to WallpaperManager and false on failure or once
	 * the success toast is shown, so wallpaper changes made while it is false produce no toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsEnabled, is replaced in onCreate and onRestoreInstanceState, is handed
	 * to each new fragment by getItem, and is flipped by the captions menu item.
	 */
	private boolean captionState = captionsEnabled;

	/**
	 * Created in onCreate before the adapter is attached, and passed into every fragment that
	 * getItem creates.
	 */
	private CaptionHelper viewerSettings = null;

    /**
     * Fragment adapter for view pager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter   {
		
		/**
		 * Maps a page position to the fragment last returned by instantiateItem. References are
		 * weak so the map does not keep fragments alive after the adapter releases them;
		 * destroyItem clears a reference but leaves its entry, so a lookup can return a reference
		 * whose get() is null.
		 */
		Map<Integer, WeakReference<android.support.v4.app.Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The base class removes and saves the fragment first; only then is the weak reference
			// for that position cleared.
			super.destroyItem(container, position, object);
			WeakReference<android.support.v4.app.Fragment> reference = fragmentRefs.get(position);
			if (reference != null) {
				reference.clear();
			}
		}

        @Override
        public final int getCount() {
        	// Read from resources on each call, so the page count equals the length of the file
        	// array; the title and caption arrays must have at least as many entries, because
        	// getItem indexes all three at the same position.
        	return getResources().getStringArray(R.array.Gallery99684_photo_files).length;
        }

        @Override
        public final android.support.v4.app.Fragment getItem(int position) {
        	Resources res = getResources();
        	// Returning null here gives the pager no fragment for the position.
        	if (res == null) {
        		return null;
        	}
        	String[] files = res.getStringArray(R.array.Gallery99684_photo_files);
        	String[] titles = res.getStringArray(R.array.Gallery99684_photo_titles);
        	String[] captions = res.getStringArray(R.array.Gallery99684_photo_captions);
        	if (files == null || titles == null || captions == null) {
        		return null;
        	}
            // The asset path uses the same folder prefix as getPhotoPath, so viewer, share and
            // wallpaper read the same file. captionState is captured at creation; later toggles
            // reach existing fragments through setCaptionsVisible.
            return PhotoViewerFragment.newInstance("Gallery99684/gallery_2/" + files[position], titles[position], captions[position], captionState, viewerSettings);
        }
		
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
        	// updateFragment also calls this to look up the fragment at a position. Each non-null
        	// result replaces the weak reference stored for that position, clearing the older one
        	// first.
        	Object object = super.instantiateItem(container, position);
        	if (object != null) {
        		// The cast holds because getItem creates only PhotoViewerFragment instances.
        		PhotoViewerFragment fragment = (PhotoViewerFragment) object;
        		WeakReference<android.support.v4.app.Fragment> reference = fragmentRefs.get(position);
        		if (reference != null) {
        			reference.clear();
        		}
        		fragmentRefs.put(position, new WeakReference<android.support.v4.app.Fragment>(fragment));
        	}
        	return object;
        }
    }

    final class WallpaperSetReceiver extends BroadcastReceiver {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		// Reacts only to a change this activity started, and clears the flag so a second
    		// change broadcast shows nothing.
    		if (wallpaperPending) {
    			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
    			
    		}
    	}
	}

    // copies the photo asset into the public pictures folder and returns its file uri
    private Uri savePhotoToPictures(int aPosition, boolean forWallpaper) {
        // An empty string means the position is out of range or its array entry is empty.
        String photoFileUri = getPhotoPath(aPosition);

        if (photoFileUri == "") {
            return null;
        }

        Uri sourceFile = Uri.parse(photoFileUri);

        if (sourceFile == null) {
            return null;
        }

        String inputFileName = sourceFile.getLastPathSegment();
        // Keeps the extension with its dot: a last segment of "beach.jpg" gives ".jpg".
        String outputFileExtension = inputFileName.substring(inputFileName.lastIndexOf("."));
        // A wallpaper copy keeps the extension but takes the base name "wallpaper", so
        // uniqueFileUri turns repeated copies into wallpaper.jpg, wallpaper1.jpg and so on; a
        // non-wallpaper copy keeps its asset name.
        if (forWallpaper) {
            if (inputFileName != null && !"".equals(inputFileName)) {
                outputFileExtension = inputFileName.substring(inputFileName.lastIndexOf("."));
                inputFileName = "wallpaper";
            } else {
                inputFileName = "wallpaper";
                outputFileExtension = ".jpg";
            }
        } else if (inputFileName == null || "".equals(inputFileName)) {
            inputFileName = "image";
            outputFileExtension = ".jpg";
        }

        File picturesDir = null;
        // From Froyo on, the platform's public Pictures directory is used; older versions build
        // the same "Pictures" path under the external storage root. Both end in the "Save The
        // Date" subfolder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Save The Date");
        } else {
            picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "Save The Date");
        }

        // Creates the subfolder and any missing parents on first use.
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }

        String targetPath = picturesDir.getAbsolutePath();
        String targetUri = null;
        if (targetPath != null) {
            targetUri = uniqueFileUri(targetPath, inputFileName, outputFileExtension);
        }

        Uri targetUriObj = null;
        File targetFile = null;
        if (targetUri != null) {
            targetUriObj = Uri.parse(targetUri);
            if (targetUriObj != null) {
                targetFile = new File(targetUriObj.getPath());
            }
        }

        if (targetFile != null) {
            try {
                // openFd only works for assets stored uncompressed in the APK. Otherwise it
                // throws, and the catch below logs the error, deletes the partial copy and shows
                // the failure.
                copyAsset(getResources().getAssets().openFd(photoFileUri), targetFile);
                // The media scanner broadcast makes the new copy visible to gallery apps.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUriObj);
                sendBroadcast(scanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // The URI is still returned after this branch, but its file is gone, so
                // findMediaUri then finds no file and setWallpaperViaChooser stops. The result is
                // null only when no target path could be formed.
                targetFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return targetUriObj;
    }

    /**
     * Maps an image file to its MediaStore content URI by matching the DATA column against the
     * absolute path; a row with id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With no row,
     * an existing file is inserted as a new row holding only its path, and a missing file gives
     * null.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        // The cursor is closed on both branches before any return.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Picks the first free name by counting up from 0: with prefix "wallpaper" and suffix ".jpg"
     * it tries wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg, and so on. Existence is checked
     * only at call time.
     */
    private static String uniqueFileUri(String imagesFolder, String prefix, String suffix) {
        int n = 0;
        String filename = prefix + suffix;

        File file = new File(imagesFolder, filename);
        while (file.exists()) {
            n++;
            filename = prefix + n + suffix;
            file = new File(imagesFolder, filename);
        }

        return "file://" + imagesFolder + File.separator + filename;
    }

    /**
     * Entry point for both wallpaper menu actions. With the write permission already granted it
     * sets the current page as wallpaper at once; otherwise it asks, possibly after a rationale
     * dialog, and onRequestPermissionsResult continues the flow.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested
                // again once the user confirms the dialog.
                showRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Positive and negative buttons share this listener; only the positive
                        // button requests the permission, and the negative one just closes the
                        // dialog without setting a wallpaper.
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery99684_Content.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                });
            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, so onPageScrolled can pass position + 1 on the
     * last page. The fragment is reached through instantiateItem, which also refreshes its weak
     * reference.
     */
    private void updateFragment(int position, boolean applyCaptions, boolean isCurrent) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(applyCaptions, isCurrent);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are logged and rethrown so
     * savePhotoToPictures can delete the partial file; the finally block closes the input stream
     * before the output stream.
     */
    private static void copyAsset(AssetFileDescriptor inputFd, File outputFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            final byte buffer[] = new byte[8192];
            in = new BufferedInputStream(inputFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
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
     * Both buttons get the same listener, which tells them apart by the button id passed to
     * onClick.
     */
    private void showRationale(String aMessage, DialogInterface.OnClickListener aClickListener) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(aMessage)
                .setPositiveButton(aClickListener)
        .setNegativeButton(aClickListener);

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        // 4. Show dialogue as rationale
        dialog.show();
    }


    /**
     * Copies the asset into the app's private files directory under the current milliseconds plus
     * the asset's extension, for example "12345.jpg", then wraps it in a content URI from the file
     * provider with read permission granted. A disabled feature, an empty path or any exception
     * during copy or URI creation gives null.
     */
    private Intent buildShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String photoFilePath = getPhotoPath(position);

        if (photoFilePath == "") {
            return null;
        }
        String fileName = photoFilePath.substring(photoFilePath.lastIndexOf("."));

        // The timestamp keeps files from successive shares from overwriting each other.
        String timestamp = String.valueOf(System.currentTimeMillis());
        fileName = timestamp + fileName;


        File sharedImageFile = new File(getFilesDir(), fileName);

        try (java.io.InputStream imageData = getAssets().open(photoFilePath);
             FileOutputStream fos = new FileOutputStream(sharedImageFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            // The loop ends when read returns -1 at the end of the asset.
            while ((bytesRead = imageData.read(buffer, 0, 1024)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }


            // The provider authority is the package name followed by ".provider".
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", sharedImageFile);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
            return null;
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled from resources. Null means sharing is
     * disabled or the intent could not be built, and both callers check for null before starting
     * it.
     */
    private Intent createShareChooser(int position) {
        if (!shareEnabled) {
            return null; // feature disabled
        }

        Intent shareIntent = buildShareIntent(position);

        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        } else {
            return null;
        }
    }
    
	/**
	 * Turns a page position into an asset path: with files[3] equal to "x.png", position 3 gives
	 * "Gallery99684/gallery_2/x.png". A position outside the array or an empty entry gives "",
	 * which callers treat as nothing to act on.
	 */
	private String getPhotoPath(int aPosition) {
    	String[] files = getResources().getStringArray(R.array.Gallery99684_photo_files);
        if (aPosition < 0 || aPosition >= files.length) {
        	return "";
        }
        
        if ("".equals(files[aPosition])) {
        	return "";
        }
        return "Gallery99684/gallery_2/" + files[aPosition];
	}

    
	private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
        	return; // feature disabled
        }
        
        // From Gingerbread on, or whenever the helper asks for it, the chooser flow is used;
        // direct streaming runs only on older versions without that request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
        	setWallpaperViaChooser(position);
        } else {
        	String photoFilePath = getPhotoPath(position);
        	if (photoFilePath == "") {
        		return;
        	}
        	
            try {
            	// The flag is raised before setStream so the change broadcast caused by this call
            	// shows the success toast.
            	wallpaperPending = true;
            	try (InputStream imageData = getResources().getAssets().open(photoFilePath)) {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(imageData);
				}
				getActivityTitleForAnalytics();
			} catch (IOException e) {
				wallpaperPending = false;
            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
        }
    }

	/**
	 * Runs asset copy to public Pictures, then MediaStore lookup or insert, then an
	 * ACTION_ATTACH_DATA chooser so the user picks the app that sets the wallpaper. It returns
	 * quietly when the path is empty or no media URI is found.
	 */
	private void setWallpaperViaChooser(int position) {
		if (!wallpaperEnabled) {
			return; // feature disabled
		}

		String photoFilePath = getPhotoPath(position);
		if (photoFilePath == "") {
			return;
		}

		// wallpaperEnabled is always true at this point, so the copy is named "wallpaper" with the
		// asset's extension.
		Uri photoUri = savePhotoToPictures(position, wallpaperEnabled);
		Uri newImageUri = findMediaUri(this, new File(photoUri.getPath()));

		if (newImageUri == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(newImageUri, "image/*");
		intent.putExtra("mimeType", "image/*");
		// The grant flags let the chosen app read and write the MediaStore entry.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
		// NEW_TASK is added to the chooser intent before it is started.
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		getActivityTitleForAnalytics();

		try {
			startActivity(chooserIntent);
		} catch (ActivityNotFoundException activityNotFoundException) {
			// When no app can take the chooser intent, the helper's fallback is shown if it has
			// one; otherwise the asset is streamed directly, as setWallpaper does on older
			// versions.
			if (WallpaperHelper.hasFallback()) {
				WallpaperHelper.showFallback(this);
				return;
			}

			try {
				if (photoFilePath != "") {
					try {
						wallpaperPending = true;
						try (InputStream imageData = getResources().getAssets().open(photoFilePath)) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(imageData);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} catch (NullPointerException e) {
				// No action necessary
			}
		}
	}

	@Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * One checker shared by all instances; isParentReachable asks it whether the current theme
     * matches "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    
    @Override
    protected boolean isParentReachable() {
        // The "true &" leaves the result equal to the theme check alone.
        return true & themeChecker.matchesTheme(Gallery99684_Content.this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both handled actions act on the page showing in the pager when the item is chosen.
        int position = viewPager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares;
        // group 2 is consumed without doing anything.
        switch (item.getGroupId()) {
        case 1:
        	if (wallpaperEnabled) {
        		setWallpaperWithPermission();
        	}
            return true;
        case 2:
            return true;
        case 3:
        	if (shareEnabled) {
	        	Intent shareIntent = createShareChooser(position);
	        	if (shareIntent != null) {
	        		startActivity(shareIntent);
	        	}
        	}
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setToolbarTitle(R.string.Gallery99684_activity_title);

        // A recreated activity takes the saved flag, defaulting to true if the key is missing; a
        // fresh start uses captionsEnabled.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTIONS_KEY, true) : captionsEnabled;
		
		// Must be ready before the adapter is attached, because getItem passes it to each new
		// fragment.
		viewerSettings = CaptionHelper.create(Gallery99684_Content.this);
        
        // configure the wallpaper change receiver
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	// Paired with the unregisterReceiver call in onDestroy; dropping either half breaks the
    	// pairing.
    	registerReceiver(wallpaperReceiver, intentFilter);

    	pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // InstantiatePagerAdapter (FragmentActivity)
        {
            viewPager = (PhotoViewPager)findViewById(R.id.pager);
            
            // * add margin between images (for horizontal swipe)
            int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            viewPager.setPageMargin(pageMargin);
            
            viewPager.setAdapter(pagerAdapter);
        }

        // InitializeGalleryState (App-specific)
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = extras != null ? extras.getInt("index_position", -1) : -1;

            // The jump has no animation, so the gallery opens directly on the requested photo.
            if (index != -1 )
                viewPager.setCurrentItem(index, false);
        }

        // The same ad layout is filled again by onDelayedAdLoad.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Group ids 1 and 3 here are the values onContextItemSelected switches on.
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

        // The inflated menu holds the captions and wallpaper items; each is removed when its
        // feature is disabled.
        if (menu != null) {
        	if (!captionsEnabled) {
				// Captions disabled
        		menu.removeItem(R.id.captions);
        	}

        	if (!wallpaperEnabled) {
        		// Wallpaper disabled
        		menu.removeItem(R.id.set_as_wallpaper);
        	}
		}
        // The share item is added in code, always shown as an action with a share icon, and
        // handled by the R.id.share case in onOptionsItemSelected.
        if (shareEnabled) {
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
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    	// unbind the wallpaper change receiver
    	unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.set_as_wallpaper:
            setWallpaperWithPermission();
        	return true;
        case R.id.captions:
        	// The current page is updated first with isCurrent true; the loop then gives every
        	// other live cached fragment the new state with isCurrent false. Positions whose
        	// reference was cleared or collected are skipped, and fragments made later get the new
        	// state from getItem.
        	captionState = !captionState;
        	int position = viewPager.getCurrentItem();
        	updateFragment(position, captionState, true);
        	
        	// apply the caption state to all cached fragments except the current one
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
            	Fragment fragment = null;
            	WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
            	if (reference != null) {
            		fragment = reference.get();
            	}
            	PhotoViewerFragment f = (PhotoViewerFragment) fragment;
            	if (i == position || f == null) {
            		continue;
            	}
            	f.setCaptionsVisible(captionState, false);
            }
            return true;
        case R.id.share:
        	Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
        	if (shareIntent != null) {
        		startActivity(shareIntent);
        	}
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {

        switch (aRequestCode) {

            // Code 2 is the one used by setWallpaperWithPermission. On a grant, the wallpaper is
            // taken from the page current when the user answers, not when the request was made.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (aGrantResults.length > 0
                        && aGrantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, set the wallpaper
                    setWallpaper(viewPager.getCurrentItem());
                }

                return;
            }

            default:
                super.onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key with the same default of true that onCreate uses.
            captionState = savedInstanceState.getBoolean(CAPTIONS_KEY, true);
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
        	// Stored after the superclass has written its own state into the bundle.
        	outState.putBoolean(CAPTIONS_KEY, captionState);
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
    public final void onPageScrollStateChanged(int state) {
    }

    /** called when the page is scrolled */
    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // While a drag is in progress both visible pages, the one at position and the next, get
        // the current caption state as non-current pages.
        updateFragment(position, captionState, false);
        updateFragment(position + 1, captionState, false);
    }

    /** refreshes the caption state of the page at the given position */
    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pageState before refreshing the newly selected page; here captions
        // are applied with isCurrent false, unlike the captions toggle.
        viewPager.pageState = null;
        updateFragment(position, captionState, false);
    }
    
    @Override
    protected int getDetailOverridesResId() {
		int detailOverridesResId = super.getDetailOverridesResId();
		// Maps each unpinned detail style to its pinned counterpart and returns any other style
		// unchanged.
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return detailOverridesResId;
	}
    
    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery99684_activity_title);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The names come from a resource array shared with other activities rather than from this
        // class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
