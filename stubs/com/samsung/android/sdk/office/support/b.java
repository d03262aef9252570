package com.samsung.android.sdk.office.support;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Samsung Office SDK's task manager (the SDK can't be had): runs the 2.1 binder's
 * requests one after another and keeps the ones not yet done, so that they can be cancelled.
 */
public class b {
    public final List<a> a = new CopyOnWriteArrayList<a>();

    public void a(a task, c info) {
        a.add(task);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, info);
    }

    void b(a task) {
        a.remove(task);
    }
}
