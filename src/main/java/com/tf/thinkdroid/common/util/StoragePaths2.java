/*
 * Resolves the folders the app writes to, and creates each one on demand. Every path helper gets
 * its Context through context() and passes the folder to dir(), which makes it before returning
 * its absolute path. context() remembers the last application context it sees, so calls without a
 * context work only after some call passed one, or when the running application can be found.
 * Per-document folders are named by key(), a hash of the URI string, so one URI always maps to the
 * same sessions, pages and docs folders. The rest are name checks and edits, free-space and size
 * queries, and stream copying and zip writing.
 */
package com.tf.thinkdroid.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;

import com.seltatec.io.EntryNames;
import com.tf.thinkdroid.bridge.wrapper.FileNameHelper;

/**
 * Where the app keeps its files, and file name helpers.
 * <ul>
 * <li>the storage path (fonts, new documents): the app's files directory;</li>
 * <li>per document, under the files directory: its thumbnail (docs/&lt;key&gt;/) and its
 * temporary files while it is open (sessions/&lt;key&gt;);</li>
 * <li>under the cache directory: temp (copies of content), pages/&lt;key&gt; (rendered pages),
 * clipboard;</li>
 * <li>in the app's own folder on shared storage: share (exported files, kept and handed to other
 * apps through the file provider);</li>
 * <li>on shared storage: the storage root, its app folder {@link #appDirName} and the default
 * document folder.</li>
 * </ul>
 * Calls without a context use the running application's context.
 */
public final class StoragePaths2 {

	/** The app's folder on shared storage. */
	public static String appDirName = ".thinkdroid";

	/**
	 * The platform's name for the Documents folder: a folder name, not a full path, and never
	 * created here.
	 */
	private static final String DEFAULT_FOLDER = Environment.DIRECTORY_DOCUMENTS;

	/** Characters that no file name may hold. */
	private static final String INVALID_CHARS = "\\/:*?\"<>|";

	/**
	 * The last application context seen. Only context() writes it, always under the class lock,
	 * and later calls without a context fall back to it.
	 */
	private static Context appContext;

	private StoragePaths2() {
	}

	/** Writes a zip from entries that it asks for one by one. */
	public interface ZipEntrySource {
		int getCount();

		String getName(int index);

		/** The entry's bytes; null leaves the entry out. */
		InputStream getInputStream(int index) throws IOException;
	}

	/** The given context; without one, the running application (the last one seen when there is none). */
	private static Context context(Context context) {
		// A given context is returned as it is, but its application context is what gets
		// remembered, so a short-lived context is not held past its use.
		if (context != null) {
			Context app = context.getApplicationContext();
			synchronized (StoragePaths2.class) {
				appContext = app != null ? app : context;
			}
			return context;
		}
		Context current = null;
		try {
			// Asks the platform for the running application by reflection. Any failure leaves
			// current null, and the remembered context is used instead.
			current = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			// not on the main process's thread set-up: use the last context seen
		}
		synchronized (StoragePaths2.class) {
			if (current != null) {
				appContext = current;
			}
			// Reached only when no context was ever passed and reflection found none, so the first
			// call in a process without an application needs a context.
			if (appContext == null) {
				throw new IllegalStateException("no application context yet");
			}
			return appContext;
		}
	}

	/**
	 * A null name means the parent itself. The mkdirs result is ignored, so a folder that can't be
	 * made still yields its path. The result has no trailing separator, which is why some callers
	 * append File.separator.
	 */
	private static String dir(File parent, String name) {
		File dir = name == null ? parent : new File(parent, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** A name-safe key for a document URI. */
	private static String key(Uri uri) {
		// A null uri becomes the string "null", so it still gets a key.
		String s = String.valueOf(uri);
		try {
			// MD5 over the UTF-8 bytes gives 16 bytes, printed as 32 lower-case hex digits, which
			// are valid in any file name.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte to two digits: byte -1 prints "ff", not
				// "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Fallback key of 1 to 8 hex digits. It is still stable for the same string, but two
			// URIs can share it.
			return Integer.toHexString(s.hashCode());
		} catch (IOException e) {
			return Integer.toHexString(s.hashCode());
		}
	}

	// ---- the app's own storage

	/** The app's files directory: fonts and new documents are kept here. */
	public static String getStoragePath(Context context) {
		return dir(context(context).getFilesDir(), null);
	}

	public static String getStoragePath() {
		return getStoragePath(null);
	}

	/** Temporary copies of documents that came as content (ends without a separator). */
	public static String getTempDirPath(Context context) {
		return dir(context(context).getCacheDir(), "temp");
	}

	/** The app's cache directory, with a trailing separator. */
	public static String getCachePath(Context context) {
		return dir(context(context).getCacheDir(), null) + File.separator;
	}

	/** The cache on shared storage that the app owns (the internal cache when there is none). */
	public static String getCacheRootDir() {
		Context c = context(null);
		// getExternalCacheDir returns null when shared storage is unavailable; the internal cache
		// is used then.
		File external = c.getExternalCacheDir();
		return dir(external != null ? external : c.getCacheDir(), null);
	}

	/**
	 * Exported files that are kept and handed to other apps through the file provider: "share" in
	 * the app's own folder on shared storage (in its cache when there is none), with a trailing
	 * separator.
	 */
	public static String getShareDir(Context context) {
		// getExternalFilesDir is null when shared storage is unavailable, hence the fallback to
		// the internal cache.
		File dir = context(context).getExternalFilesDir("share");
		if (dir == null) {
			dir = new File(context(context).getCacheDir(), "share");
		}
		return dir(dir, null) + File.separator;
	}

	public static String getClipboardPath(Context context) {
		return dir(context(context).getCacheDir(), "clipboard");
	}

	/** A document's temporary files while it is open (sessions/&lt;key&gt; under the files directory). */
	public static String getSessionDir(Context context, Uri documentUri) {
		// Same URI, same key, so a document's session folder is found again each time it is
		// opened.
		return dir(new File(context(context).getFilesDir(), "sessions"), key(documentUri));
	}

	/** A document's rendered pages. */
	public static String getCacheDirName(Context context, Uri documentUri) {
		return dir(new File(context(context).getCacheDir(), "pages"), key(documentUri));
	}

	/** A document's kept files (its thumbnail), with a trailing separator. */
	public static String getFilesDirPath(Context context, Uri documentUri) {
		return dir(new File(context(context).getFilesDir(), "docs"), key(documentUri)) + File.separator;
	}

	/** The document's thumbnail file. */
	public static String getThumbnailPath(Context context, Uri documentUri) {
		// Relies on getFilesDirPath ending in a separator. As a side effect, it creates the
		// document's docs folder.
		return getFilesDirPath(context, documentUri) + "thumbnail.png";
	}

	/** Free bytes where the app's own files are. */
	public static long getContextStorageSize(Context context) {
		return freeBytes(context(context).getFilesDir());
	}

	/** Whether the app needs shared storage for its temporary files (it keeps them in its own). */
	public static boolean requiresExternalStorage(Context context) {
		String cache = context(context).getCacheDir().getAbsolutePath();
		// True only when the cache folder's path begins with the shared storage root's path.
		return cache.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	// ---- shared storage

	/** The root of shared storage, with a trailing separator. */
	public static String getStorageRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/** The root that a context's documents go under: its own folder on shared storage. */
	public static String getStorageRoot(Context context) {
		File dir = context(context).getExternalFilesDir(null);
		if (dir == null) {
			// Without shared storage, the internal files folder stands in, so callers always get a
			// path.
			dir = context(context).getFilesDir();
		}
		return dir(dir, null) + File.separator;
	}

	/** The app's folder on shared storage. */
	public static String getDefaultStoragePath() {
		// Gives the root, which ends in a separator, plus appDirName, with no trailing separator.
		// The folder is not created here.
		return getStorageRoot() + appDirName;
	}

	/** The folder under the storage root where new documents are saved. */
	public static String getDefaultFolder() {
		return DEFAULT_FOLDER;
	}

	public static String getDownloadDir() {
		// Returned as a path only; the folder is not created.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on shared storage; 0 when it is not mounted. */
	public static long getDefaultStorageSize() {
		if (!isExternalStorageMounted()) {
			return 0;
		}
		return freeBytes(Environment.getExternalStorageDirectory());
	}

	private static long freeBytes(File dir) {
		try {
			// StatFs throws IllegalArgumentException when it cannot read the path;
			// File.getUsableSpace is the fallback then.
			StatFs stat = new StatFs(dir.getAbsolutePath());
			return stat.getAvailableBytes();
		} catch (IllegalArgumentException e) {
			return dir.getUsableSpace();
		}
	}

	// ---- file names

	/** The extension without the dot, "" when there is none ("a/b.c.docx" gives "docx"). */
	public static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		// Takes the last separator of either kind, so a dot in a folder name doesn't count. For
		// "a.b/c", slash is 3 and dot is 1, so the result is "".
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
		int dot = name.lastIndexOf('.');
		// Examples: ".docx" gives "docx" (dot 0 is after slash -1), and "name." gives "".
		return dot > slash ? name.substring(dot + 1) : "";
	}

	/** The name without its extension. */
	public static String getNameWithoutExtension(String name) {
		String ext = getExtension(name);
		// Cuts the extension plus its dot: "a.docx" gives "a". For "name." the extension is empty,
		// so the name comes back unchanged, and null gives null.
		return ext.length() == 0 ? name : name.substring(0, name.length() - ext.length() - 1);
	}

	/** The last segment of a path or URI string, decoded. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Splits only at '/'. With no slash, lastIndexOf gives -1 and the whole string is kept.
		// Percent escapes are then decoded, so "a%20b.docx" gives "a b.docx".
		String name = path.substring(path.lastIndexOf('/') + 1);
		return Uri.decode(name);
	}

	public static String getFileName(File file) {
		return file.getName();
	}

	/** The folder of a file path. */
	public static String getDirForFile(String path) {
		if (path == null) {
			return null;
		}
		// Null when the path has no folder part, e.g. "a.docx".
		return new File(path).getParent();
	}

	/**
	 * Whether a name (or a piece of one being typed) holds only characters that a file name may:
	 * none of \ / : * ? " < > | nor control characters.
	 */
	public static boolean isValidFileName(String name) {
		// Null and "" are rejected. Any other text passes only if every character does, e.g. "a:b"
		// is false.
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x20 || INVALID_CHARS.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** The name with every character that a file name may not hold replaced by '_'. */
	public static String normalizeFileName(String name) {
		// name must not be null. The result has the same length, e.g. "a/b?c" gives "a_b_c".
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(c < 0x20 || INVALID_CHARS.indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}

	/** The file of that name in dir, or "name (2).ext", "name (3).ext" ... when it is taken. */
	public static File getUniqueFile(File dir, String name) {
		return FileNameHelper.getAvailableFile(dir, name, true);
	}

	/** A free path like the given one (see getUniqueFile). */
	public static String getUniquePath(String path) {
		File file = new File(path);
		return getUniqueFile(file.getParentFile(), file.getName()).getPath();
	}

	/** The size of the document behind a URI, -1 when it is not known. */
	public static long getFileSize(ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return -1;
		}
		// A file Uri, or one with no scheme, is read as a local path; a file that doesn't exist
		// gives -1.
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			File file = new File(uri.getPath());
			return file.exists() ? file.length() : -1;
		}
		Cursor cursor = null;
		try {
			// Asks the provider for its SIZE column only. A missing row or a null size falls
			// through to -1.
			cursor = resolver.query(uri, new String[] { OpenableColumns.SIZE }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getLong(0);
			}
		} catch (RuntimeException e) {
			// a provider that refuses the query
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	// ---- files

	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		// False when the path exists as a plain file, or when it cannot be made.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Flushes but never closes: both streams stay the caller's to close.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		EntryNames.copy(in, out);
		out.flush();
	}

	public static void copyFile(File source, File target) throws IOException {
		// Taking the absolute file first gives a bare name like "x.docx" a parent folder to
		// create.
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = new BufferedInputStream(new FileInputStream(source));
		try {
			// An existing target is truncated and overwritten. The output is closed before the
			// input, and each close runs even when copying throws.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Writes the entries to a zip file at path. */
	public static void writeZip(String path, ZipEntrySource source) throws IOException {
		// The zip is opened (and truncated) before any entry is asked for. It is closed even on
		// failure, which can leave a partial zip at path.
		ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		try {
			// getCount is asked again on each pass.
			for (int i = 0; i < source.getCount(); i++) {
				// getName is called only for entries that have an input. A null input leaves no
				// entry at all, not even an empty one.
				InputStream in = source.getInputStream(i);
				if (in == null) {
					continue;
				}
				try {
					// A name used twice makes putNextEntry throw a ZipException, which ends the
					// whole write.
					zip.putNextEntry(new ZipEntry(source.getName(i)));
					copy(in, zip);
					zip.closeEntry();
				} finally {
					// Each entry's input is closed as soon as it is copied, whatever happens.
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
