/*
 * Logs any uncaught exception and an [EXIT] line under the performance test tag. It then passes
 * the same thread and throwable to the application's saved default handler, so normal crash
 * handling still runs.
 */
package com.tf.thinkdroid.common.tester.performance;

import android.util.Log;

final class TFPerformanceTestApplication$1
  implements Thread.UncaughtExceptionHandler
{
  final TFPerformanceTestApplication application;
  
  TFPerformanceTestApplication$1(TFPerformanceTestApplication application)
  {
    this.application = application;
  }
  
  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    Log.e("TFPerformanceTest", "[Exception]", throwable);
    Log.e("TFPerformanceTest", "[EXIT] application is unexpectedly terminated.");
    this.application.defaultHandler.uncaughtException(thread, throwable);
  }
}
