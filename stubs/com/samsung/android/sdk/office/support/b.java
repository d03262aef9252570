package com.samsung.android.sdk.office.support;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Samsung Office SDK's task manager (the SDK can't be had): runs the document
 * service's tasks one after another, off the caller's thread, and keeps those not yet done.
 */
public final class b {
    /** The tasks queued or running. */
    public final List<a> a = new CopyOnWriteArrayList<a>();

    public void a(a task, c info) {
        a.add(task);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, info);
    }
}
