/*
 * Checks the palette path built on Glide: PaletteResourceDecoder turns an image stream into a
 * Palette, the encoder writes it out as bytes the same decoder reads back, and the targets, module
 * options and swatch pool carry results around. Test images are one-pixel-high PNGs written with
 * ImageIO and decoded through BITMAPS, so each palette follows directly from the listed pixel
 * colours. The decoder tells an encoded palette from an image by its first byte, a leading 0
 * meaning palette.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PaletteGlideTest {
    static final int RED = 0xFFD02020, PINK = 0xFFF0A0A0, OLIVE = 0xFF303828;

    /** The caller's part: Glide's stream-to-bitmap decoder. */
    static final ResourceDecoder<InputStream, Bitmap> BITMAPS = new ResourceDecoder<InputStream, Bitmap>() {
        // Ignores the requested width and height and decodes the whole stream.
        public Resource<Bitmap> decode(InputStream in, int width, int height) {
            return new SimpleResource<Bitmap>(BitmapFactory.decodeStream(in));
        }
        public String getId() {
            // Glide uses this id as part of the cache key of decoded results.
            return "bitmap";
        }
    };

    /**
     * The palette decoder is tried for encoded palettes and BITMAPS for plain images.
     */
    final PaletteResourceDecoder decoder = new PaletteResourceDecoder(new PaletteSerializedDecoder(), BITMAPS);

    /** A PNG one pixel high with the given pixels. */
    static InputStream png(int... pixels) throws IOException {
        // The width is the pixel count, so png(RED, PINK) makes a 2 x 1 image.
        BufferedImage image = new BufferedImage(pixels.length, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, pixels.length, 1, pixels, 0, pixels.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    static List<Integer> colours(List<Palette.Swatch> swatches) {
        List<Integer> colours = new ArrayList<Integer>();
        for (Palette.Swatch swatch : swatches) {
            // Null swatches stay as null entries so positions in the selected list are kept.
            colours.add(swatch == null ? null : swatch.color);
        }
        return colours;
    }

    Palette decode(InputStream in) throws IOException {
        // 100 x 100 is only the requested size; BITMAPS ignores it.
        return (Palette) decoder.decode(in, 100, 100).get();
    }

    @Test
    public void imageStreamGivesPaletteOfItsColoursForTheEightTargets() throws IOException {
        Palette palette = decode(png(RED, RED, RED, PINK, PINK, OLIVE));
        // Swatches come in the order 3 red, 2 pink, 1 olive, matching how many pixels of each the
        // image holds.
        assertEquals(Arrays.asList(RED, PINK, OLIVE), colours(palette.getSwatches()));
        // light vibrant, vibrant, dark vibrant, light muted, muted, dark muted, lightest, darkest
        assertEquals(Arrays.asList(PINK, RED, null, null, null, OLIVE, PINK, OLIVE), colours(palette.selected));

        // Black and white only: the default filter drops both, so the palette is rebuilt without filters.
        Palette plain = decode(png(0xFF000000, 0xFF000000, 0xFFFFFFFF));
        assertEquals(Arrays.asList(0xFF000000, 0xFFFFFFFF), colours(plain.getSwatches()));
        // Slots 6 and 7 are lightest and darkest: white, then black.
        assertEquals(Arrays.asList(0xFFFFFFFF, 0xFF000000), colours(plain.selected.subList(6, 8)));
    }

    @Test
    public void encodedPaletteIsZeroThenKeysAndDecodesToAnEqualPalette() throws IOException {
        Palette palette = decode(png(RED, PINK, OLIVE));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // encode reports true once the palette is written.
        assertTrue(new PaletteResourceEncoder(new PaletteSerializedEncoder()).encode(new SimpleResource<Palette>(palette), out));
        byte[] bytes = out.toByteArray();
        assertEquals(0, bytes[0]);

        // The leading 0 sends the stream to the palette decoder (the bitmap decoder could not read it).
        assertEquals(palette, decode(new ByteArrayInputStream(bytes)));

        // A leading 0 with bytes that are no palette must fail as an IOException with exactly this
        // message.
        try {
            decode(new ByteArrayInputStream(new byte[] {0, 1, 2, 3}));
            fail();
        } catch (IOException expected) {
            assertEquals("Cannot read palette", expected.getMessage());
        }
    }

    /**
     * Records only the one-argument callback; the positional overload is ignored.
     */
    static class Listener implements PaletteReadyListener {
        Palette palette;
        public void onPaletteReady(Palette palette) {
            this.palette = palette;
        }
        public void onPaletteReady(Palette palette, View view, int position) {
        }
    }

    static class Size implements SizeReadyCallback {
        int width, height;
        public void onSizeReady(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Test
    public void viewTargetAsksForTheOriginalSizeAndHandsThePaletteOn() throws IOException {
        Listener listener = new Listener();
        PaletteViewTarget target = new PaletteViewTarget(listener);
        Size size = new Size();
        // The size comes back as SIZE_ORIGINAL both ways, so Glide loads the full image.
        target.getSize(size);
        assertEquals(Target.SIZE_ORIGINAL, size.width);
        assertEquals(Target.SIZE_ORIGINAL, size.height);

        Palette palette = decode(png(RED));
        target.onResourceReady(palette, null);
        assertSame(palette, listener.palette);
        // A target with a null listener must accept a result without throwing.
        new PaletteViewTarget(null).onResourceReady(palette, null);
    }

    @Test
    public void drawableTargetChecksItsSizeHandsThePaletteOnAndKeepsTheRequestInItsHolder() throws IOException {
        // The binding has a null root; only the holder's request slot is used here.
        BindingViewHolder holder = new BindingViewHolder(new android.databinding.ViewDataBinding(null));
        Listener listener = new Listener();
        PaletteDrawableTarget target = new PaletteDrawableTarget(holder, listener, 120, 80);
        Size size = new Size();
        target.getSize(size);
        assertEquals(120, size.width);
        assertEquals(80, size.height);
        try {
            // A zero width is refused with IllegalArgumentException when the size is asked for.
            new PaletteDrawableTarget(holder, listener, 0, 80).getSize(size);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        Palette palette = decode(png(RED));
        target.onResourceReady(palette, null);
        assertSame(palette, listener.palette);

        // A proxy returning null from every method is enough, since only identity is compared.
        Request request = (Request) java.lang.reflect.Proxy.newProxyInstance(Request.class.getClassLoader(),
                new Class<?>[] {Request.class}, (proxy, method, args) -> null);
        target.setRequest(request);
        assertSame(request, holder.getRequest());
        assertSame(request, target.getRequest());
    }

    @Test
    public void glideModulePrefersArgb8888() throws ReflectiveOperationException {
        GlideBuilder builder = new GlideBuilder(RuntimeEnvironment.getApplication());
        // Starting from RGB_565 shows that applyOptions overrides an earlier choice rather than
        // leaving a default in place.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        new GlideConfiguration().applyOptions(RuntimeEnvironment.getApplication(), builder);
        // GlideBuilder keeps the format for the Glide it builds and has no getter for it.
        Field decodeFormat = GlideBuilder.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(builder));
    }

    @Test
    public void swatchArrayHoldsPalettesAndThePoolClearsAndReusesIt() throws IOException {
        Palette red = decode(png(RED)), pink = decode(png(PINK));
        SwatchArrayPool pool = new SwatchArrayPool();
        SwatchArray array = (SwatchArray) pool.acquire();
        array.setSwatch(0, red);
        array.setSwatch(2, pink);
        // Indices -1 and 10 are out of range and ignored; the gaps up to the highest set index
        // read back as null.
        array.setSwatch(-1, pink);
        array.setSwatch(10, pink);
        assertSame(red, array.getSwatch(0));
        assertNull(array.getSwatch(1));
        assertSame(pink, array.getSwatch(2));
        assertNull(array.getSwatch(3));
        // toString lists slots 0 to 2 only, the highest index set.
        assertEquals(SwatchArray.class.getName() + "{0:" + red + ", 1:null, 2:" + pink + "}", array.toString());

        SwatchArray same = new SwatchArray();
        same.setSwatch(0, red);
        same.setSwatch(2, pink);
        // Equality and hashCode follow slot contents, so changing slot 2 breaks equality.
        assertEquals(same, array);
        assertEquals(same.hashCode(), array.hashCode());
        same.setSwatch(2, red);
        assertTrue(!same.equals(array));

        // Release empties the array, and the next acquire hands back that same instance.
        pool.release(array);
        assertNull(array.getSwatch(0));
        assertEquals(SwatchArray.class.getName() + "{}", array.toString());
        assertSame(array, pool.acquire());
    }
}
