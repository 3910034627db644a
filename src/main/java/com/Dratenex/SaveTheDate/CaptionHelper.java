/*
 * Decodes a photo from the app's assets into a BitmapDrawable that fits the GPU texture limit and
 * passes it to a callback. create wraps the application context; loadImage makes two decode
 * passes, the first reading only the size to pick a power-of-two sample size, the second the
 * pixels. All work runs on the caller's thread, and the callback fires before loadImage returns or
 * not at all.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Viewer settings handed to each page: loads a page's photo from the assets.
 */
public final class CaptionHelper {
    public interface ImageLoadCallback {
        void onBitmapLoaded(BitmapDrawable bitmapDrawable);
    }

    private final Context context;

    private CaptionHelper(Context context) {
        // Keeps the application context, so a helper held by a page does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static CaptionHelper create(Context context) {
        return new CaptionHelper(context);
    }

    /**
     * Decodes the asset, halving its size while it is larger than the largest texture, and hands
     * the drawable to the callback. A photo that can't be read is not handed on.
     */
    public void loadImage(String assetPath, ImageLoadCallback callback) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass returns no bitmap and only fills outWidth and outHeight, which the
            // loop below reads.
            options.inJustDecodeBounds = true;
            decode(assetPath, options);

            int maxSize = GlUtils.getMaxTextureSize();
            options.inSampleSize = 1;
            // For a 5000 by 3000 photo and a limit of 2048: 5000 gives 2, 2500 gives 4, 1250 fits,
            // so the photo decodes at 1250 by 750. A limit of 0 or less skips scaling.
            while ((maxSize > 0) && (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize)) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;

            Bitmap bitmap = decode(assetPath, options);
            // decodeStream returns null for data it cannot decode, in which case the callback is
            // not called.
            if (bitmap != null) {
                callback.onBitmapLoaded(new BitmapDrawable(context.getResources(), bitmap));
            }
        } catch (IOException e) {
            // An asset that cannot be opened is logged and the callback is not called, so the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    private Bitmap decode(String assetPath, BitmapFactory.Options options) throws IOException {
        // Each pass opens the asset again because the bounds pass has already consumed its stream.
        InputStream in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally so the stream is released even when decoding throws.
            in.close();
        }
    }
}
