/*
 * Copies and appends files through a 1024-byte buffer, builds the send and temp directories the
 * app writes into, picks file names that do not clash, deletes directory trees and opens a share
 * chooser for a PDF. Copy and append failures are shown to the user as a message rather than
 * thrown. The directory helpers create missing folders on each call and return the path as a
 * string.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.tf.base.CapabilityFlags;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.pdf.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers to copy, create and share files.
 */
public final class FileUtils
{

	public static void copyFile(
			Context context,
			FileCopyListener listener,
			File src,
			File dst,
			boolean fgDel)
	{
		// The listener runs inside the try, so an exception it throws is treated like a copy
		// failure: dst is deleted and the error message is shown.
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop. Each chunk of up to 1024 bytes
			// is written as soon as it is read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			listener.onFileCopied(src, dst);
		}
		catch (Exception e) {
			//	error deletion
			if (dst.exists()) {
				try {
					dst.delete();
				}
				catch (SecurityException ignored) {
				}
			}
			AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
		}
	}

	public interface FileCopyListener
	{

		void onFileCopied(
				File src,
				File dst);
	}

	public static void appendFile(
			Context context,
			File src,
			File dst,
			boolean fgDel)
	{
		try {

			// Despite the parameter names, bytes are read from dst and appended to the end of src,
			// which is opened in append mode.
			OutputStream out = new FileOutputStream(src, true);
			InputStream in = new FileInputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		}
		catch (Exception e) {
			// Nothing is undone here: bytes already appended to src stay there.
			AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
		}
	}

	public static File createTempFile(
			Context context,
			String file)
	{
		File tmpFile = null;
		try {
			// Each call gets its own subfolder of the send directory, named by the current time in
			// milliseconds, so the same file name can be created again.
			tmpFile = new File(getSendDir(context, Long.toString(System.currentTimeMillis())) +
					File.separator + AppUtils.sanitizeFileName(file));
			tmpFile.createNewFile();
		}
		catch (IOException ignored) {

		}
		// The File is returned even when createNewFile failed or threw, so it may not exist.
		return tmpFile;
	}

	/**
	 * create a file for given name
	 * 
	 * @param context
	 * @param filename
	 * @param prefRemovableSdcard
	 * @param force
	 * @param dirName
	 * @return
	 */
	public static File createUniqueFile(
			Context context,
			String filename,
			boolean prefRemovableSdcard,
			boolean force,
			String dirName)
	{
		File file = null;
		try {
			// Candidate names: count 0 uses the name as is. After that, "report.pdf" becomes
			// "report (1).pdf", "report (2).pdf", and a name without a dot such as "notes" becomes
			// "(1) notes".
			int lastDot = filename.lastIndexOf('.');
			int count = 0;
			while (true) {
				//	if count == 0 use original name
				String altFilename = null;
				if (count == 0) {
					altFilename = filename;
				}
				else if (lastDot != -1) {
					altFilename = filename.substring(0, lastDot) + " (" + Integer.toString(count) +
							")" + filename.substring(lastDot);
				}
				else {
					altFilename = "(" + Integer.toString(count) + ") " + filename;
				}
				// With a non-empty dirName, any existing file with the candidate name is deleted
				// first, so the plain name is usually reused instead of numbered.
				if (!dirName.isEmpty()) {
					File deadFile = new File(getTempDir(context, prefRemovableSdcard, force,
							dirName) + File.separator + AppUtils.sanitizeFileName(altFilename));
					if (deadFile.exists()) {
						// Delete the old file from temp
						deadFile.delete();
					}
				}
				file = new File(
						getTempDir(context, prefRemovableSdcard, force, dirName) + File.separator +
								AppUtils.sanitizeFileName(altFilename));
				count++;
				// createNewFile returns false when the file already exists, which moves on to the
				// next count. An IOException ends the loop and returns the last candidate.
				if (file.createNewFile()) {
					break;
				}
			}
		}
		catch (IOException e) {
		}
		return file;
	}

	/**
	 * Deletes all files and subdirectories under dir, then dir itself.
	 * 
	 * @param dir
	 *            directory to be deleted recursively
	 * @return true when dir was successfully deleted
	 */
	public static boolean deleteRecursively(File dir)
	{
		if (dir.exists()) {
			String[] children = dir.list();
			// Subdirectories are emptied by recursion first. Any file that fails to delete makes
			// the final dir.delete() fail and return false.
			for (int i = 0; i < children.length; i++) {
				File file = new File(dir, children[i]);
				if (file.isDirectory()) {
					deleteRecursively(file);
				}
				else {
					file.delete();
				}
			}
		}
		return dir.delete(); // The directory should be empty now
	}

	/**
	 * Gets the directory for files to send, creating it if needed.
	 * 
	 * @param identifier
	 * @return path
	 */
	static String getSendDir(
			Context context,
			String identifier)
	{
		String sdcardFolder;

		// With restricted storage the root is resolved through the context; otherwise no context
		// is needed.
		if (CapabilityFlags.isRestrictedStorage()) {
			sdcardFolder = StoragePaths2.getStorageRoot(context);
		}
		else {
			sdcardFolder = StoragePaths2.getStorageRoot();
		}

		// The app folder and "send" are added only when appDirName is set; otherwise identifier
		// goes straight under the storage root.
		if (StoragePaths2.appDirName != null) {
			sdcardFolder += File.separator + StoragePaths2.appDirName;
			sdcardFolder += File.separator + "send";
		}

		if (identifier != null) {
			sdcardFolder += File.separator + identifier;
		}

		File folder = new File(sdcardFolder);
		// mkdirs creates any missing parents. The path is returned whether or not creation
		// succeeded.
		folder.mkdirs();
		folder.mkdir();
		return sdcardFolder;
	}

	private static String getTempDir(
			Context context,
			boolean prefRemovableSdcard,
			boolean force,
			String dirName)
	{
		String tempDir = null;
		// When appDirName is not set, this returns null.
		if (StoragePaths2.appDirName != null) {
			final String dataDir = context.getFilesDir().getAbsolutePath();
			final String externalDir =
					Environment.getExternalStorageDirectory().getAbsolutePath();

			// Data Directory.
			StatFs statFs = new StatFs(Environment.getDataDirectory().
					getAbsolutePath());
			// The block count is cast to long before multiplying, so large volumes do not overflow
			// int.
			final long dataAvailSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();

			// External Storage.
			boolean isMountedSdcard = Environment.getExternalStorageState().
					equals(Environment.MEDIA_MOUNTED);

			long externalAvailSize = 0;
			if (isMountedSdcard) {
				statFs = new StatFs(externalDir);
				externalAvailSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
			}

			// 20 * 1024 * 1024 is 20,971,520 bytes, and the directory is chosen in this order.
			// force always picks the data directory. Next, the data directory wins if it has more
			// than that free and removable storage is not preferred. Next, a mounted card with
			// more than that free, or a preference for removable storage, picks the card. The data
			// directory is the fallback. dirName follows "temp" with no separator, so "abc" gives
			// "tempabc".
			if (((dataAvailSize > (20 * 1024 * 1024)) && !prefRemovableSdcard) || force) {
				// Use Data directory
				tempDir = dataDir + File.separator + "temp" + dirName;
			}
			else if ((isMountedSdcard && (externalAvailSize > (20 * 1024 * 1024))) ||
					prefRemovableSdcard) {
				tempDir = externalDir + File.separator + StoragePaths2.appDirName +
						File.separator + "temp" + dirName;
			}
			else {
				tempDir = dataDir + File.separator + "temp" + dirName;
			}
			final File folder = new File(tempDir);
			folder.mkdirs();
			folder.mkdir();
		}

		return tempDir;
	}

	/**
	 * Shares a PDF file through a chooser of send targets.
	 * 
	 * @param context
	 * @param filename
	 * @param uri
	 */
	public static void shareByEmail(
			Context context,
			String filename,
			Uri uri)
	{
		String formatString = context.getString(R.string.tfp_misc_emailing);
		// %1 in the localized subject is replaced by the file name.
		String message = AppUtils.replaceAllLiteral(formatString, "%1", filename);

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The read grant lets the chosen app open the shared URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, message);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("application/pdf");
		context.startActivity(Intent.createChooser(intent, null));
	}
}
