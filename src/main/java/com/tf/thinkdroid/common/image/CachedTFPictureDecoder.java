/*
 * Turns TFPicture objects into Drawables and keeps them in an LRU cache whose budget is counted in
 * bitmap bytes. getDrawable looks up the cache under a lock and, on a miss, picks a producer by
 * picture type: a small bitmap drawn from a metafile or a native DirectDrawable, nothing at all,
 * or sampled bitmap decoding. Bitmap decoding reads the data twice, first for bounds to pick a
 * sample size against the target dimensions, and stores an MD4 digest on the binary when it has
 * none. Null results are never cached, so they are produced again on each request.
 */
package com.tf.thinkdroid.common.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;

import com.tf.base.DebugFlags;
import com.tf.base.measure.MeasureReport;
import com.tf.common.imageutil.DecodingInputStream;
import com.tf.common.imageutil.DrawingRenderingCanceledException;
import com.tf.common.imageutil.InterruptChecker;
import com.tf.common.imageutil.TFPicture;
import com.seltatec.io.RoBinary;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class CachedTFPictureDecoder {
    /**
     * Timing reports around the whole miss path and around bitmap decoding; both are null-checked
     * before use.
     */
    private static MeasureReport measureDecode = MeasureReport.create("CachedTFPictureDecoder.measureDecode");
    private static MeasureReport measureDecodeBitmap = MeasureReport.create("CachedTFPictureDecoder.measureDecodeBitmap");
    private static final long maxMemory = Runtime.getRuntime().maxMemory();
    /**
     * Target maximum width and height for decoding: 2048 when the heap limit exceeds 128 MiB
     * (134217728 bytes), else 1024.
     */
    private static final int defaultSize;
    private LruCache<TFPicture, Drawable> cache;
    private int targetHeight = defaultSize;
    private int targetWidth = defaultSize;

    static {
        defaultSize = maxMemory > 134217728L ? 2048 : 1024;
    }

    /**
     * maxmemory is the cache budget in bytes as counted by sizeOf; ImageManager passes one eighth
     * of the heap limit, e.g. 32 MiB for a 256 MiB heap. Below API 12, where android.util.LruCache
     * does not exist, it throws IllegalStateException.
     */
    public CachedTFPictureDecoder(int maxmemory) {
        if (Build.VERSION.SDK_INT >= 12) {
            this.cache = new LruCache<TFPicture, Drawable>(maxmemory) {
                @Override
                protected final int sizeOf(TFPicture key, Drawable value) {
                    int s = 0;
                    if (value instanceof BitmapDrawable) {
                        // Drawables that are not BitmapDrawable count as 0 bytes, so
                        // DirectDrawable entries never push other entries out.
                        s = ((BitmapDrawable) value).getBitmap().getByteCount();
                    }
                    if (DebugFlags.isEnabled()) {
                        Log.d("CachedTFPictureDecoder", "sizeOf : " + s);
                    }
                    return s;
                }

                @Override
                protected final void entryRemoved(boolean evicted, TFPicture key, Drawable oldValue, Drawable newValue) {
                    if (DebugFlags.isEnabled()) {
                        Log.d("CachedTFPictureDecoder", "entryRemoved : " + key);
                    }
                }
            };
            return;
        }
        throw new IllegalStateException("CachedTFPictureDecoder needs API12+");
    }

    /**
     * Draws the metafile into a new bitmap capped at 400 by 400 pixels; ARGB_4444 uses 2 bytes per
     * pixel, so at most 320,000 bytes. Returns null when the binary is absent, the intrinsic size
     * is not positive or drawing fails.
     */
    private Drawable renderToDrawable(TFPicture tfpict) {
        Drawable drawable = null;
        if (tfpict.binary != null) {
            TFMetaFileDrawable metafileDrawable = new TFMetaFileDrawable(tfpict.binary);
            metafileDrawable.maxWidth = this.targetWidth;
            metafileDrawable.maxHeight = this.targetHeight;
            Bitmap bitmap = null;
            int width = metafileDrawable.getIntrinsicWidth();
            int height = metafileDrawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                width = Math.min(width, 400);
                height = Math.min(height, 400);
                try {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    metafileDrawable.setBounds(0, 0, width, height);
                    metafileDrawable.draw(canvas);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
            }
        }
        return drawable;
    }

    /**
     * Returns null when there is no binary, the bounds or a target dimension is not positive, or
     * decoding fails; cancellation and any other throwable propagate unwrapped.
     */
    private Drawable decodeDrawable(TFPicture tfpict, InterruptChecker interruptChecker) {
        try {
            RoBinary binary = tfpict.binary;
            Bitmap bitmap = null;
            if (binary != null) {
                InputStream stream = binary.getInputStream();
                // Type 6 data passes through DecodingInputStream in both passes, so bounds and
                // pixels come from the same decoded bytes.
                if (tfpict.type == 6) {
                    stream = new DecodingInputStream(stream);
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Bounds-only pass: no pixel memory is allocated, only outWidth and outHeight are
                // filled.
                opt.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeStream(stream, null, opt);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                int orgWidth = opt.outWidth;
                int orgHeight = opt.outHeight;
                if (interruptChecker != null && interruptChecker.isInterrupted()) {
                    throw new DrawingRenderingCanceledException();
                }
                // A zero target dimension or unreadable bounds skips the second pass and yields
                // null; a negative target leaves that axis factor at 1.
                if (orgWidth > 0 && orgHeight > 0 && this.targetWidth != 0 && this.targetHeight != 0) {
                    int widthFactor = 1;
                    if (this.targetWidth > 0) {
                        widthFactor = (int) Math.ceil(((double) orgWidth) / ((double) this.targetWidth));
                    }
                    int heightFactor = 1;
                    if (this.targetHeight > 0) {
                        heightFactor = (int) Math.ceil(((double) orgHeight) / ((double) this.targetHeight));
                    }

                    // Example: 5000 by 3000 with targets of 2048 gives ceil(2.44) = 3 and
                    // ceil(1.46) = 2, so inSampleSize is 3.
                    opt.inSampleSize = Math.max(widthFactor, heightFactor);
                    opt.inJustDecodeBounds = false;
                    // The bounds pass consumed the first stream, so a fresh one is opened.
                    stream = binary.getInputStream();

                    if (tfpict.type == 6) {
                        stream = new DecodingInputStream(stream);
                    }
                    try {
                        // When no digest exists yet, the MD4 of the bytes read is computed during
                        // this same decode and stored in binary.md4.
                        if (binary.getDigest(false) != null) {
                            bitmap = BitmapFactory.decodeStream(stream, null, opt);
                        } else {
                            // computes the MD4 digest of the data while decoding
                            DigestInputStream inputStream = new DigestInputStream(stream, MessageDigest.getInstance("MD4"));
                            bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                            binary.md4 = inputStream.getMessageDigest().digest();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        // Checked in finally so a cancel during decoding discards the bitmap even
                        // when decoding succeeded.
                        if (interruptChecker != null && interruptChecker.isInterrupted()) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            throw new DrawingRenderingCanceledException();
                        }
                    }
                }
            }
            if (bitmap == null) {
                return null;
            }
            return new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Advanced only while debug logging is on, to number the get log lines.
     */
    private int logCounter = 0;

    /**
     * Returns null for a null picture. The cache lock is held across decoding, so concurrent
     * callers wait rather than decode the same picture twice.
     */
    public final Drawable getDrawable(TFPicture tfpict) {
        if (tfpict == null) {
            return null;
        }

        synchronized (cache) {
            Drawable result = null;
            boolean debug = DebugFlags.isEnabled();
            if (debug) {
                logCounter++;
                Log.d("CachedTFPictureDecoder", logCounter + ": get(" + tfpict + ")");
            }

            Drawable drawable = this.cache.get(tfpict);
            if (drawable == null) {
                if (measureDecode != null) {
                    measureDecode.start();
                }

                switch (tfpict.type) {
                    case 2:
                    case 7:
                    case 11:
                    case 12:
                        // isNativeUsable may load the native libraries on its first call, so the
                        // first picture of these types can take longer.
                        if (!ImageManager.isNativeEnabled() || !ImageManager.isNativeUsable()) {
                            result = renderToDrawable(tfpict);
                            break;
                        } else {
                            Log.i("JNI", " used native renderer !!");
                            RoBinary binary = tfpict.binary;
                            if (binary != null) {
                                result = new com.tf.thinkdroid.common.imageutil.direct.DirectDrawable(binary, tfpict.type);
                                break;
                            }
                            break;
                        }
                    // These types produce no drawable here; because null is not cached, every
                    // request repeats the switch.
                    case 8:
                    case 9:
                    case 10:
                        break;
                    default:
                        if (measureDecodeBitmap != null) {
                            Log.d("CachedTFPictureDecoder", "decodeBitmap(" + tfpict.binary);
                            measureDecodeBitmap.start();
                        }
                        result = decodeDrawable(tfpict, null);
                        if (measureDecodeBitmap != null) {
                            measureDecodeBitmap.stop();
                            break;
                        }
                }

                drawable = result;
                if (measureDecode != null) {
                    measureDecode.stop();
                }

                if (debug) {
                    Log.d("CachedTFPictureDecoder", "value : " + drawable);
                    Log.d("CachedTFPictureDecoder", this.cache.toString());
                }

                if (drawable == null) {
                    // The get above missed, so this removal finds no entry; a null value is never
                    // put.
                    this.cache.remove(tfpict);
                } else {
                    this.cache.put(tfpict, drawable);
                }
            }

            return drawable;
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(...), so the
        // compiler treats the call site as ending the method; the method itself never returns.
        throw (T) thrown;
    }
}
