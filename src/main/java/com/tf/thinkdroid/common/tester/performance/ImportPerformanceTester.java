package com.tf.thinkdroid.common.tester.performance;

import android.content.Context;

import com.tf.base.DebugFlags;
import com.tf.common.api.DocumentHandle;
import com.tf.thinkdroid.common.app.DocumentIOListener;

public final class ImportPerformanceTester
  extends DocumentIOListener
{
  PerformanceTimer timer = null;
  // Bit set of the load stages reached so far
  private byte readyFlags = 0;
  
  public ImportPerformanceTester(Context context)
  {
    super(context);
    // The shared timer; a measurement still running is dropped when the next import starts.
    this.timer = PerformanceTimer.getInstance();
  }
  
  @Override
  public final void onBeforeImport(DocumentHandle document)
  {
    PerformanceTimer performanceTimer = this.timer;
    if (DebugFlags.isEnabled()) {
      // Same lock as recordLap and finish, so the start time and running flag change together.
      synchronized (performanceTimer.lock)
      {
        // A run still in progress is dropped, not merged into this one.
        if (PerformanceTimer.instance.running) {
          PerformanceTimer.instance.reset();
        }
        PerformanceTimer.StopWatch stopWatch = performanceTimer.stopWatch;
        // Every lap is measured from this millisecond timestamp.
        stopWatch.startTime = System.currentTimeMillis();
        // Resume from a pause by shifting the start time
        if (stopWatch.pausedAt != -1L)
        {
          stopWatch.startTime -= stopWatch.pausedAt;
          stopWatch.pausedAt = -1L;
        }
        performanceTimer.running = true;
        performanceTimer.logger.log("[START] " + "onBeforeImport");
      }
    }
    // The clock starts before the superclass hook, so its work counts toward the first lap.
    super.onBeforeImport(document);
  }
  
  @Override
  public final void onImportError(DocumentHandle document, String message, int code, Throwable throwable)
  {
    // An error ends the run at once, after one last lap labelled ImportError.
    this.timer.recordLap("ImportError");
    this.timer.finish();
    super.onImportError(document, message, code, throwable);
  }
  
  @Override
  public final void onFirstShown(DocumentHandle document)
  {
    this.timer.recordLap("onFirstShown");
    // Bit 0x1 marks first display and 0x2 model load. finish runs only when the combined value
    // equals 3.
    this.readyFlags = ((byte)(this.readyFlags | 0x1));
    if (this.readyFlags == 3) {
      this.timer.finish();
    }
    super.onFirstShown(document);
  }
  
  @Override
  public final void onModelLoadCompleted(DocumentHandle document)
  {
    this.timer.recordLap("onModelLoadCompleted");
    this.readyFlags = ((byte)(this.readyFlags | 0x2));
    if (this.readyFlags == 3) {
      this.timer.finish();
    }
    super.onModelLoadCompleted(document);
  }
}
