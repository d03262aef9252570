/*
 * Measures elapsed wall-clock time for one operation at a time through a single shared instance. A
 * caller sets the stopwatch start time and the running flag under the lock. recordLap then logs
 * and stores the milliseconds since that start, and finish or reset clears the stopwatch and stops
 * the measurement. All output goes to logcat under one tag.
 */
package com.tf.thinkdroid.common.tester.performance;

import android.util.Log;

import com.tf.base.DebugFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PerformanceTimer
{
  static PerformanceTimer instance;
  StopWatch stopWatch = null;
  Logger logger = null;
  Object lock = new Object();
  boolean running = false;
  
  private PerformanceTimer()
  {
    this.stopWatch = new StopWatch();
    this.logger = new LogcatLogger("TFPerformanceTest");
  }
  
  /**
   * Creates the instance on the first call; the second null check inside the class lock stops two
   * threads that both saw null from building two timers.
   */
  public static PerformanceTimer getInstance()
  {
    if (instance == null) {
      synchronized (PerformanceTimer.class)
      {
        if (instance == null) {
          instance = new PerformanceTimer();
        }
      }
    }
    return instance;
  }
  
  public final void recordLap(String label)
  {
    if (!DebugFlags.isEnabled()) {
      return;
    }
    if (!this.running) {
      return;
    }
    synchronized (this.lock)
    {
      PerformanceTimer.StopWatch watch = this.stopWatch;
      // The time is relative to startTime, so a lap taken 250 ms after the start logs "[Time
      // elapsed]label:250ms".
      long l = System.currentTimeMillis() - watch.startTime;
      watch.laps.add(Long.valueOf(l));
      this.logger.log("[Time elapsed]" + label + ":" + l + "ms");
      return;
    }
  }
  
  public final void reset()
  {
    if (!this.running) {
      return;
    }
    synchronized (this.lock)
    {
      this.stopWatch.reset();
      this.running = false;
    }
  }
  
  /**
   * Unlike reset, finish logs [EXIT] to mark the end of a measurement; both clear the laps and set
   * the times back to -1.
   */
  public final void finish()
  {
    if (!this.running) {
      return;
    }
    synchronized (this.lock)
    {
      this.stopWatch.reset();
      this.logger.log("[EXIT]");
      this.running = false;
    }
  }
  
  final class StopWatch
  {
    List<Long> laps = new ArrayList<>();
    long startTime = -1L;
    /**
     * -1 means unset; any other value is an offset that a new start subtracts from the current
     * time.
     */
    long pausedAt = -1L;
    
    StopWatch() {}
    
    public final void reset()
    {
      this.startTime = -1L;
      this.pausedAt = -1L;
      this.laps.clear();
    }
    
    @Override
    public final String toString()
    {
      String str = "[StopWatch]";
      Iterator<Long> iterator = this.laps.iterator();
      int lap = 1;
      while (iterator.hasNext())
      {
        // Builds text such as "[StopWatch]Lap1:120,Lap2:340," with a trailing comma, numbering
        // laps from 1.
        str = str + "Lap" + lap + ":" + iterator.next() + ",";
        lap++;
      }
      return str;
    }
  }
  
  static abstract interface Logger
  {
    public abstract void log(String message);
  }
  
  private final class LogcatLogger
    implements PerformanceTimer.Logger
  {
    private String tag = "";
    
    public LogcatLogger(String tag)
    {
      this.tag = tag;
    }
    
    @Override
    public final void log(String message)
    {
      Log.d(this.tag, message);
    }
  }
}
