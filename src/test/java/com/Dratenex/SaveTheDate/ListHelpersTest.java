/*
 * Exercises small drawing, list, loading and broadcast helpers one at a time under Robolectric,
 * building views, drawables, menus and animations by hand and reading results back through
 * getters, or through ReflectionHelpers where the framework keeps a field private. The GL probe
 * test swaps ShadowDriver in for GLES20, steers its answer through a static field and resets
 * GlUtils' cached value afterwards so later tests start from 0. The audio receiver test writes
 * static fields on InterstitialHelperBase and leaves them set when it ends.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.opengl.GLES20;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scrimGradientIsCachedAndRunsFromTransparentToDarkDownwards() {
        // Two calls must return the same object, so the drawable is built once and shared.
        PaintDrawable scrim = (PaintDrawable) GradientDrawables.getGradientDrawable();
        assertSame(scrim, GradientDrawables.getGradientDrawable());
        // Bounds 10 x 40 size the shader; the fields then show a vertical gradient from y 0 to y
        // 40 with the same x at both ends.
        scrim.setBounds(0, 0, 10, 40);
        Shader shader = scrim.getPaint().getShader();
        assertEquals(0f, (float) ReflectionHelpers.getField(shader, "mY0"), 0f);
        assertEquals(40f, (float) ReflectionHelpers.getField(shader, "mY1"), 0f);
        assertEquals((float) ReflectionHelpers.getField(shader, "mX0"), (float) ReflectionHelpers.getField(shader, "mX1"), 0f);
        long[] colours = ReflectionHelpers.getField(shader, "mColorLongs");
        // First colour stop fully transparent, last stop black at alpha 0xE5.
        assertEquals(Color.TRANSPARENT, Color.toArgb(colours[0]));
        assertEquals(0xE5000000, Color.toArgb(colours[colours.length - 1]));
    }

    @Test
    public void menuIconTinterTintsTheItemsIcon() {
        // A one-slot array lets the anonymous subclass record the tint list, since a captured
        // local must be effectively final.
        final ColorStateList[] tint = new ColorStateList[1];
        ColorDrawable icon = new ColorDrawable(Color.BLACK) {
            @Override
            public void setTintList(ColorStateList list) {
                tint[0] = list;
            }
        };
        // A PopupMenu supplies a real MenuItem to hang the icon on.
        MenuItem item = new PopupMenu(context, new View(context)).getMenu().add("share").setIcon(icon);
        MenuIconTinter.tintIcon(item, Color.WHITE);
        assertEquals(Color.WHITE, tint[0].getDefaultColor());
        // The same icon object stays on the item, so the tint goes onto the existing drawable
        // rather than a replacement.
        assertSame(icon, item.getIcon());

        // A null item and an item without an icon must both return without throwing.
        MenuIconTinter.tintIcon(null, Color.WHITE);
        MenuIconTinter.tintIcon(new PopupMenu(context, new View(context)).getMenu().add("no icon"), Color.WHITE);
    }

    @Test
    public void viewIsGoneWhenTheFadeEnds() {
        View panel = new View(context);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(100);
        fade.setAnimationListener(new HideOnAnimationEndListener(panel));
        // With the animation initialised and started at time 0, explicit times drive it: at 50 of
        // 100 ms the view is still VISIBLE, and at 200 the fade has ended and the listener has set
        // GONE.
        fade.initialize(1, 1, 1, 1);
        fade.setStartTime(0);
        fade.getTransformation(50, new Transformation());
        assertEquals(View.VISIBLE, panel.getVisibility());
        fade.getTransformation(200, new Transformation());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void spacingIsHalfTheDpOnEachSideAndPadsTheListOnce() {
        RecyclerView list = new RecyclerView(context);
        SpacingItemDecoration spacing = new SpacingItemDecoration(context, 8f);
        Rect offsets = new Rect();
        spacing.getItemOffsets(offsets, new View(context), list, new RecyclerView.State());
        assertEquals(new Rect(8, 8, 8, 8), offsets);
        assertEquals(8, list.getPaddingTop());
        assertFalse(list.getClipToPadding());

        // The second call leaves clipToPadding as the test set it, showing the list is only set up
        // on the first call.
        list.setClipToPadding(true);
        spacing.getItemOffsets(offsets, new View(context), list, new RecyclerView.State());
        assertTrue(list.getClipToPadding());
    }

    /** The GL driver: answers GL_MAX_TEXTURE_SIZE with `size`, or fails while it is null. */
    @Implements(GLES20.class)
    public static class ShadowDriver {
        static Integer size;

        @Implementation
        protected static void glGetIntegerv(int name, int[] values, int offset) {
            if (size == null) {
                throw new IllegalStateException("no GL context");
            }
            // Other names leave the array untouched.
            if (name == GLES20.GL_MAX_TEXTURE_SIZE) {
                values[offset] = size;
            }
        }
    }

    /**
     * The first probe throws and yields 0 without keeping it, so the next call probes again and
     * gets 4096; from then on the value is kept and the 2048 answer is never read.
     */
    @Test
    @Config(shadows = ShadowDriver.class)
    public void maxTextureSizeIsTheProbesAnswerZeroOnFailureAndKeptOnceKnown() {
        try {
            ShadowDriver.size = null;
            assertEquals(0, GlUtils.getMaxTextureSize());
            ShadowDriver.size = 4096;
            assertEquals(4096, GlUtils.getMaxTextureSize());
            ShadowDriver.size = 2048;
            assertEquals(4096, GlUtils.getMaxTextureSize());
        } finally {
            // maxTextureSize is static on GlUtils, so putting it back to 0 in finally keeps other
            // tests from inheriting 4096.
            ReflectionHelpers.setStaticField(GlUtils.class, "maxTextureSize", 0);
        }
    }

    @Test
    public void loadedImageIsSetOnlyWhileTheViewStillHasItsTag() {
        PhotoView view = new PhotoView(context);
        BitmapDrawable photo = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The view's tag names b.jpg but the callback loaded a.jpg, so the bitmap is dropped and
        // the view stays empty.
        view.setTag("Gallery99682/gallery_0/b.jpg");
        new PhotoTagLoadCallback(view, "Gallery99682/gallery_0/a.jpg").onBitmapLoaded(photo);
        assertNull(view.getDrawable());

        // This path differs from the tag only in letter case and is accepted, so the comparison
        // ignores case; on success the tag is cleared.
        new PhotoTagLoadCallback(view, "GALLERY99682/gallery_0/B.JPG").onBitmapLoaded(photo);
        assertSame(photo, view.getDrawable());
        assertNull(view.getTag());
    }

    @Test
    public void bindingViewHolderShowsTheRootAndBindsItselfAsVariable49() {
        View root = new View(context);
        // This ViewDataBinding is built from just its root and exposes its bound variables in a
        // map; the holder must store itself under id 49.
        ViewDataBinding binding = new ViewDataBinding(root);
        BindingViewHolder holder = new BindingViewHolder(binding);
        assertSame(root, holder.itemView);
        assertSame(holder, binding.variables.get(49));
    }

    @Test
    public void gridSquareScrimTitleLayoutInflates() {
        // Inflating into a FrameLayout parent without attaching gives the cell layout params while
        // leaving it standalone.
        View cell = LayoutInflater.from(context).inflate(new GridSquareScrimTitleLayout().getLayoutId(), new FrameLayout(context), false);
        assertTrue(cell.findViewById(R.id.image) instanceof ImageView);
        assertTrue(cell.findViewById(R.id.title) instanceof TextView);
    }

    @Test
    public void audioReceiverTakesThePausedItemOnceArmed() {
        AudioItem playing = new AudioItem();
        InterstitialHelperBase.currentAudioItem = playing;
        InterstitialHelperBase.resumeArmed = true;
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();

        // An unrelated action leaves both the armed flag and the current item as they were.
        receiver.onReceive(context, new Intent("other"));
        assertTrue(InterstitialHelperBase.resumeArmed);
        assertSame(playing, InterstitialHelperBase.currentAudioItem);

        // As written the status and the item share the extra name "", so the item read back is null.
        receiver.onReceive(context, new Intent("").putExtra("", "Paused"));
        // The first Paused status while armed disarms the receiver and replaces the current item
        // with the one read from the intent.
        assertFalse(InterstitialHelperBase.resumeArmed);
        assertNull(InterstitialHelperBase.currentAudioItem);

        // Once disarmed, a further Paused broadcast leaves currentAudioItem alone, so only the
        // first pause after arming is taken.
        InterstitialHelperBase.currentAudioItem = playing;
        receiver.onReceive(context, new Intent("").putExtra("", "Paused"));
        assertSame(playing, InterstitialHelperBase.currentAudioItem);
    }
}
