/*
 * Tells the drive app, when it is installed, that a file was saved at path, through its client
 * library; any failure is logged and swallowed.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.util.Log;

import com.branonia.clientlib.BranoniaConnect;

/**
 * Tells the apps that follow the documents' saves (the Branonia drive, when installed) that a
 * viewer saved a file, as the document framework does after a save.
 */
public final class SaveNotifier {
	private SaveNotifier() {
	}

	public static void notifySaved(Context context, String path) {
		// A failure here must not undo the save that was made.
		try {
			if (FileTypes.isBranoniaInstalled(context)) {
				BranoniaConnect.notifySaveCompleted(context, path);
			}
		} catch (Throwable t) {
			Log.w("SaveNotifier", "save notification failed", t);
		}
	}
}
