package com.Dratenex.SaveTheDate;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Share and set as wallpaper on each of the nine gallery screens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareWallpaperTest {
    /**
     * Index g is gallery 99682 + g, the same order as the launcher's list.
     */
    static final List<Class<? extends Activity>> GALLERIES = Arrays.asList(
            Gallery99682_Content.class, Gallery99683_Content.class, Gallery99684_Content.class,
            Gallery99685_Content.class, Gallery99686_Content.class, Gallery99687_Content.class,
            Gallery99688_Content.class, Gallery99689_Content.class, Gallery99690_Content.class);
    /**
     * The permission array the app must request, and the one passed back in simulated results.
     */
    static final String[] WRITE = {WRITE_EXTERNAL_STORAGE};

    final Application app = RuntimeEnvironment.getApplication();

    /** The asset of photo 1 (the second) of the gallery at index g. */
    String asset(int g) {
        int n = 99682 + g;
        int files = app.getResources().getIdentifier("Gallery" + n + "_photo_files", "array", app.getPackageName());
        // For g = 2 this gives Gallery99684/gallery_2/ followed by the second entry of
        // Gallery99684_photo_files.
        return "Gallery" + n + "/gallery_" + g + "/" + app.getResources().getStringArray(files)[1];
    }

    byte[] bytes(String asset) throws IOException {
        return app.getAssets().open(asset).readAllBytes();
    }

    /** Opens the gallery on photo 1, as the launcher's list does with an index. */
    Activity launch(int g) {
        // index_position 1 opens the pager on the second photo, the one asset(g) names.
        Intent intent = new Intent(app, GALLERIES.get(g)).putExtra("index_position", 1);
        return Robolectric.buildActivity(GALLERIES.get(g), intent).setup().get();
    }

    void chooseOption(Activity a, int id) {
        // True only if the screen handled the item, so an unhandled menu entry fails here.
        assertTrue(a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(id)));
    }

    /** Long-presses the photo of the page on screen; returns the context menu dialog's entries. */
    List<String> longPress(Activity a) {
        ViewGroup pager = a.findViewById(R.id.pager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Takes the last VISIBLE child of the pager as the page on screen.
                page = pager.getChildAt(i);
            }
        }
        // performLongClick returns true only when the long press was handled, here by opening the
        // context menu.
        assertTrue(page.findViewById(R.id.photo).performLongClick());
        // The context menu appears as an AlertDialog whose list items are the menu's MenuItems.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    void chooseContext(Activity a, int title) {
        // Entries are found by their string, not their position in the menu.
        int index = longPress(a).indexOf(app.getString(title));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        // Runs work the click posted to the main looper before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    void assertShared(Intent chooser, byte[] photo) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant the receiver could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.Dratenex.SaveTheDate.provider", stream.getAuthority());
        // Reading through the content resolver goes through FileProviderWrapper.openFile, so this
        // proves the served file matches the asset byte for byte.
        assertArrayEquals(photo, app.getContentResolver().openInputStream(stream).readAllBytes());
    }

    /** Checks that the set-as chooser was started for the media row. */
    void assertSetAs(Activity a, Uri row) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser must carry the media row's URI, not a file path.
        assertEquals(row, attach.getData());
        assertEquals("image/*", attach.getType());
    }

    void assertRequested(Activity a) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Request code 2, which the test later passes back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        // Removes the system's prompt from the started list, so later checks see only what the app
        // starts itself.
        shadowOf(a).getNextStartedActivity(); // the system's permission prompt
    }

    @Test
    public void shareFromOptionsAndContextMenuSendsThePhotoOnAllNine() throws IOException {
        // Each gallery shares through both the options menu and the context menu.
        for (int g = 0; g < 9; g++) {
            Activity a = launch(g);
            chooseOption(a, R.id.share);
            assertShared(shadowOf(a).getNextStartedActivity(), bytes(asset(g)));
            chooseContext(a, R.string.photo_context_menu_share);
            assertShared(shadowOf(a).getNextStartedActivity(), bytes(asset(g)));
        }

        // Storage that takes no copy (the files folder is a plain file): neither menu starts anything.
        File files = app.getFilesDir();
        // File.delete fails on a non-empty directory, so the copies from the loop above are
        // removed first.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // From here getFilesDir names a plain file, so no copy can be written into it.
        assertTrue(files.delete() && files.createNewFile());
        for (int g = 0; g < 9; g++) {
            Activity a = launch(g);
            chooseOption(a, R.id.share);
            chooseContext(a, R.string.photo_context_menu_share);
            // One check covers both menus: neither started an activity.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void wallpaperWithoutPermissionAsksForItFirstOnAllNine() throws IOException {
        // Denied from the start; the grant later in the loop is undone at its end.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Registered under the media store authority, so the app's media queries and inserts land
        // in MediaRows.
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        for (int g = 0; g < 9; g++) {
            // With a rationale: the dialog's Cancel requests nothing, its OK requests code 2.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
            Activity a = launch(g);
            chooseOption(a, R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage());
            // Cancel must close the dialog without a permission request.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(a).getLastRequestedPermission());
            chooseOption(a, R.id.set_as_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertRequested(a);

            // Without one, the context menu requests at once; a denial sets nothing, a grant sets it.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
            a = launch(g);
            chooseContext(a, R.string.photo_context_menu_wallpaper);
            assertRequested(a);
            // A denial must start nothing.
            a.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(a).getNextStartedActivity());
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // The grant happens before the result, because the app checks the permission again
            // when it acts.
            a.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // The newest inserted path must hold the asset's bytes, proving the copy was written
            // before being offered.
            assertArrayEquals(bytes(asset(g)), Files.readAllBytes(new File(media.paths.get(media.paths.size() - 1)).toPath()));
            // Resets the denial so the next gallery starts from the same state.
            shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Stands in for the media store: a row per image path, its id the row number. */
    public static class MediaRows extends ContentProvider {
        /**
         * Paths in insert order; a row's id is its index plus 1.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Treats the first selection argument as the file path; an unknown path gives an empty
            // cursor, telling the app no row exists yet.
            if (paths.contains(args[0])) {
                // The second path stored gets id 2, matching what insert returned for it.
                rows.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new size, so the first insert returns images/1, matching query.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void wallpaperIsCopiedAndOfferedToTheSetAsChooserOrSetDirectlyOnAllNine() throws IOException {
        // Granted up front, so no prompt comes between the menu choice and the copy.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The public Pictures folder's Save The Date subfolder, where the copies are expected.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Save The Date");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        for (int g = 0; g < 9; g++) {
            // A fresh provider per gallery, so ids start at 1 again.
            MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
            File[] old = folder.listFiles();
            // Removes earlier copies so the first copy takes the name wallpaper.jpg again;
            // listFiles gives null while the folder does not exist yet.
            for (int i = 0; old != null && i < old.length; i++) {
                assertTrue(old[i].delete());
            }
            Activity a = launch(g);
            byte[] photo = bytes(asset(g));

            // The copy has no media row yet: one is inserted and handed to the set-as chooser.
            chooseOption(a, R.id.set_as_wallpaper);
            File copy = new File(folder, "wallpaper.jpg");
            assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
            // Exactly one row was inserted, holding the copy's absolute path.
            assertEquals(Arrays.asList(copy.getAbsolutePath()), media.paths);
            assertSetAs(a, ContentUris.withAppendedId(images, 1));

            // The next copy takes the next name; a row the media scanner made for it is found.
            File copy1 = new File(folder, "wallpaper1.jpg");
            // Adds the row before the copy is made, as the media scanner would have.
            media.paths.add(copy1.getAbsolutePath());
            chooseContext(a, R.string.photo_context_menu_wallpaper);
            assertArrayEquals(photo, Files.readAllBytes(copy1.toPath()));
            // Still two rows: the existing row was found and nothing was inserted.
            assertEquals(2, media.paths.size());
            assertSetAs(a, ContentUris.withAppendedId(images, 2));

            // No activity takes the chooser: the photo is set directly, and its change shows one toast.
            shadowOf(app).checkActivities(true);
            chooseOption(a, R.id.set_as_wallpaper);
            // Turned off again before assertions so later starts in the loop are not affected.
            shadowOf(app).checkActivities(false);
            assertNull(shadowOf(a).getNextStartedActivity());
            // Compares the top-left pixel of the decoded asset with the system wallpaper bitmap.
            assertEquals(BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0),
                    shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
            // Counts toasts before the broadcast, since earlier galleries already showed some.
            int toasts = ShadowToast.shownToastCount();
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            ShadowLooper.idleMainLooper();
            // One wallpaper change after a direct set gives exactly one toast with the success
            // text.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            ShadowLooper.idleMainLooper();
            // A second change adds no toast, so the toast follows only the first change.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void noWallpaperEntryWhereTheDeviceRefusesIt() {
        // Saved so the finally block can restore it for other tests even when an assertion fails.
        String manufacturer = Build.MANUFACTURER;
        // Amazon makes DeviceCheck.isWallpaperUnsupported true on every screen.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        try {
            for (int g = 0; g < 9; g++) {
                Activity a = launch(g);
                // The wallpaper entry is gone from the options menu while share stays.
                assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.set_as_wallpaper));
                assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.share));
                List<String> entries = longPress(a);
                // The context menu drops the same entry and keeps share.
                assertFalse(entries.contains(app.getString(R.string.photo_context_menu_wallpaper)));
                assertTrue(entries.contains(app.getString(R.string.photo_context_menu_share)));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }
}
