/*
 * Turns change notifications for a recent or favorite files URI into one delayed callback on the
 * thread that built the observer. Each onChange starts a DelayedRefreshTask that sleeps for
 * delayMillis on a worker thread, then runs the callback on the main thread. A running task is
 * cancelled first, so a burst of changes gives one callback after the last delay. Changes count
 * only between register and unregister, and unregister also stops the callback of a task still
 * waiting.
 */
package com.tf.thinkdroid.manager.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.tf.thinkdroid.common.provider.RecentFilesProvider;

public final class RecentFilesObserver extends ContentObserver {
    
    public static int MODE_FAVORITE = 1;
    public static int MODE_RECENT = 2;
    public static int MODE_OTHER = 3;
    public int mode;
    
    private Uri contentUri;
    private boolean registered;
    
    private DelayedRefreshTask refreshTask;
    private Runnable callback;
    private long delayMillis = 300;
        
    private final class DelayedRefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return waitForDelay();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checked again here because unregister can happen during the delay.
            if(registered && callback != null) {
                callback.run();
            }
        }

        private Void waitForDelay() {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // The interrupt comes from cancel(true) in onChange; the cancelled task returns,
                // but AsyncTask then skips onPostExecute for it.
                e.printStackTrace();
            }
            
            return null;
        }
    }
    
    public RecentFilesObserver(Context context, int mode, Runnable callback) {
        // new Handler() binds to the calling thread's Looper, so onChange is delivered there and
        // the constructor must run on a thread that has one.
        super(new Handler());
        
        this.mode = mode;
        this.callback = callback;
        
        // MODE_OTHER, or any other value, picks no URI and keeps the 300 ms delay.
        if(this.mode == MODE_FAVORITE) {
            contentUri = RecentFilesProvider.getFavoriteContentUri(context);
            delayMillis = 100;
        } else if (this.mode == MODE_RECENT) {
            contentUri = RecentFilesProvider.getRecentContentUri(context);
            delayMillis = 100;
        }
    }
    
    public final void register(Context context) {
        // Passing true also delivers changes to URIs below contentUri.
        context.getContentResolver().registerContentObserver(contentUri, true, this);
        registered = true;
    }
    
    public final void unregister(Context context) {
        registered = false;
        context.getContentResolver().unregisterContentObserver(this);
    }
            
    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        
        if (!registered) {
            return;
        }
        
        if (refreshTask == null) {
            refreshTask = new DelayedRefreshTask();
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Only a running task is cancelled; a replacement task is started either way.
            if (refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
                refreshTask.cancel(true);
            }
            refreshTask = new DelayedRefreshTask();
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
