package com.branonia.clientlib;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Branonia client library's result reader (outside code that can't be had): the
 * path that a Branonia picker or save-as screen returns, from the result's data URI, else from its
 * directory extra.
 */
public final class IntentReader {
	private IntentReader() {
	}

	public static String readResultPathExtra(Intent result) {
		if (result == null) {
			return null;
		}
		Uri data = result.getData();
		if (data != null && data.getPath() != null) {
			return data.getPath();
		}
		return result.getStringExtra(BranoniaConnect.EXTRA_INIT_DIR);
	}
}
