/*
 * Records elapsed-time marks per named run in two static maps. The first mark of a run fixes its
 * start time, and each mark stores a line such as "+120 ms label" measured from that start.
 * getMarks joins a run's lines, and report logs them under the run's name. clear forgets both the
 * lines and the start, so the next mark begins a fresh run, and every map access is synchronized
 * on the class.
 */
package com.tf.base.measure;

import com.tf.base.TFLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Time marks of named runs ("INIT_OPEN", "APP_CLOSE" ...): each mark keeps its label and the time
 * since the first mark of its run; report logs the marks.
 */
public final class PerformanceMeasure {

    private static final Map<String, List<String>> marks = new HashMap<String, List<String>>();
    private static final Map<String, Long> starts = new HashMap<String, Long>();

    private PerformanceMeasure() {
    }

    /** Adds a mark to the run. */
    public static synchronized void mark(String run, String label) {
        long now = System.currentTimeMillis();
        Long start = starts.get(run);
        // The first mark of a run fixes its start, so that mark always reads "+0 ms".
        if (start == null) {
            start = Long.valueOf(now);
            starts.put(run, start);
        }
        List<String> list = marks.get(run);
        if (list == null) {
            list = new ArrayList<String>();
            marks.put(run, list);
        }
        // Example: a start at 1000 ms and a mark at 1250 ms with label "done" stores "+250 ms
        // done".
        list.add("+" + (now - start.longValue()) + " ms " + label);
    }

    /** Adds a mark named after the run itself. */
    public static void mark(String run) {
        mark(run, run);
    }

    /** Drops the marks of the run. */
    public static synchronized void clear(String run) {
        marks.remove(run);
        starts.remove(run);
    }

    /** The marks of the run, one a line. */
    public static synchronized String getMarks(String run) {
        List<String> list = marks.get(run);
        StringBuilder sb = new StringBuilder();
        // An unknown or cleared run yields an empty string.
        if (list != null) {
            for (String s : list) {
                sb.append(s).append('\n');
            }
        }
        return sb.toString();
    }

    /** Logs the marks of the run. */
    public static void report(String run) {
        TFLog.info(TFLog.Category.COMMON, "[" + run + "]\n" + getMarks(run));
    }
}
