/*
 * Builds a Uri for the file, wraps it in a send intent typed from the file name, and starts the
 * app chooser; returns whether the chooser started.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tf.base.CapabilityFlags;
import com.tf.thinkdroid.common.provider.TFFileProvider;

import java.io.File;

/**
 * Shares a saved file with another app: a send intent for the file (a content Uri with a read
 * grant where the file provider serves it, else a file Uri), through the app chooser.
 */
public final class ShareUtils {
	private ShareUtils() {
	}

	public static boolean shareFile(Context context, String filePath) {
		File file = new File(filePath);
		Uri uri;
		if (CapabilityFlags.supportsFileProvider()) {
			// The authority comes from FileProviderUtils, so the URI names this app's provider.
			uri = TFFileProvider.getUriForFile(context, FileProviderUtils.getAuthority(context), file);
		} else {
			uri = Uri.fromFile(file);
		}
		Intent intent = IntentUtils.createSendIntent(context, uri, file.getName());
		// The grant is added here whatever the scheme; createSendIntent adds it only for content
		// URIs.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// False, already logged, when no app takes the share.
		return IntentUtils.startChooser(context, intent);
	}
}
