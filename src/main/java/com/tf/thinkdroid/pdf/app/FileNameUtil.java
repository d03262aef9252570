package com.tf.thinkdroid.pdf.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tf.thinkdroid.pdf.lib.R;

/**
 * Utility function for getting displayed file name in open intent case
 */

public final class FileNameUtil {
	/**
	 * Retrieve the display file for the content from the specified URI.
	 * 
	 * @param context Context whose ContentResolver is queried for the specified URI.
	 * @param uri URI needs the display file name.
	 * @return Display file name, or the unknown name text if none is found.
	 */
	public static String getDisplayName(final Context context, final Uri uri) {
		// Three lookups run in order, each only while displayName is still null: the provider's
		// display name, then a mail or path-based guess, then the media DATA path. The localized
		// unknown-name text is the last resort.
		Cursor idCursor = null;
		String displayName = null;
		String fullPath = uri.toString();
		ContentResolver contentResolver = context.getContentResolver();
		try {
			// get file display name from content provider
			idCursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);

			// search file display name
			if(idCursor != null && idCursor.moveToFirst()) {
				int columnIndex = idCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				displayName = idCursor.getString(columnIndex);

				// check file type
				if(!displayName.toLowerCase().endsWith(".pdf")) {
					// Only names ending in ".pdf" (any case) are kept. Any other name is dropped
					// so the later lookups get a chance.
					displayName = null;
				}
			}
		} catch (Exception e) {
			// Failures are only logged, and control falls through to the next lookup.
			e.printStackTrace();
		} finally {
			if(idCursor != null) {
				idCursor.close();
			}
		}

		// try to search file display name by coding way.
		if(displayName == null) {
			Cursor mailCursor = null;
			try {
				if(fullPath.startsWith("content://mail/")) {
					// Use cursor to obtain information about the attached file
					mailCursor = contentResolver.query(uri, null, null, null, null);
					
					if(mailCursor != null) {
						// The query uses a null projection, so the column may be absent. A -1
						// index skips it.
						int columnIndex = mailCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
						if (columnIndex != -1 && mailCursor.moveToFirst()) {
							String buf = mailCursor.getString(columnIndex);
							if(buf.toLowerCase().endsWith(".pdf")) {
								displayName = buf;
							}
						}
					}
					
				} else if(fullPath.toLowerCase().endsWith(".pdf")) {
					// Other URIs whose text ends in ".pdf" use their last path segment as the
					// name.
					displayName = uri.getLastPathSegment();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(mailCursor != null) {
					mailCursor.close();
				}
			}
		}
		
		// try to search via MediaStore.MediaColumns.DATA
		if(displayName == null) {
			Cursor mediaCursor = null;
			try {
				// check whether the PDF is opened from the Media Library
				if(fullPath.startsWith("content://media/")) {
					mediaCursor = contentResolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);

					if(mediaCursor != null && mediaCursor.moveToFirst()) {
						int columnIndex = mediaCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
						String dataPath = mediaCursor.getString(columnIndex);

						// check file type
						if(dataPath.toLowerCase().endsWith(".pdf")) {
							// Keeps the text after the last '/', e.g. "/sdcard/docs/a.pdf" gives
							// "a.pdf". With no '/', lastIndexOf gives -1 and the whole path is
							// kept.
							displayName = dataPath.substring(dataPath.lastIndexOf('/') + 1);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(mediaCursor != null) {
					mediaCursor.close();
				}
			}
			
		}
		
		if(displayName == null) {
			displayName = context.getResources().getString(R.string.tfp_unknown_name);
		}
		
		return displayName;
	}
}
