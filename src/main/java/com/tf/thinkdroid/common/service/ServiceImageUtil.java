/*
 * Turns bitmaps from the document service into image files. prepare creates the target folder
 * before rendering. generateBitmapToImgFile then turns a folder path into a file named by the page
 * number. Every writer goes through write, which makes parent folders, compresses at quality 100
 * and reports success. Results are absolute paths; failure gives null, or an empty string for
 * temporary files.
 */
package com.tf.thinkdroid.common.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.lordedor.office.service.IEncryptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the document service's page images and thumbnails as files. A path with no extension is
 * a folder: the page's image goes in it, named by the page number.
 */
final class ServiceImageUtil {
	private static final String TAG = "ServiceImageUtil";

	/** Image type of generateBitmapToImgFile: JPEG; any other value writes PNG. */
	static final int IMAGE_TYPE_JPEG = 1;

	private ServiceImageUtil() {
	}

	/** Makes the folder that a page and its OLE links are written in; returns the path. */
	static String prepare(String path) {
		if (isFolder(path)) {
			new File(path).mkdirs();
		} else if (path != null && new File(path).getParentFile() != null) {
			new File(path).getParentFile().mkdirs();
		}
		return path;
	}

	static String generateBitmapToPNGFile(Bitmap bitmap, String path, int page,
			IEncryptInterface encryptInterface, boolean cancelled) {
		// Image type 0 is not IMAGE_TYPE_JPEG, so this always writes PNG.
		return generateBitmapToImgFile(bitmap, path, page, encryptInterface, cancelled, 0);
	}

	/** Writes the page image at path (or in the folder path); null when cancelled or it fails. */
	static String generateBitmapToImgFile(Bitmap bitmap, String path, int page,
			IEncryptInterface encryptInterface, boolean cancelled, int imageType) {
		if (cancelled || bitmap == null || path == null) {
			return null;
		}
		boolean jpeg = imageType == IMAGE_TYPE_JPEG;
		// Example: path /out/pages and page 3 give /out/pages/3.jpg for JPEG or /out/pages/3.png
		// otherwise. A path with an extension is used as is, whatever the image type.
		File file = isFolder(path) ? new File(path, page + (jpeg ? ".jpg" : ".png")) : new File(path);
		return write(bitmap, file, jpeg) ? file.getAbsolutePath() : null;
	}

	/** Writes a thumbnail as a PNG file named fileName. */
	static String generateFiles(Bitmap bitmap, String fileName) {
		File file = new File(fileName);
		return write(bitmap, file, false) ? file.getAbsolutePath() : null;
	}

	/** Writes a picture handed in as a bitmap to a temporary PNG file, so it can be inserted by path. */
	static String makeTemporaryBitmapToImageFile(Bitmap bitmap) {
		try {
			File file = File.createTempFile("insert_", ".png");
			// Failure gives an empty string rather than null. The file is made in the default
			// temporary folder.
			return write(bitmap, file, false) ? file.getAbsolutePath() : "";
		} catch (IOException e) {
			Log.w(TAG, "no temporary file", e);
			return "";
		}
	}

	private static boolean isFolder(String path) {
		if (path == null) {
			return false;
		}
		String ext = FilePathUtil.getFileExtension(path);
		// A path counts as a folder when it already is a directory or has no extension, even if
		// nothing exists there yet.
		return new File(path).isDirectory() || ext == null || ext.length() == 0;
	}

	private static boolean write(Bitmap bitmap, File file, boolean jpeg) {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "can't write " + file, e);
			return false;
		}
	}
}
