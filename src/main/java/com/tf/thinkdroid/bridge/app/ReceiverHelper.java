/*
 * Registers a receiver for the thumbnail-saved action and picks the call by platform level. From
 * API 33 it passes RECEIVER_NOT_EXPORTED so that only broadcasts from inside the app reach the
 * receiver.
 */
package com.tf.thinkdroid.bridge.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the app's receivers of its own broadcasts.
 */
public final class ReceiverHelper {

    /** Sent by ThumbnailUtils when a document's thumbnail was saved. */
    public static final String ACTION_SAVE_THUMBNAIL = "com.tf.intent.action.SAVE_THUMBNAIL";

    private ReceiverHelper() {
    }

    /**
     * Registers the receiver for the app's thumbnail broadcasts.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_SAVE_THUMBNAIL);
        // The three-argument overload with the export flag exists only from API 33, so older
        // platforms take the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
