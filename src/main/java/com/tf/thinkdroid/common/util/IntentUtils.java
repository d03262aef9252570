/*
 * Builds the intents the viewers send out and starts them. Incoming documents are read through
 * getFileName, getFilePath and InputSource, which fall back from the provider or session to the
 * URI's own path or the real-path extra. Outgoing send and view intents take their MIME type from
 * MimeTypes via typeOf and gain a read grant for content URIs. The app's own screens are addressed
 * by class name, with extras under fixed keys. Every start goes through startActivity or
 * startActivityForResult, which turn a missing or forbidden target into a logged false instead of
 * an exception.
 */
package com.tf.thinkdroid.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.util.Log;

import com.seltatec.io.BinarySource;
import com.tf.thinkdroid.common.R;

/** Intents the app sends (share, view, its own screens) and starting them without a crash. */
public final class IntentUtils {

	private static final String TAG = "IntentUtils";

	private static final String ACTION_SAVE_AS = "com.tf.intent.action.SAVE_AS";
	private static final String ACTION_VIEW_PROPERTIES = "com.tf.intent.action.VIEW_PROPERTIES";
	private static final String ERROR_ACTIVITY = "com.tf.thinkdroid.common.activity.ErrorActivity";
	private static final String ABOUT_ACTIVITY = "com.tf.thinkdroid.common.activity.AboutActivity";
	private static final String LAUNCHER_ACTIVITY = "com.tf.thinkdroid.common.app.TFLauncherActivity";
	private static final String SAVE_AS_ACTIVITY = "com.tf.thinkdroid.common.activity.SaveAsActivity";
	private static final String PROPERTIES_ACTIVITY = "com.tf.thinkdroid.common.activity.FilePropertiesActivity";
	/**
	 * Extra that carries a file system path alongside a content URI; getFileName and getFilePath
	 * both fall back to it.
	 */
	private static final String EXTRA_REAL_PATH = "local_contenturi_realpath";
	private static final String OCTET_STREAM = "application/octet-stream";

	/** Files go to other apps as content URIs of the file provider (file URIs are refused from Android 7). */
	public static final boolean useFileProvider = Build.VERSION.SDK_INT >= 24;

	/** New and template documents come with their own path; none is resolved under the cache. */
	public static final boolean useCacheForNewFiles = false;

	private IntentUtils() {
	}

	// ---- the document of an intent

	/** The display name of the intent's document: the provider's name, else its path's last segment. */
	public static String getFileName(ContentResolver resolver, Intent intent) {
		// No data URI means no document, so null.
		Uri uri = intent.getData();
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
				// The name is taken only when the provider returned a row whose first column is
				// not null; otherwise the fallbacks run.
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
					return cursor.getString(0);
				}
			} catch (RuntimeException e) {
				// a provider that refuses the query: fall back to the names below
			} finally {
				// The cursor is closed on every path, including the early return of the name.
				if (cursor != null) {
					cursor.close();
				}
			}
			// Only for content URIs: a real-path extra gives its last name component, so
			// "/sdcard/Docs/a.docx" yields "a.docx".
			String realPath = intent.getStringExtra(EXTRA_REAL_PATH);
			if (realPath != null) {
				return new File(realPath).getName();
			}
		}
		return uri.getLastPathSegment();
	}

	/** The file path of the intent's document: its file URI's path, or the real path it came with. */
	public static String getFilePath(ContentResolver resolver, Intent intent) {
		Uri uri = intent.getData();
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// For a content URI only this extra can give a path; without it the result is null.
		return intent.getStringExtra(EXTRA_REAL_PATH);
	}

	/** The bytes of an open document. */
	public static final class InputSource {
		/**
		 * Any of the three may be null; getStream tries source, then uri, and needs resolver only
		 * when uri is used.
		 */
		private final ContentResolver resolver;
		private final Uri uri;
		private final BinarySource source;

		InputSource(ContentResolver resolver, Uri uri, BinarySource source) {
			this.resolver = resolver;
			this.uri = uri;
			this.source = source;
		}

		/**
		 * The document's bytes as the session read them, else as the URI gives them. When neither
		 * can be read, the stream fails on its first read with the reason.
		 */
		public InputStream getStream() {
			IOException failure = null;
			// The session's copy is preferred over the provider's.
			if (source != null) {
				try {
					return source.getRoBinary().getInputStream();
				} catch (IOException e) {
					failure = e;
				}
			}
			// A failure from the session is kept as the reason, but a later URI failure replaces
			// it.
			if (uri != null) {
				try {
					InputStream in = resolver.openInputStream(uri);
					// openInputStream can return null without throwing; that case falls through to
					// the failing stream.
					if (in != null) {
						return in;
					}
				} catch (FileNotFoundException e) {
					failure = e;
				}
			}
			// With no recorded failure, the reason names the URI, or "null" when there is none.
			final IOException reason = failure != null ? failure : new FileNotFoundException(String.valueOf(uri));
			// Returning a stream that throws, rather than throwing here, brings the error to the
			// caller at its first read, as an IOException.
			return new InputStream() {
				@Override
				public int read() throws IOException {
					throw reason;
				}
			};
		}
	}

	public static InputSource openInputSource(ContentResolver resolver, Uri uri, BinarySource source) {
		return new InputSource(resolver, uri, source);
	}

	// ---- sending files and text

	private static String typeOf(String name, Uri uri) {
		// The file name is preferred, then the URI path; "a.pdf" gives "application/pdf".
		String type = MimeTypes.getMimeType(name != null ? name : (uri != null ? uri.getPath() : null));
		// Unknown types fall back to octet-stream, so the intent always has a type.
		return type != null ? type : OCTET_STREAM;
	}

	private static void grantIfContent(Intent intent, Uri uri) {
		// A file URI carries no permission to grant, so the flag is added only for content URIs.
		if (uri != null && "content".equals(uri.getScheme())) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

	/** Sends one file, typed by its name, with the name as subject. */
	public static Intent createSendIntent(Context context, Uri uri, String fileName) {
		return createSendIntent(context, uri, fileName, typeOf(fileName, uri));
	}

	/** Sends one file of the given type. */
	public static Intent createSendIntent(Context context, Uri uri, String subject, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null type is derived from the URI path alone.
		intent.setType(type != null ? type : typeOf(null, uri));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		grantIfContent(intent, uri);
		return intent;
	}

	/** Sends text, a file, or both, as the given type. */
	public static Intent createSendIntent(Context context, String type, String text, Uri stream) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (stream != null) {
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			// The grant is added only when a stream is attached; text alone needs none.
			grantIfContent(intent, stream);
		}
		return intent;
	}

	/** Sends several files of one type. */
	public static Intent createSendIntent(Context context, ArrayList<Uri> uris, String subject, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType(type);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		// One read-grant flag covers the whole intent, so it is added once, at the first content
		// URI found.
		for (Uri uri : uris) {
			if (uri != null && "content".equals(uri.getScheme())) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				break;
			}
		}
		return intent;
	}

	/** Opens a file in another app, typed by its name (or its path when no name is given). */
	public static Intent createViewIntent(Context context, Uri uri, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, typeOf(fileName, uri));
		grantIfContent(intent, uri);
		return intent;
	}

	/** Opens a file in this app: the launcher routes it to its viewer. */
	public static Intent createOpenIntent(Uri uri, String fileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, typeOf(fileName, uri));
		// No read grant is added: the target is this app's own launcher, addressed by class name.
		intent.setClassName(context, LAUNCHER_ACTIVITY);
		return intent;
	}

	// ---- the app's own screens

	/** The error screen with a title and a message (the throwable's when there is no message). */
	public static Intent createErrorIntent(String title, String message, Throwable throwable, Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, ERROR_ACTIVITY);
		intent.putExtra("title", title);
		// An explicit message wins. Otherwise the throwable's localized message is used, else its
		// toString. With neither, the message stays null.
		if (message == null && throwable != null) {
			message = throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString();
		}
		intent.putExtra("message", message);
		return intent;
	}

	public static Intent createAboutIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, ABOUT_ACTIVITY);
		return intent;
	}

	/** The notices of the open source libraries that the app bundles, on the message screen. */
	public static Intent createLicenseIntent(Context context) {
		// Reuses the error screen as a titled message screen, with no throwable.
		return createErrorIntent(context.getString(R.string.opensource_license),
				context.getString(R.string.opensource_license_text), null, context);
	}

	/** The properties screen of a document. */
	public static Intent createPropertiesIntent(Uri uri, String fileName, Context context) {
		Intent intent = new Intent(ACTION_VIEW_PROPERTIES);
		intent.setClassName(context, PROPERTIES_ACTIVITY);
		// The URI goes both into the data and into the fileUri extra.
		intent.setData(uri);
		intent.putExtra("fileUri", uri);
		intent.putExtra("filename", fileName);
		return intent;
	}

	private static Intent saveAsIntent(Context context, String dir, String name, int officeType) {
		Intent intent = new Intent(ACTION_SAVE_AS);
		intent.setClassName(context, SAVE_AS_ACTIVITY);
		// Null parts are left out of the extras rather than stored as null.
		if (dir != null) {
			intent.putExtra("init_dir", dir);
		}
		if (name != null) {
			intent.putExtra("init_name", name);
		}
		intent.putExtra("office_type", officeType);
		return intent;
	}

	/** The dir and bare name of a path: a folder stands for itself with no name. */
	private static String[] split(String path) {
		// A null path yields two nulls, so the screen gets no start folder or name.
		if (path == null) {
			return new String[2];
		}
		File file = new File(path);
		// Checked on disk: a path that does not exist yet is split as a file, into its parent and
		// its name without extension.
		if (file.isDirectory()) {
			return new String[] { path, null };
		}
		return new String[] { file.getParent(), StoragePaths2.getNameWithoutExtension(file.getName()) };
	}

	/**
	 * The save-as screen with a choice of formats: items are the radio items, selected the id of
	 * the one chosen first; path is the folder or the file that the new name starts from.
	 */
	public static Intent createSaveAsIntent(Context context, String path, int selected, Parcelable[] items, int officeType) {
		String[] dirName = split(path);
		Intent intent = saveAsIntent(context, dirName[0], dirName[1], officeType);
		intent.putExtra("is_select_format", true);
		intent.putExtra("selected_radio_item_id", selected);
		Bundle bundle = new Bundle();
		// The radio items are wrapped in a Bundle under radio_item_list_bundle, and that bundle
		// travels as the radio_item_list extra.
		bundle.putParcelableArray("radio_item_list_bundle", items);
		intent.putExtra("radio_item_list", bundle);
		return intent;
	}

	/** The save-as screen for one format (extension), titled by titleResId when it is not -1. */
	public static Intent createDirectoryChooserIntent(String path, String extension, Context context, int officeType,
			int titleResId, String fileName) {
		String[] dirName = split(path);
		// An explicit file name overrides the name taken from path, so a folder path plus "a.docx"
		// starts the name field from the extension-less form of "a.docx".
		String name = fileName != null ? StoragePaths2.getNameWithoutExtension(fileName) : dirName[1];
		Intent intent = saveAsIntent(context, dirName[0], name, officeType);
		intent.putExtra("extension", extension);
		intent.putExtra("titleResId", titleResId);
		return intent;
	}

	/** The save-as screen to copy the file at filePath into another folder, under its own format. */
	public static Intent createExportIntent(String filePath, String startDir, Context context, int officeType) {
		// The new name comes from the source file, and the extension extra is taken from its full
		// name, so the copy keeps the source format.
		String name = filePath != null ? new File(filePath).getName() : null;
		Intent intent = saveAsIntent(context, startDir,
				name != null ? StoragePaths2.getNameWithoutExtension(name) : null, officeType);
		intent.putExtra("extension", StoragePaths2.getExtension(name));
		return intent;
	}

	// ---- starting

	/** Starts the intent; false (logged) when no app takes it or it may not be started. */
	public static boolean startActivity(Context context, Intent intent) {
		// Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, else the platform
		// throws; the flag is added to the caller's own intent object.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity for " + intent, e);
		} catch (SecurityException e) {
			Log.w(TAG, "may not start " + intent, e);
		}
		return false;
	}

	/** Starts the intent for a result; false (logged) when no app takes it. */
	public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity for " + intent, e);
		} catch (SecurityException e) {
			Log.w(TAG, "may not start " + intent, e);
		}
		return false;
	}

	/** Lets the user pick the app that takes the intent. */
	public static boolean startChooser(Context context, Intent intent) {
		// The chooser wraps the intent, so a flag added by startActivity goes on the chooser, not
		// on the inner intent.
		return startActivity(context, Intent.createChooser(intent, null));
	}

	/** Lets the user pick the app that takes the intent, for a result (none when requestCode is negative). */
	public static boolean startShareForResult(Activity activity, Intent intent, int requestCode) {
		return startActivityForResult(activity, Intent.createChooser(intent, null), requestCode);
	}
}
