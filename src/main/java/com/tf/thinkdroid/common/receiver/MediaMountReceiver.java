/*
 * Reacts to storage volume broadcasts: a mount or any removal action clears the cached
 * SearchQueries results, then forwards the event to an optional listener.
 */
package com.tf.thinkdroid.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tf.thinkdroid.manager.local.SearchQueries;

/**
 * Follows storage volumes being mounted and removed. The storage roots change then, so the cached
 * document queries of SearchQueries (restricted to the roots) are dropped; a browser that
 * registers its own receiver is also told, to reload its folder.
 */
public class MediaMountReceiver extends BroadcastReceiver {

    /**
     * Told of a volume mounted or removed.
     */
    public interface MediaStateListener {
        void onMounted();

        void onUnmounted();
    }

    private final MediaStateListener listener;

    /**
     * The system can build the receiver from the manifest through this constructor; such an
     * instance has no listener and only clears the cache.
     */
    public MediaMountReceiver() {
        this(null);
    }

    public MediaMountReceiver(MediaStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            SearchQueries.clearCache();
            if (listener != null) {
                listener.onMounted();
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
            // Unmounted, removed, eject and bad removal are all handled alike; any other action
            // does nothing.
            SearchQueries.clearCache();
            if (listener != null) {
                listener.onUnmounted();
            }
        }
    }
}
