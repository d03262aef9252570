/*
 * AsyncTask that forwards its UI-thread callbacks (start, progress, result, cancel) to a list of
 * TaskCallback listeners. Listeners may be added or removed from any thread.
 */
package com.tf.thinkdroid.common.concurrent;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A task run off the UI thread that tells its listeners (TaskCallback) how it goes.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final List<TaskCallback<Progress, Result>> listeners = new ArrayList<TaskCallback<Progress, Result>>();

    public final void addListener(TaskCallback<Progress, Result> listener) {
        synchronized (listeners) {
            // A listener added twice is called twice; removeListener drops one occurrence.
            listeners.add(listener);
        }
    }

    public final void removeListener(TaskCallback<Progress, Result> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The list is copied under the lock and the listeners are called outside it. So a listener may
     * add or remove listeners during its callback without a ConcurrentModificationException, and
     * callers on other threads never wait for callbacks to finish.
     */
    private List<TaskCallback<Progress, Result>> snapshot() {
        synchronized (listeners) {
            return new ArrayList<TaskCallback<Progress, Result>>(listeners);
        }
    }

    @Override
    protected void onPreExecute() {
        for (TaskCallback<Progress, Result> l : snapshot()) {
            l.onPreExecute();
        }
    }

    @Override
    @SafeVarargs
    protected final void onProgressUpdate(Progress... values) {
        for (TaskCallback<Progress, Result> l : snapshot()) {
            l.onProgressUpdate(values);
        }
    }

    /**
     * A subclass that overrides this, onPreExecute or onCancelled without calling super stops the
     * listeners from being told.
     */
    @Override
    protected void onPostExecute(Result result) {
        for (TaskCallback<Progress, Result> l : snapshot()) {
            l.onPostExecute(result);
        }
    }

    /**
     * AsyncTask's default onCancelled(Result) calls this one, so listeners hear of a cancel unless
     * a subclass overrides that method.
     */
    @Override
    protected void onCancelled() {
        for (TaskCallback<Progress, Result> l : snapshot()) {
            l.onCancelled();
        }
    }
}
