package com.fsn.cauly;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): puts an ad's picture into an image view. Nothing is fetched from a network: the view shows
 * a plain placeholder.
 */
public final class ImageCacheManager {
    private static ImageCacheManager instance;

    private ImageCacheManager() {
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void setImageBitmap(String url, ImageView view) {
        view.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFFFFE066));
    }
}
