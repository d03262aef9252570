/*
 * Collects named timing totals in one static registry. create returns the same timer for the same
 * name, each thread marks its own start, and stop adds the elapsed time and one run to the shared
 * totals. getReport lists the timers in creation order.
 */
package com.tf.base.measure;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named timer that adds up the time between each start and stop (by thread) and counts the
 * runs. getReport lists every timer made.
 */
public final class MeasureReport {

    /**
     * LinkedHashMap keeps creation order for getReport; every access synchronizes on the map
     * itself.
     */
    private static final Map<String, MeasureReport> reports = new LinkedHashMap<String, MeasureReport>();

    private final String name;
    /**
     * Kept per thread, so runs on different threads can overlap on one timer without mixing up
     * their start times.
     */
    private final ThreadLocal<Long> started = new ThreadLocal<Long>();
    private long totalNanos;
    private int count;

    private MeasureReport(String name) {
        this.name = name;
    }

    public static MeasureReport create(String name) {
        synchronized (reports) {
            MeasureReport r = reports.get(name);
            if (r == null) {
                r = new MeasureReport(name);
                reports.put(name, r);
            }
            return r;
        }
    }

    public void start() {
        started.set(Long.valueOf(System.nanoTime()));
    }

    public void stop() {
        Long t = started.get();
        // A stop with no start on this thread is ignored; the start is then removed, so a second
        // stop is ignored too.
        if (t != null) {
            long d = System.nanoTime() - t.longValue();
            synchronized (this) {
                totalNanos += d;
                count++;
            }
            started.remove();
        }
    }

    @Override
    public synchronized String toString() {
        // Example: 3 runs totalling 2,500,400,000 ns print as "name: 3 runs, 2500 ms"; fractions
        // of a millisecond are dropped.
        return name + ": " + count + " runs, " + (totalNanos / 1000000L) + " ms";
    }

    /** One line for each timer. */
    public static String getReport() {
        StringBuilder sb = new StringBuilder();
        synchronized (reports) {
            for (MeasureReport r : reports.values()) {
                sb.append(r).append('\n');
            }
        }
        return sb.toString();
    }
}
