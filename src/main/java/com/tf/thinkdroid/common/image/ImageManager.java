/*
 * Keeps two shared image managers, each wrapping its own CachedTFPictureDecoder, plus process-wide
 * switches that decide whether native rendering may be used. getDefaultInstance and
 * getUnboundedInstance create their instance on the first call and return the same one afterwards,
 * and getDrawable delegates to the decoder under the instance lock. isNativeUsable loads the
 * native libraries and fonts lazily and records the outcome in nativeLibState; once that is 1 or
 * 16, later calls answer from it without loading again.
 */
package com.tf.thinkdroid.common.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.base.TFLog;
import com.tf.thinkdroid.ni.AndroidFontExtracter;
import com.tf.common.font.AndroidFontManager;
import com.tf.common.imageutil.TFPicture;
import com.tf.common.util.DeviceUtil;
import com.tf.common.util.FeatureFlags;
import com.tf.thinkdroid.common.app.TFApplication;
import com.tf.thinkdroid.common.imageutil.direct.TFDirectRenderer;
import com.tf.thinkdroid.common.util.StoragePaths2;

public final class ImageManager {
    private static boolean cacheEnabled;
    public CachedTFPictureDecoder cache;
    private final int bufferSize;
    private final int height;
    private final int maxBytes;
    private static boolean nativeEnabled;
    /**
     * 0 means no load has concluded, 1 loaded, 16 failed; written only through setNativeLibLoaded.
     */
    private static byte nativeLibState;
    private static ImageManager defaultInstance;
    private static ImageManager unboundedInstance;
    private final int width;

    static {
        cacheEnabled = true;
        nativeLibState = (byte) 0;
        nativeEnabled = true;
        defaultInstance = null;
        unboundedInstance = null;
    }

    private ImageManager(int maxWidth, int maxHeight, int maxBytes) {
        // Budget is one eighth of the heap limit, cast to int.
        this.cache = new CachedTFPictureDecoder((int) (Runtime.getRuntime().maxMemory() >> 3));
        this.width = maxWidth;
        this.height = maxHeight;
        this.maxBytes = maxBytes;
        if (maxWidth > 0 && maxHeight > 0) {
            // Two bytes per pixel, e.g. 2048 by 2048 gives 8,388,608; non-positive limits store
            // -1.
            this.bufferSize = this.width * this.height * 2;
        } else {
            this.bufferSize = -1;
        }
    }

    /**
     * Only logs; the decoder cache is not emptied.
     */
    public final synchronized void clear() {
        Log.d("ImageManager", "clear() does nothing");
    }

    /**
     * The instance lock is held while the decoder takes its own cache lock.
     */
    public final synchronized Drawable getDrawable(TFPicture picture) {
        Drawable drawable;
        drawable = this.cache.getDrawable(picture);
        if (DebugFlags.isEnabled()) {
            Log.d("ImageManager", this.cache.toString());
        }
        return drawable;
    }

    public static synchronized ImageManager getUnboundedInstance() {
        ImageManager imageManager;
        synchronized (ImageManager.class) {
            if (unboundedInstance == null) {
                // -1 limits make bufferSize -1.
                unboundedInstance = new ImageManager(-1, -1, -1);
            }
            imageManager = unboundedInstance;
        }
        return imageManager;
    }

    public static synchronized ImageManager getDefaultInstance() {
        ImageManager imageManager;
        synchronized (ImageManager.class) {
            if (defaultInstance == null) {
                // 2048 by 2048 pixels and 16,777,216 bytes (16 MiB).
                defaultInstance = new ImageManager(2048, 2048, 16777216);
            }
            imageManager = defaultInstance;
        }
        return imageManager;
    }

    public static void setNativeEnabled(boolean enabled) {
        TFLog.info(TFLog.Category.COMMON, "ImageManager setNativeEnabled:" + enabled);
        nativeEnabled = enabled;
    }

    /**
     * True only when the device reports native support and setNativeEnabled(false) has not been
     * called; nothing is loaded here.
     */
    public static boolean isNativeEnabled() {
        if (DeviceUtil.isNativeSupported() && nativeEnabled) {
            return true;
        }
        return false;
    }

    public static void setNativeLibLoaded(boolean loaded) {
        TFLog.info(TFLog.Category.COMMON, "ImageManager setNativeLibLoaded:" + loaded);
        if (loaded) {
            nativeLibState = (byte) 1;
        } else {
            nativeLibState = (byte) 16;
        }
    }

    /**
     * Loads five libraries, then sets up the font extractor and the font cache, and finally
     * initializes native fonts and queries two capability flags. Returns false once loading is
     * marked failed or the renderer setup throws.
     */
    private static boolean initNative() {
        // A recorded failure is final: no reload is attempted.
        if (nativeLibState == (byte) 16) {
            return false;
        }
        boolean result = false;
        try {
            // State 1 skips loading but still runs the renderer setup below.
            if (nativeLibState != (byte) 1) {
                FeatureFlags.loadLibrary("skia_tf", Boolean.valueOf(true));
                FeatureFlags.loadLibrary("tfexternal", Boolean.valueOf(true));
                FeatureFlags.loadLibrary("fontbase", Boolean.valueOf(true));
                FeatureFlags.loadLibrary("tffont2", Boolean.valueOf(true));
                FeatureFlags.loadLibrary("tfimage", Boolean.valueOf(true));

                String basePath = StoragePaths2.getStoragePath((Context) null);
                String fontCachePath = basePath + "/";
                Log.d("ImageManager", "ImageManager fontStoragePath : " + fontCachePath);
                if (AndroidFontExtracter.getInstance() == null) {
                    AndroidFontExtracter.setInstance(new AndroidFontExtracter(TFApplication.applicationContext));
                }
                // When initialize fails, the cache is built at fontCachePath and then initialized
                // again.
                if (!AndroidFontManager.initialize(fontCachePath)) {
                    AndroidFontManager.build(fontCachePath);
                    AndroidFontManager.initialize(fontCachePath);
                }
                setNativeLibLoaded(true);
            }
        } catch (Throwable loadError) {
            try {
                // Only a link error triggers the single-library retry of tfimage; other errors are
                // just logged, and control then goes on to the renderer setup.
                if (loadError instanceof UnsatisfiedLinkError) {
                    try {
                        System.loadLibrary("tfimage");
                        setNativeLibLoaded(true);
                    } catch (Throwable retryError) {
                        retryError.printStackTrace();
                        setNativeLibLoaded(false);
                    }
                }
                Log.w("JNI", loadError.getMessage());
            } catch (Throwable logError) {
                Log.w("JNI", logError.getMessage());
                setNativeLibLoaded(false);
                return false;
            }
        }
        try {
            TFDirectRenderer.initFonts();
            try {
                // These calls throw on a library without these entry points; both flags are then
                // cleared and the library marked failed.
                TFDirectRenderer.customSkia = TFDirectRenderer.JNIUsedCustomSkia();
                TFDirectRenderer.supportedFontManager = TFDirectRenderer.JNISupportedFontManager();
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
                TFDirectRenderer.customSkia = false;
                TFDirectRenderer.supportedFontManager = false;
                setNativeLibLoaded(false);
                Log.e("JNI", " libtfimage.so is old version..");
            }
            return result;
        } catch (Throwable th) {
            Log.w("JNI", th.getMessage());
            setNativeLibLoaded(false);
            return false;
        }
    }

    /**
     * While the state is 0, each call tries initNative; device support is checked first, so an
     * unsupported device never loads anything.
     */
    public static boolean isNativeUsable() {
        if (nativeLibState == (byte) 0) {
            return DeviceUtil.isNativeSupported() && initNative();
        } else {
            return DeviceUtil.isNativeSupported() && nativeLibState == (byte) 1;
        }
    }

    public static void setCacheEnabled(boolean enabled) {
        TFLog.info(TFLog.Category.COMMON, "ImageManager setCacheEnabled:" + enabled);
        cacheEnabled = enabled;
    }
}
