/*
 * Forwards storage-unmount broadcasts that match the filter from createIntentFilter to its screen.
 */
package com.tf.thinkdroid.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A document screen's receiver of storage events: when the storage is unmounted the screen, whose
 * document may be on it, closes ({@link TFActivity#onMediaUnmounted(String)}).
 */
public class IntentReceiver extends BroadcastReceiver {
	private final TFActivity activity;

	public IntentReceiver(TFActivity activity) {
		this.activity = activity;
	}

	public static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI as their data, so without this scheme the filter
		// would match none of them.
		filter.addDataScheme("file");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action is passed on; the unmounted path in the intent's data is not.
		activity.onMediaUnmounted(intent.getAction());
	}
}
