package com.tf.thinkdroid.common.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.lordedor.office.service.IEncryptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the pages and thumbnails that the document service renders to image files for its
 * client. A path that is a folder (or ends with a separator) gets one file a page in it,
 * page&lt;n&gt;.png; any other path is the file itself.
 */
public final class ServiceImageUtil {
	private static final String TAG = "ServiceImageUtil";

	/** imageType of generateBitmapToImgFile: 0 PNG, 1 JPEG. */
	public static final int IMAGE_TYPE_PNG = 0;
	public static final int IMAGE_TYPE_JPEG = 1;

	private ServiceImageUtil() {
	}

	public static String generateBitmapToPNGFile(Bitmap bitmap, String path, int page,
			IEncryptInterface encryptInterface, boolean cancelled) {
		return generateBitmapToImgFile(bitmap, path, page, encryptInterface, cancelled, IMAGE_TYPE_PNG);
	}

	public static String generateBitmapToImgFile(Bitmap bitmap, String path, int page,
			IEncryptInterface encryptInterface, boolean cancelled, int imageType) {
		if (cancelled || bitmap == null || path == null) {
			return null;
		}
		boolean jpeg = imageType == IMAGE_TYPE_JPEG;
		File file = new File(path);
		if (file.isDirectory() || path.endsWith(File.separator)) {
			file = new File(file, "page" + page + (jpeg ? ".jpg" : ".png"));
		}
		return write(bitmap, file, jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
	}

	/** Writes a thumbnail to the file named, as PNG. */
	public static String generateFiles(Bitmap bitmap, String fileName) {
		if (bitmap == null || fileName == null) {
			return null;
		}
		return write(bitmap, new File(fileName), Bitmap.CompressFormat.PNG);
	}

	/** Makes the folder of the path, where the page's linked (OLE) objects are written beside it. */
	public static String prepare(String path) {
		if (path != null) {
			File parent = new File(path).getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}
		return path;
	}

	/** Writes a bitmap that a client handed in to a temporary PNG file and gives its path. */
	public static String makeTemporaryBitmapToImageFile(Bitmap bitmap) {
		try {
			File file = File.createTempFile("service_image_", ".png");
			return write(bitmap, file, Bitmap.CompressFormat.PNG);
		} catch (IOException e) {
			Log.w(TAG, "temporary image", e);
			return null;
		}
	}

	private static String write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(format, 100, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w(TAG, "write " + file, e);
			return null;
		}
	}
}
