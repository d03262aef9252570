/*
 * Finds the authority of TFFileProvider in the app's manifest, caches it and uses it to turn file
 * paths into content URIs. getRealPath goes the other way, from a file or content URI back to a
 * path.
 */
package com.tf.thinkdroid.common.util;

import java.io.File;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

/** The app's file provider (TFFileProvider): its authority, and content URIs for files. */
public final class FileProviderUtils {

	private static final String PROVIDER_CLASS = "com.tf.thinkdroid.common.provider.TFFileProvider";

	/** The authority suffix when the manifest declares none for the provider. */
	private static final String DEFAULT_SUFFIX = ".fileprovider";

	private static String authority;

	private FileProviderUtils() {
	}

	/** The authority that the manifest gives TFFileProvider (the first one when it lists several). */
	public static synchronized String getAuthority(Context context) {
		// Looked up under the class lock; once found, later calls return the cached value.
		if (authority == null) {
			String found = null;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_PROVIDERS);
				if (info.providers != null) {
					for (ProviderInfo provider : info.providers) {
						if (PROVIDER_CLASS.equals(provider.name) && provider.authority != null) {
							// An authority attribute can hold several authorities separated by
							// semicolons; only the first is used, so "a.files;b.files" gives
							// "a.files".
							found = provider.authority.split(";")[0];
							break;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// the app's own package is always there
			}
			if (found == null) {
				// The fallback is returned without being cached, so the manifest is searched again
				// on the next call.
				return context.getPackageName() + DEFAULT_SUFFIX;
			}
			authority = found;
		}
		return authority;
	}

	/** A content URI of the provider for the file, or null when the provider does not share its folder. */
	public static Uri getContentUri(Context context, String path) {
		if (path == null) {
			return null;
		}
		try {
			return FileProvider.getUriForFile(context, getAuthority(context), new File(path));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The file path behind a URI: the path of a file URI, or the data column that a media
	 * provider reports for a content URI; null when the URI names no file that can be reached.
	 */
	public static String getRealPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			// A file URI's path is returned as is, without checking that the file exists.
			return uri.getPath();
		}
		if (!"content".equals(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Asks for the DATA column only; a provider that serves files without that column
			// leads to null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (column >= 0 && !cursor.isNull(column)) {
					return cursor.getString(column);
				}
			}
		} catch (RuntimeException e) {
			// a provider that does not know the column or refuses the query
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
