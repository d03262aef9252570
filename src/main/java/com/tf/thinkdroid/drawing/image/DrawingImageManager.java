/*
 * Supplies bitmaps for painting shapes from one static LRU cache capped by total bitmap bytes. It
 * produces 8×8 preset fill patterns built pixel by pixel from isSet, and recoloured two-colour
 * pattern pictures. It also produces document pictures decoded from bytes or, when BitmapFactory
 * fails, drawn through the ImageManager's drawable. Pattern bitmaps are keyed by a string of the
 * pattern and colours, pictures by the picture object itself, and a cached bitmap found recycled
 * is rebuilt. init replaces the cache with a new empty one, dropping everything cached before, and
 * clear empties the current cache.
 */
package com.tf.thinkdroid.drawing.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.IShape;
import com.tf.drawing.RatioBounds;
import com.tf.thinkdroid.common.image.ImageManager;

/**
 * The bitmaps shapes are painted with: the 8×8 fill patterns and decoded pictures, kept in a
 * cache until {@link #clear()}.
 */
public final class DrawingImageManager {

    /** the 8×8 ordered-dither thresholds of the percent patterns */
    private static final int[] BAYER = { 0, 32, 8, 40, 2, 34, 10, 42, 48, 16, 56, 24, 50, 18, 58, 26, 12, 44, 4, 36,
        14, 46, 6, 38, 60, 28, 52, 20, 62, 30, 54, 22, 3, 35, 11, 43, 1, 33, 9, 41, 51, 19, 59, 27, 49, 17, 57, 25,
        15, 47, 7, 39, 13, 45, 5, 37, 63, 31, 55, 23, 61, 29, 53, 21 };

    /**
     * Percent levels of patterns 0 to 11, indexed by pattern number; isSet scales each to a
     * threshold out of 64.
     */
    private static final int[] PERCENTS = { 5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90 };

    /**
     * Holds a default cap of 8 MiB until init is called; sizeOf counts bytes, so the cap limits
     * memory rather than the number of entries.
     */
    private static LruCache<Object, Bitmap> cache = new LruCache<Object, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Object key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static boolean patternScale;

    private DrawingImageManager() {
    }

    /**
     * Sets up the cache for the screen's memory.
     */
    public static void init(int maxBytes) {
        // Floors the cap at 1 MiB; for example, init(0) or a negative value still gives a 1 MiB
        // cache.
        cache = new LruCache<Object, Bitmap>(Math.max(1024 * 1024, maxBytes)) {
            @Override
            protected int sizeOf(Object key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static void clear() {
        cache.evictAll();
    }

    /**
     * @return whether patterns grow with the zoom; they stay at their pixel size
     */
    public static boolean isPatternScale() {
        return patternScale;
    }

    /**
     * @param pattern the preset pattern, 0 to 53, in the DrawingML order (pct5 … pct90, horz, vert,
     *        ltHorz, ltVert, dkHorz, dkVert, narHorz, narVert, dashHorz, dashVert, cross, dnDiag,
     *        upDiag, ltDnDiag, ltUpDiag, dkDnDiag, dkUpDiag, wdDnDiag, wdUpDiag, dashDnDiag,
     *        dashUpDiag, diagCross, smCheck, lgCheck, smGrid, lgGrid, dotGrid, smConfetti,
     *        lgConfetti, horzBrick, diagBrick, solidDmnd, openDmnd, dotDmnd, plaid, sphere, weave,
     *        divot, shingle, wave, trellis, zigZag)
     * @param foreground the colour of the set pixels, ARGB
     * @param background the colour of the others, ARGB
     * @param config the bitmap configuration, or null for ARGB_8888
     * @return an 8×8 bitmap of the pattern
     */
    public static Bitmap getPatternBitmap(int pattern, IShape shape, int foreground, int background, Bitmap.Config config) {
        // The key holds only the pattern and the two colours, so a cached bitmap is returned
        // whatever shape or config is passed.
        String key = "pattern:" + pattern + ":" + foreground + ":" + background;
        Bitmap bitmap = cache.get(key);
        // A bitmap that was recycled while cached is generated again and replaces the old entry.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        int[] pixels = new int[64];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                pixels[y * 8 + x] = isSet(pattern, x, y) ? foreground : background;
            }
        }
        // With no stride given, createBitmap uses the width, 8, as the row length, which matches
        // the y * 8 + x layout filled above.
        bitmap = Bitmap.createBitmap(pixels, 8, 8, config == null ? Bitmap.Config.ARGB_8888 : config);
        cache.put(key, bitmap);
        return bitmap;
    }

    /**
     * @return whether the pixel of the pattern takes the foreground colour
     */
    static boolean isSet(int p, int x, int y) {
        // Patterns 0 to 11 use ordered dither: a pixel is set when its BAYER entry is below the
        // percent scaled to 64. For example, pattern 0 is 5 percent, 5 * 64 / 100 = 3 by integer
        // division, so pixels whose entry is below 3 are set.
        if (p >= 0 && p < PERCENTS.length) {
            return BAYER[y * 8 + x] < PERCENTS[p] * 64 / 100;
        }
        // The & 7 wraps both diagonals into 0 to 7, and it also brings a negative x - y into
        // range; for example, x = 1 and y = 3 give -2, so u = 6.
        int d = (x + y) & 7;      // down diagonal (top left to bottom right) runs on x - y
        int u = (x - y) & 7;
        // Patterns from 12 upward are rules on the pixel's x and y within the 8×8 cell, mostly in
        // periods of 2, 4 or 8 pixels.
        switch (p) {
        case 12: return y % 4 == 0;                          // horz
        case 13: return x % 4 == 0;                          // vert
        case 14: return y % 4 == 0;                          // ltHorz
        case 15: return x % 4 == 0;                          // ltVert
        case 16: return y % 4 < 2;                           // dkHorz
        case 17: return x % 4 < 2;                           // dkVert
        case 18: return y % 2 == 0;                          // narHorz
        case 19: return x % 2 == 0;                          // narVert
        case 20: return y % 4 == 0 && x % 8 < 4;             // dashHorz
        case 21: return x % 4 == 0 && y % 8 < 4;             // dashVert
        case 22: return y % 4 == 0 || x % 4 == 0;            // cross
        case 23: return u % 4 == 0;                          // dnDiag
        case 24: return d % 4 == 0;                          // upDiag
        case 25: return u % 4 == 0;                          // ltDnDiag
        case 26: return d % 4 == 0;                          // ltUpDiag
        case 27: return u % 4 < 2;                           // dkDnDiag
        case 28: return d % 4 < 2;                           // dkUpDiag
        case 29: return u < 3;                               // wdDnDiag
        case 30: return d < 3;                               // wdUpDiag
        case 31: return u % 4 == 0 && y % 4 < 2;             // dashDnDiag
        case 32: return d % 4 == 0 && y % 4 < 2;             // dashUpDiag
        case 33: return u % 4 == 0 || d % 4 == 0;            // diagCross
        case 34: return ((x / 2) + (y / 2)) % 2 == 0;        // smCheck
        case 35: return ((x / 4) + (y / 4)) % 2 == 0;        // lgCheck
        case 36: return x % 4 == 0 || y % 4 == 0;            // smGrid
        case 37: return x == 0 || y == 0;                    // lgGrid
        case 38: return (x % 2 == 0 && y == 0) || (y % 2 == 0 && x == 0); // dotGrid
        case 39: return (x * 5 + y * 3) % 8 == 0;            // smConfetti
        case 40: return (x * 5 + y * 3) % 8 < 2;             // lgConfetti
        case 41: return y % 4 == 0 || (x == (y < 4 ? 0 : 4)); // horzBrick
        case 42: return d == 0 || (u == 4 && y < 4);         // diagBrick
        // Distance is measured from the cell centre (3.5, 3.5); for example, pixel (3, 1) gives
        // 0.5 + 2.5 = 3, so it lies on the diamond's edge and is set by both 43 and 44.
        case 43: return Math.abs(x - 3.5) + Math.abs(y - 3.5) <= 3; // solidDmnd
        case 44: return Math.abs(x - 3.5) + Math.abs(y - 3.5) == 3; // openDmnd
        case 45: return (x + y) % 4 == 0 && (x - y) % 4 == 0; // dotDmnd
        case 46: return y < 4 ? x % 2 == 0 : x < 4;          // plaid
        // Example: pixel (2, 2) gives 1.5² + 1.5² = 4.5, under 9, so it lies inside the disk of
        // radius 3.
        case 47: return (x - 3.5) * (x - 3.5) + (y - 3.5) * (y - 3.5) < 9; // sphere
        case 48: return (d == 0 && x < 4) || (u == 0 && x >= 4); // weave
        case 49: return (y == 1 && x < 3) || (y == 5 && x >= 4 && x < 7); // divot
        case 50: return d == 0 || (y == 7 && x < 4);         // shingle
        case 51: return y == (x < 4 ? x % 4 : 3 - x % 4) + 2; // wave
        case 52: return (x + y) % 4 == 0 || (x - y + 8) % 4 == 0 ? y % 2 == 0 : false; // trellis
        case 53: return y == (x < 4 ? x : 7 - x);            // zigZag
        // Any other number, including negatives and numbers above 53, falls back to a half fill:
        // the pixels whose BAYER entry is below 32.
        default: return BAYER[y * 8 + x] < 32;
        }
    }

    /**
     * Recolours a two-colour pattern picture: its dark pixels take the foreground colour, the
     * others the background.
     *
     * @param scale whether the pattern grows with the zoom (it is kept at its size when not)
     * @param config the bitmap configuration, or null for ARGB_8888
     */
    public static Bitmap createColorPatternBitmap(Bitmap picture, int foreground, int background, boolean scale,
                                                  Bitmap.Config config) {
        // Reads every pixel into one array, maps each one, and builds a new bitmap; the input is
        // left unchanged and the result is not cached.
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer luminance 0.3 R + 0.6 G + 0.1 B with alpha ignored; for example, pure red
            // gives 255 * 3 / 10 = 76, under 128, so it takes the foreground colour.
            int lum = (((c >> 16) & 0xFF) * 3 + ((c >> 8) & 0xFF) * 6 + (c & 0xFF)) / 10;
            pixels[i] = lum < 128 ? foreground : background;
        }
        return Bitmap.createBitmap(pixels, w, h, config == null ? Bitmap.Config.ARGB_8888 : config);
    }

    /**
     * @param picture a picture of the document (a TFPicture, its bytes, or a Bitmap)
     * @param crop the part cut off each side, or null
     * @param options decoding options, or null
     * @return the decoded picture (metafiles drawn by the document pictures' decoder), or null
     */
    public static Bitmap getBitmap(Object picture, RatioBounds crop, BitmapFactory.Options options) {
        // Null gives null, and a Bitmap is only cropped, never decoded or cached.
        if (picture == null) {
            return null;
        }
        if (picture instanceof Bitmap) {
            return crop((Bitmap) picture, crop);
        }
        // Other pictures are cached under the picture object itself.
        Bitmap bitmap = cache.get(picture);
        if (bitmap == null || bitmap.isRecycled()) {
            byte[] bytes = null;
            if (picture instanceof TFPicture) {
                bytes = ((TFPicture) picture).getBytes();
            } else if (picture instanceof byte[]) {
                bytes = (byte[]) picture;
            }
            // Anything other than a TFPicture or a byte array, or a TFPicture without bytes, gives
            // null.
            if (bytes == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Only a TFPicture can fall back to the drawable path; raw bytes that fail to decode
            // give null.
            if (bitmap == null && picture instanceof TFPicture) {
                // metafiles and the like: the document pictures' decoder draws them
                bitmap = render(ImageManager.getDefaultInstance().getDrawable((TFPicture) picture));
            }
            if (bitmap == null) {
                return null;
            }
            // The uncropped bitmap is cached, so the same picture asked for with different crops
            // shares one decode.
            cache.put(picture, bitmap);
        }
        return crop(bitmap, crop);
    }

    private static Bitmap render(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is and then cached by the caller.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // A drawable without a positive intrinsic size cannot be rasterised here, so the result is
        // null.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap crop(Bitmap bitmap, RatioBounds crop) {
        // A null or empty crop returns the same bitmap object that was passed in.
        if (crop == null || crop.isEmpty()) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Each side's fraction is taken of the full size, with negatives treated as 0; for
        // example, a 200×100 bitmap with left 0.1 and right 0.25 keeps x from 20 to 150, a width
        // of 130.
        int left = (int) Math.round(Math.max(0, crop.left) * w);
        int top = (int) Math.round(Math.max(0, crop.top) * h);
        int right = w - (int) Math.round(Math.max(0, crop.right) * w);
        int bottom = h - (int) Math.round(Math.max(0, crop.bottom) * h);
        // Crops whose edges meet or cross leave the bitmap whole instead of failing.
        if (right - left <= 0 || bottom - top <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
