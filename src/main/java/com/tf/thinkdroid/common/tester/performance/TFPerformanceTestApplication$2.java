/*
 * Traces activity lifetimes for performance tests. An activity created with a saved-state bundle
 * whose "TFPerformanceTest" boolean is true starts a timer, and its destruction logs the
 * milliseconds since then. Only creation and destruction act; the other callbacks are empty.
 */
package com.tf.thinkdroid.common.tester.performance;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

final class TFPerformanceTestApplication$2
  implements Application.ActivityLifecycleCallbacks
{
  private boolean traceEnabled = false;
  private long activityStartTime = 0L;
  
  TFPerformanceTestApplication$2(TFPerformanceTestApplication application)
  {
  }
  
  @Override
  public final void onActivityCreated(Activity activity, Bundle bundle)
  {
    // A null bundle leaves traceEnabled and the start time as the previous activity set them.
    if (bundle != null)
    {
      this.traceEnabled = bundle.getBoolean("TFPerformanceTest");
      if (this.traceEnabled)
      {
        String name = activity.getClass().getName();
        this.activityStartTime = System.currentTimeMillis();
        Log.d("TFPerformanceTest", "[Created] " + name + " is created.");
      }
    }
  }
  
  @Override
  public final void onActivityDestroyed(Activity activity)
  {
    // The fields are shared by all activities, so the diff counts from the latest traced creation:
    // created at 1000 and destroyed at 1600 logs diff=600.
    if (this.traceEnabled)
    {
      String name = activity.getClass().getName();
      long now = System.currentTimeMillis();
      Log.d("TFPerformanceTest", "[Destroyed] " + name + " is destroyed. diff=" + (now - this.activityStartTime));
    }
  }
  
  @Override
  public final void onActivityPaused(Activity activity) {}
  
  @Override
  public final void onActivityResumed(Activity activity) {}
  
  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  
  @Override
  public final void onActivityStarted(Activity activity) {}
  
  @Override
  public final void onActivityStopped(Activity activity) {}
}
