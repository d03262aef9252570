/*
 * Renders, on its own thread, each of the first count slides that the shared bitmap cache has not
 * yet cached, at the storage's fixed bitmap size; any exception ends the loop and is only printed.
 */
package com.tf.thinkdroid.show;

import java.awt.Dimension;

public final class SlideRenderThread extends Thread {

  final int count;
  final ShowActivity owner;
  final ShowActivity activity;


  public SlideRenderThread(ShowActivity owner, int slideCount, ShowActivity activity) {
    this.owner = owner;
    this.count = slideCount;
    this.activity = activity;
  }


  @Override
  public final void run() {
    try {
      int i = 0;
      for (;;) {
        if (i >= this.count) {
          return;
        }
        SlideBitmapCache cache = SlideBitmapCache.getInstance();
        ShowActivity showActivity = this.activity;
        // The cached flag is read on each pass, so a slide marked cached by then is skipped.
        if (!(cache.cached[i])){
          String s = cache.getFilePath();
          Dimension size = SlideBitmapStorage.getInstance().bitmapSize;
          cache.renderSlide(showActivity, s, i, size.width, size.height);
        }
        ++i;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
