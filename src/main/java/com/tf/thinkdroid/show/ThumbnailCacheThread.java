/*
 * Preloads the shared slide bitmap cache from the cache's own file path on a separate thread; any
 * exception ends the thread and is only printed.
 */
package com.tf.thinkdroid.show;

final class ThumbnailCacheThread extends Thread {

  final ShowActivity activity;
  final ShowActivity owner;


  ThumbnailCacheThread(ShowActivity owner, ShowActivity activity) {
    this.owner = owner;
    this.activity = activity;
  } // end ctor


  @Override
  public final void run() {
    try {
      SlideBitmapCache bitmapCache = SlideBitmapCache.getInstance();
      String targetPath = bitmapCache.getFilePath();
      bitmapCache.preload(targetPath);
    } catch (Exception e) {
      e.printStackTrace();
    }
  } // end run()


} // end ThumbnailCacheThread
