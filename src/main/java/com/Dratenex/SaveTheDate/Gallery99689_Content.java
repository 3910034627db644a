/*
 * Displays a pager of photos bundled as app assets and lets the user toggle captions, set a photo
 * as wallpaper, or share it. Three parallel string arrays supply each photo's file name, title and
 * caption. onCreate wires PhotoPagerAdapter to the pager, and caption visibility reaches the
 * fragments through the adapter's weak-reference cache. The wallpaper path runs through a
 * storage-permission check, then setAsWallpaper, then launchSetAsIntent, which copies the asset to
 * public Pictures, resolves a MediaStore Uri and offers an attach chooser, with WallpaperManager
 * as a fallback. Sharing copies the asset to internal storage and sends a FileProvider Uri. The
 * wallpaperPending flag is shared with WallpaperSetReceiver so a success toast follows only a
 * request made here.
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
import android.content.res.AssetManager;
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

public class Gallery99689_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	private Uri copyAssetToPictures(int position, boolean isWallpaper){
		String photoPath = getPhotoAssetPath (position);
		String savedPhotoPath = null;
		if (photoPath != "") {
			Uri photoImage = Uri.parse (photoPath);
			if (photoImage != null) {
				String lastPathSegment = photoImage.getLastPathSegment ();		
				String baseFileName = lastPathSegment;
				String baseFileExtension = lastPathSegment.substring (lastPathSegment.lastIndexOf ("."));

				if (isWallpaper) {
					if ((lastPathSegment == null) || ("".equals (lastPathSegment))) {
						baseFileName = "wallpaper";
						baseFileExtension = ".jpg";			
					}
					else {
						baseFileName = "wallpaper";
						baseFileExtension = lastPathSegment.substring (lastPathSegment.lastIndexOf ("."));			
					}	
				}
				else {
					if ((lastPathSegment == null) || ("".equals (lastPathSegment))) {
						baseFileName = "image";
						baseFileExtension = ".jpg";			
					}
				}

				// Get the media storage directory
				File appStorageDir;
				// getExternalStoragePublicDirectory exists only from API 8, so older devices build
				// the same Pictures path by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					appStorageDir = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Save The Date");
					}
				else {		
					appStorageDir = new File (Environment.getExternalStorageDirectory () + File.separator + "Pictures" + File.separator + "Save The Date");
				}
				
				// Create the storage directory if it does not exist
				if ( !appStorageDir.exists () ){
					// The result of mkdirs is not checked. If the folder is missing, opening the
					// output file throws an IOException, and the catch below handles it.
					appStorageDir.mkdirs ();
				}

				File saveFile = null;

				// Create a media file name
				String filePath = appStorageDir.getAbsolutePath ();

				if (filePath != null) {
					savedPhotoPath = buildUniquePath (filePath, baseFileName, baseFileExtension);
				}
				Uri savedPhotoUri = null;
				if (savedPhotoPath != null) {
					savedPhotoUri = Uri.parse (savedPhotoPath);
					if (savedPhotoUri != null) {
						saveFile = new File (savedPhotoUri.getPath ());
					}
				}

				if (saveFile != null) {
					try {
						AssetManager assetManager = getResources ().getAssets ();
						// openFd works only for assets stored uncompressed in the package.
						// Otherwise it throws, and the IOException is caught below, where a
						// partial copy is deleted and the failure shown.
						AssetFileDescriptor assetFd = assetManager.openFd (photoPath);
						copyDescriptorToFile (assetFd, saveFile);
						// Tell the media scanner about the new file so that it is immediately available to the user.
						Intent mediaScanIntent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedPhotoUri);
						sendBroadcast (mediaScanIntent);
					} catch (IOException e) {
						// On a failed copy, the partly written file is deleted before the failure
						// toast is shown.
						e.printStackTrace ();
						saveFile.delete ();
						Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ();
					}
				}
				return savedPhotoUri;
			}
		}
		return null;
	}


	 
	
    /**
     * Finds the MediaStore content Uri of an image by matching its absolute path against the DATA
     * column. For example, a matching row with _ID 42 yields EXTERNAL_CONTENT_URI/42. With no row,
     * an existing file is inserted with only its path, and the new Uri is returned. A missing file
     * gives null. The cursor is closed on both branches before returning.
     */
    private static Uri getMediaUriForFile(Context context, File file){

        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
	
	
	int selectedPosition = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra from the launching intent.
	 */
	private boolean restorePosition = true;
	/**
	 * Computed once, when the activity is constructed. It gates the wallpaper menu items and every
	 * step of the set-wallpaper path.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported ();
	private boolean shareEnabled = true; 
	private boolean captionsDefault = true;
	/**
	 * Set to 2 before any permission request. onRequestPermissionsResult acts only on code 2.
	 */
	private int permissionRequestCode = 0; 

	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, so the two calls
	 * must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver ();

	/**
	 * Set true just before the wallpaper stream is applied. It is cleared by the receiver after
	 * its toast, or by an IOException, so broadcasts from other wallpaper changes stay silent.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Saved and restored under the "CaptionState" key. It is passed to each new fragment in
	 * getItem and pushed to existing ones on page events.
	 */
	private boolean captionsShown = captionsDefault;
	private CaptionHelper captionHelper = null;
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker ();
	
	@Override
	public String[] getParentClassNamesArray () {
		return getResources ().getStringArray (R.array.activity_000_classes);
	}

	/**
	 * Check for needed permission to WRITE_EXTERNAL_STORAGE, and then set the displayed photo as wallpaper.
	 * If the user has not granted permission, display a request explaining the need.
	 */
	private void checkStoragePermissionThenSet () {
		// When permission is already granted, the wallpaper is set at once from the current page.
		// Otherwise the request completes asynchronously, and onRequestPermissionsResult sets the
		// wallpaper from whatever page is current when the result arrives.
		permissionRequestCode = 2;
		int hasStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener () {
					public final void onClick (DialogInterface dialog, int buttonId) {
						if (buttonId == DialogInterface.BUTTON_POSITIVE) {
							// The same listener serves both dialog buttons, so only the positive
							// button leads to a request; the negative one just closes the dialog.
							ActivityCompat.requestPermissions (	Gallery99689_Content.this, new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
			        }
				};
				showPermissionRationale (getString (R.string.file_save_permission_request), clickListener);
			}
			else {
				ActivityCompat.requestPermissions (this, new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);	
			}
		}
		else {
			setAsWallpaper (pager.getCurrentItem ());
		}
	}
	
	/**
	 * Out-of-range positions are ignored, so callers may pass position + 1 at the last page.
	 * instantiateItem returns the fragment the adapter already holds for that position, or creates
	 * one through getItem. It also refreshes the cache entry.
	 */
	private void refreshFragmentCaptions (int position, boolean showCaptions, boolean animateCaptions) {
		if ((position >= 0) && (position < pagerAdapter.getCount ())) {
			PhotoViewerFragment positionFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem (pager , position);
			if (positionFragment != null) {
				positionFragment.setCaptionsVisible (showCaptions, animateCaptions);	
			}
		}
	}
	
	/**
	 * Streams the descriptor's contents into outputFile through an 8 KB buffer until read returns
	 * -1. Any IOException is printed and rethrown. The finally block closes the input, then the
	 * output, and rethrows a failure from closing.
	 */
	private static void copyDescriptorToFile (AssetFileDescriptor assetFile, File outputFile) throws IOException {

		  InputStream in = null;
		  OutputStream out = null;

		  try {
		    byte[] buffer = new byte[8192];
		    in = new BufferedInputStream (assetFile.createInputStream ());
		    out = new BufferedOutputStream (new FileOutputStream (outputFile));

		    int numRead = 0;
		    while ((numRead = in.read (buffer)) != -1) {
		      out.write (buffer, 0, numRead);
		    }
		  } catch (IOException ex) {
		    ex.printStackTrace ();
		    throw (ex);
		  } finally {
		    try {
		    	if (in != null) {
		    		in.close ();
		    	}
		    	if (out != null) {
		    		out.close ();
		    	}
		    } catch (IOException ex) {
		        ex.printStackTrace ();
		        throw (ex);	      
		    }
		  }
	}
	
    private static String buildUniquePath(String directory, String fileName, String extension) {
    	String uniqueName = fileName + extension;
    	File candidate = new File(directory, uniqueName);
    	int index=0;
    	while (candidate.exists()) {
    		index++;
    		uniqueName = fileName + index + extension;
    		candidate = new File(directory, uniqueName);
    	}
    	return "file://"+directory+File.separator+uniqueName;
    }


	@Override
	protected String getActivityTitleForAnalytics () {
		return getString (R.string.Gallery99689_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics () {
		return "Photo";
	}

	

    @Override 
    protected int getDetailOverridesResId () {
		// Maps each unpinned detail style to its pinned counterpart, so this screen always uses a
		// pinned variant; any other style passes through unchanged.
		int result = super.getDetailOverridesResId ();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
    }
	

	/**
	 * Get the asset path of a photo.
	 * @param index The index of the photo to retrieve the asset path for.
	 * @return      The asset path to the photo, or an empty string if there is none.
	 */
	private String getPhotoAssetPath (int index) {
		// For example, index 0 with entry "a.jpg" returns "Gallery99689/gallery_7/a.jpg". A
		// negative index, one past the array, or an empty entry gives "".
		String [] photoPaths = getResources ().getStringArray (R.array.Gallery99689_photo_files);
		if ((index >= 0) && (index < photoPaths.length) && (!"".equals (photoPaths[index]))) {
			return "Gallery99689/gallery_7/"+photoPaths [index];
		}
		else {
			return "";
		}
	}

	
	@Override 
	protected boolean getHandleCustomWindowColor () {
		return false;
	}

	@Override
	protected boolean isDetailActivity () {
		return true;
	}
	

	@Override
	protected boolean isParentReachable () {
		// The parent is reachable only when the current theme matches "material".
		return (themeChecker.matchesTheme (this, "material"));
	}

	@Override
	protected boolean isToolbarEnabled () {
		return true;
	}	

	@Override
	public void onBackPressed () {
		super.onBackPressed ();
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		//Restore whether captions should be shown or hidden after the UI is rotated.
		if (savedInstanceState != null) {
			// A bundle without the key restores captions as shown.
			captionsShown = savedInstanceState.getBoolean ("CaptionState",true);
		}
		super.onRestoreInstanceState (savedInstanceState);
	}
	
	@Override
	public final void onPageScrollStateChanged (int newState) {
		return;
	}
	
	@Override
	public final void onPageScrolled (int position, float positionOffset) {
		// While a drag is in progress, both the page leaving and the page entering are refreshed
		// without animation, so the two visible pages agree on caption visibility.
		refreshFragmentCaptions (position, captionsShown, false);
		refreshFragmentCaptions (position + 1, captionsShown, false);
		return;
	}
	
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Maps a position to a weak reference to its fragment. onOptionsItemSelected walks it to
		 * update off-screen pages, and weak references let destroyed fragments be collected.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>> ();

		public PhotoPagerAdapter (FragmentManager frgManager) {
			super (frgManager);
		}
		
	    @Override
	    public final void destroyItem (ViewGroup container, int position, Object object) { 		
	    	super.destroyItem (container, position, object);
	    	// The map entry stays, but its referent is cleared, so the caption loop skips a
	    	// destroyed page.
	    	WeakReference<Fragment> refPosition = fragmentCache.get (position);
    		if (refPosition != null) {
    			refPosition.clear ();
    		}
		}
		
		 
		@Override
	    public final int getCount () {
	    	// Re-reads the array on each call, so the page count always equals the number of file
	    	// entries.
	    	return getResources ().getStringArray (R.array.Gallery99689_photo_files).length;
	    }
	    
	    
    	@Override
	    public final Fragment getItem (int position) {	    	
    		Resources res = getResources ();
    		if (res != null) {
	            // The three arrays are indexed in parallel, so titles and captions must be at
	            // least as long as the file list. The current captionsShown is passed so a newly
	            // built page matches the others.
	            String[] photo_files = res.getStringArray (R.array.Gallery99689_photo_files);
	            String[] photo_titles = res.getStringArray (R.array.Gallery99689_photo_titles);
	            String[] photo_captions = res.getStringArray (R.array.Gallery99689_photo_captions);	
	            if ((photo_files != null) && (photo_titles != null) && (photo_captions != null)) {
	            	String photo_file = "Gallery99689/gallery_7/"+photo_files[position];
	            	return PhotoViewerFragment.newInstance (photo_file, photo_titles[position], photo_captions[position], captionsShown, captionHelper);
	            }
    		}
    		return null;
	    }

    	
    	
    	@Override 
    	public final Object instantiateItem (ViewGroup container, int position) {
    		// The cast assumes every page is a PhotoViewerFragment, as getItem creates. Any older
    		// reference for this position is cleared before the new one is stored.
    		Object item = super.instantiateItem (container, position);
    		if (item != null) {
    			PhotoViewerFragment fragment = (PhotoViewerFragment) item;
    			WeakReference<Fragment> refPosition = fragmentCache.get (position);
    			if (refPosition != null) {
    				refPosition.clear ();
    			}
    			fragmentCache.put (position, new WeakReference<Fragment> (fragment));
    		}
    		return item;
    	}
	    
	}
	
	
	/**
	 * Shows a confirmation when the wallpaper changes after a set-wallpaper request.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// ACTION_WALLPAPER_CHANGED fires for any wallpaper change. The toast appears only
			// while a request from this screen is pending, and clearing the flag limits it to one
			// toast per request.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}	
	}

    @Override 
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setToolbarTitle (R.string.Gallery99689_activity_title);

		// The caption state is also read in onRestoreInstanceState, so both paths agree after
		// rotation.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean ("CaptionState",true);
		}
		else {
			captionsShown = captionsDefault;
		}
		
		// Created before the adapter because getItem hands this helper to every fragment it
		// builds.
		captionHelper = CaptionHelper.create (this);
	    	    
		// Listen for wallpaper changes to confirm a pending set-wallpaper request
		IntentFilter intentFilter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver (wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter (getSupportFragmentManager ());
		
		pager = (PhotoViewPager) findViewById (R.id.pager);
		
		// Converts 16 dp to pixels for the gap between pages. For example, at density 2.0 the gap
		// is 32 px.
		int marginPixels = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 16, getResources ().getDisplayMetrics ()); 
		
		pager.setPageMargin (marginPixels);
		pager.setAdapter (pagerAdapter);
		pager.setOnPageChangeListener (this);
				
		// An absent extra or a value of -1 leaves the pager on page 0. The jump is made without a
		// scroll animation.
		if (restorePosition) {
			int pagerPosition = -1;
			Bundle b = getIntent ().getExtras ();			
	        if (b != null) {
	        	pagerPosition = b.getInt ("index_position", -1);
	        }
	        
	        if (pagerPosition != -1) {
	        	pager.setCurrentItem (pagerPosition, false);
	        }
		}
		
		// The same ad is loaded again in onDelayedAdLoad.
		AdLoader.loadAd (this, (LinearLayout) findViewById (R.id.contentAdLayout), AdConfig.CONTENT);
	}
    
    @Override
    public final void onPageSelected (int position) {
		pager.pageState = null;
		refreshFragmentCaptions (position, captionsShown, false);
	}
	
    
    @Override
	public void onDelayedAdLoad () {
		super.onDelayedAdLoad ();
		AdLoader.loadAd (this, (LinearLayout) findViewById (R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
    
    @Override 
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu (menu, view, menuInfo);
    	menu.setHeaderTitle (R.string.photo_context_menu_title);
     	// The group id identifies each action: 1 for wallpaper, 3 for share. Every item id is 0,
     	// so onContextItemSelected switches on the group.
     	if (wallpaperEnabled) {
    		menu.add (1, 0, 0, R.string.photo_context_menu_wallpaper); 
    	}
    	if (shareEnabled) {
    		menu.add (3, 0, 0, R.string.photo_context_menu_share); 
    	}
    }
    
    
    @Override 
    public boolean onContextItemSelected (MenuItem contextMenuItem) {		
		// Groups not handled here fall through to the superclass.
		int position = pager.getCurrentItem ();
		if (position != -1) {
			switch (contextMenuItem.getGroupId ()) {
				case 1: //set as wallpaper
					if (wallpaperEnabled) {
						checkStoragePermissionThenSet ();
					}
					return true;
				case 2:
					return true;
				case 3: //share 
					if (shareEnabled) {
						Intent shareIntent = createShareChooser (position);
						if (shareIntent != null) {
							startActivity (shareIntent);
						}
					}
					return true;
			}
		}
		return super.onContextItemSelected (contextMenuItem);
	}
	
    
    /**
     * Build a send intent carrying a copy of the photo at the given index.
     * @return      The Intent object to be processed for sending, or null if the photo could not be attached.
     */
    private Intent createShareIntent (int index) {
    	// Copies the photo into the app's internal files folder, naming it by the current time in
    	// milliseconds plus the asset's extension, so repeated shares do not overwrite each other.
    	// The copy is shared through a FileProvider Uri. It returns null when sharing is off, the
    	// index has no photo, or any step throws.
    	Intent sendIntent = null;
    	if (shareEnabled) {
        	sendIntent = new Intent (android.content.Intent.ACTION_SEND);
        	sendIntent.setType ("image/*"); 		
    		String photoPath = getPhotoAssetPath (index);
    		if (photoPath != "") {
        		String lastPathSegment = photoPath.substring (photoPath.lastIndexOf ("."));
        		String baseFileName = ""+System.currentTimeMillis ();
        		String baseFileExtension = lastPathSegment;
        		
        		String fullFileName = baseFileName + baseFileExtension;
        		File targetFile = new File(getFilesDir(), fullFileName);
    	    	
        		// Unlike openFd, AssetManager.open also reads compressed assets. The loop stops as
        		// soon as read returns 0 or -1.
        		try (InputStream is = getAssets().open(photoPath);
        		     FileOutputStream fos = new FileOutputStream(targetFile)) {
        			byte[] buffer = new byte[1024];
        			int size;
        			while((size = is.read(buffer, 0, 1024)) > 0){
        				fos.write(buffer, 0, size);
        			}

	    			// The authority is the package name plus ".provider". The read-grant flag lets
	    			// the receiving app open the Uri without storage permission.
	    			Uri fileUri = FileProviderWrapper.getUriForFile (getApplicationContext(), getPackageName ()+".provider" , targetFile);
	    			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 	
	    			sendIntent.putExtra (Intent.EXTRA_STREAM, fileUri);    			
        		} catch(Exception e){
        			// Without the photo there is nothing to share
        			sendIntent = null;
        		}
        		
    		}
    		else {
    			sendIntent = null;
    		}
    	}
    	return sendIntent;
    }   
    
    
    private Intent createShareChooser (int index) {
    	Intent shareChooser = null;
    	if (shareEnabled) {
    		Intent shareIntent = createShareIntent (index);
    		if (shareIntent != null) {
        		// Share is offered only when an intent could be built, under the share_using
        		// chooser title.
        		shareChooser = Intent.createChooser (shareIntent, getString (R.string.share_using));
    		}
    	}
    	return shareChooser;
    }
    
    
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
	    MenuInflater inflater = getMenuInflater ();
	    inflater.inflate (R.menu.photo_viewer_options_menu, menu);
	    if (menu != null) {
	    	// Menu items are removed to match the feature flags. Share is then added in code with
	    	// the R.id.share id, which onOptionsItemSelected handles, and is always shown as a
	    	// toolbar action with its icon.
	    	if (!captionsDefault) {
	    		menu.removeItem (R.id.captions);
	    	}
	    	if (!wallpaperEnabled) {
	    		menu.removeItem (R.id.set_as_wallpaper);
	    	}
	    }	  
	    if (shareEnabled) {
	    	MenuItem shareItem = menu.add (0, R.id.share, 0, R.string.options_menu_share);
	    	if (shareItem != null) {
	    		shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS); 
		    	if (shareItem != null) {
		    		shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);		
	    			shareItem.setIcon (R.drawable.ic_share_black_24dp);
		    	}	
	    	}
	    }
	    return super.onCreateOptionsMenu (menu);	    
	}
	
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);
		if (outState != null) {
			// Paired with the reads in onCreate and onRestoreInstanceState under the same
			// "CaptionState" key.
			outState.putBoolean ("CaptionState", captionsShown);
		}
	}

	
	private void setAsWallpaper (int index) {
	    if (wallpaperEnabled) {
	    	// From Gingerbread on, or when the helper asks for a chooser, the photo goes through
	    	// launchSetAsIntent. Otherwise the asset stream is written straight to the system
	    	// wallpaper.
	    	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.useChooser ()) {
	    		launchSetAsIntent (index);
	    	}
	    	else {
	    		String photoPath = getPhotoAssetPath (index);
	    		if (photoPath != "") {
	    			try {
						// The flag is raised before setStream, so the WALLPAPER_CHANGED broadcast
						// it triggers finds it set. It is lowered again if the asset cannot be
						// read.
						wallpaperPending = true;
		    			try (InputStream photoStream = getResources ().getAssets ().open (photoPath)) {
		    				WallpaperManager.getInstance (this).setStream (photoStream);
		    			}
		    	    	getActivityTitleForAnalytics ();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText (Gallery99689_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ();
					}
	    		}
	    	}
	    	
	    }
	}
	
	private void launchSetAsIntent (int index) {
	    if (wallpaperEnabled) {
		    String photoPath = getPhotoAssetPath (index);
		    if (photoPath != "") {
		    	Uri savePhotoUri = null;
	    		// The copy in public Pictures lets getMediaUriForFile give other apps a content
	    		// Uri for the image.
	    		savePhotoUri = copyAssetToPictures (index, wallpaperEnabled); 
				
				Intent wallpaperIntent = null;
		    	File photoFile;
		    	Uri photoUri = null;
	        	photoFile = new File (savePhotoUri.getPath ());
	        	photoUri = getMediaUriForFile(this, photoFile);
	        	if (photoUri != null) {		            
	        		// ACTION_ATTACH_DATA with an image type lists the apps that can take the
	        		// picture, such as wallpaper setters. Read and write grants are attached, and
	        		// the result is wrapped in a chooser started in a new task.
	        		wallpaperIntent = new Intent (Intent.ACTION_ATTACH_DATA);
	        		wallpaperIntent.setDataAndType (photoUri, "image/*");
	        		wallpaperIntent.putExtra ("mimeType", "image/*");		        		
	        		wallpaperIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        		wallpaperIntent = Intent.createChooser (wallpaperIntent, getString (R.string.set_as_chooser_title));
	        		wallpaperIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	            	getActivityTitleForAnalytics ();
        			try  {
	        			startActivity (wallpaperIntent);	            			
		            	return;	
        			}
        			catch (ActivityNotFoundException cantLaunchEx) {
	            		// When no activity accepts the intent, a helper fallback is shown if one
	            		// exists. Otherwise the wallpaper is set directly, with the same
	            		// pending-flag handling as setAsWallpaper.
	            		if (WallpaperHelper.hasFallback ()) {
	            			WallpaperHelper.showFallback (this);
	            		}
	            		else {	
	            			// No activity can take the image; set it directly
	            			try {
			        			if (photoPath != "") {
					    			try {
										wallpaperPending = true;
						    			try (InputStream photoStream = getResources ().getAssets ().open (photoPath)) {
						    				WallpaperManager.getInstance (this).setStream (photoStream);
						    			}
						    	    	getActivityTitleForAnalytics ();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText (Gallery99689_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ();
									}
			        			}
	            			} catch (NullPointerException e) {
	            			}
	            		}	        			
        			}
        		}
		    }
		}
	}
	
	
	@Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	boolean handled = false;
		switch (item.getItemId ()) {
			case R.id.captions:
				// XOR with true flips the flag. The current page animates its change; cached
				// off-screen pages switch without animation, and pages not yet built pick up the
				// new value in getItem.
				captionsShown = captionsShown ^ true;
				
				int currentItem = pager.getCurrentItem ();
				
				refreshFragmentCaptions (currentItem, captionsShown, true);

				for (int i=0; i<pagerAdapter.getCount (); i++) {
					Fragment cachedFragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get (i);
					if (fragmentRef != null) {
						cachedFragment = fragmentRef.get ();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
					if ((i != currentItem) && (fragment != null)) {
						fragment.setCaptionsVisible (captionsShown, false);
					}
				}
				
				handled = true;
				
				break;
			case R.id.set_as_wallpaper:
		    	checkStoragePermissionThenSet ();
		    	handled = true;
				break;
	        case R.id.share:
	        	// Shares the page showing when the item is tapped. A null chooser starts nothing.
	        	Intent i = createShareChooser (pager.getCurrentItem ());
	        	if (i != null) {
	        		startActivity (i);
	        	}
		    	handled = true;
	          	break;		
			default:
				handled = super.onOptionsItemSelected (item); 
				break;	
		}
		return (handled);		    	
    }
	
	
    @Override
    public void onPause () {
    	super.onPause ();
    }
    

	@Override
    public void onRequestPermissionsResult (int requestCode, String permissions [], int [] grantResults) {
        // Only request code 2, the storage request, is handled. An empty grantResults array means
        // the dialog was cancelled, so nothing is set.
        switch (requestCode) {
            case 2: {
                // If the request is cancelled or unsuccessful, the array will be empty.
                if ((grantResults.length > 0) && (grantResults [0] == PackageManager.PERMISSION_GRANTED)) {          
                	setAsWallpaper (pager.getCurrentItem ());
                }
                break;
            }
            default:
        		super.onRequestPermissionsResult (requestCode, permissions, grantResults);
            return;
        }
    }
	

	
	@Override 
	public void onResume () { 
		super.onResume ();
	}

	
	@Override
	public void onStart () {
		super.onStart ();
	}

	
	@Override
	public void onStop() {
		super.onStop ();
	}

	
	@Override
	public void onDestroy () {
		super.onDestroy ();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver (wallpaperReceiver);
		return; 
	}

	
	private void showPermissionRationale (String rationale, DialogInterface.OnClickListener clickListener) {
	    // Both buttons share one listener, which tells them apart by button id.
	    new android.support.v7.app.AlertDialog.Builder (this).setMessage (rationale).setPositiveButton (clickListener).setNegativeButton (clickListener).create ().show ();
	}

	
    @Override
    protected void setContentView () {
    	// onCreate looks up R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
    	// LinearLayout, so the layout in place then must hold both views.
    	setContentView (R.layout.photo_main);
    }
}
