/*
 * Integer device point, as returned by GraphicsState.toDevicePoint.
 */
package com.tf.thinkdroid.pdf.pdf;

final class Point2 {
   int x;
   int y;

   Point2(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
