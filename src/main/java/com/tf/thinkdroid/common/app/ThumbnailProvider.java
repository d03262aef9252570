package com.tf.thinkdroid.common.app;

import android.graphics.Bitmap;

/**
 * This interface is used to get a thumbnail.
 */
public interface ThumbnailProvider {

   /**
    * Creates and returns a thumbnail.
    * 
    * @param maxWidth The Max width for thumbnail
    * @param maxHeight The Max height for thumbnail
    * @return the Thumbnail.
    */
    public Bitmap getThumbnail(int maxWidth, int maxHeight);

}
