/*
 * Keeps the MediaStore in step with file changes on external storage. A scan creates a fresh
 * instance holding one pending file, connects a MediaScannerConnection, scans the file once
 * connected and disconnects when the scan completes. Deletion finds the row whose path matches in
 * the audio, video, image or generic files table, chosen by extension and MIME type, and removes
 * it. A rename deletes the entry for each old path and scans each new path, walking the renamed
 * directory's contents.
 */
package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.tf.base.DebugFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance serves one scan: startScan sets its pendingFile before connect(), and the callbacks
 * below read it.
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    
    private static final String TAG = "z";
    /**
     * Generic MediaStore files table on external storage, used to look up and insert directory
     * rows.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
    private static final String[] playlistMimeTypes = {"application/ogg", "application/vnd.ms-wpl"};
    
    private MediaScannerConnection connection;
    /**
     * Must be set before connect(), since onMediaScannerConnected reads it without a null check.
     */
    private File pendingFile;
    private Context context;
    
    private MediaScanHelper(Context context) {
        this.context = context;
        // The connection is built on the application context, while queries and inserts use the
        // given context.
        this.connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    // MediaScannerConnectionClient
    @Override
    public void onMediaScannerConnected() {
        File file = pendingFile;
        
        if (connection != null && connection.isConnected()) {
            // Insert a MediaStore entry for a directory that has none yet.
            if (file.isDirectory()) {
                // Looks the directory up by exact path first, so scanning the same folder again
                // adds no second row.
                Uri uri = findMediaUri(context, filesUri, file.getPath());
                if (uri == null) {
                    ContentValues values = new ContentValues();
                    values.put("_data", file.getPath());
                    // The MTP association format marks the row as a folder; insert failures are
                    // swallowed so the scan below still runs.
                    values.put("format", MtpConstants.FORMAT_ASSOCIATION);
                    try {
                        context.getContentResolver().insert(filesUri, values);
                    } catch (Exception e) {}
                }
            }
            // A null MIME type lets the scanner infer it from the file; the result arrives in
            // onScanCompleted.
            connection.scanFile(file.getPath(), null);
            
            if(DebugFlags.isEnabled())
                Log.d(TAG, "[scanFile] " + file.getPath());
        }
    }
    
    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (DebugFlags.isEnabled())
            Log.d(TAG, "[onScanCompleted] " + path + ", " + uri);     
        
        // Disconnects after the single scan; a later scan gets a new instance from startScan.
        if (connection != null && connection.isConnected())
            connection.disconnect();
    }
    
    /**
     * Deletes the MediaStore row for the file's path and posts a change notification; nothing is
     * deleted when the chosen table has no matching row.
     */
    public static void deleteFromMediaStore(Context context, File file) {
        String path = file.getPath();        
        Uri contentUri = null;
        String mimeType = null;
        
        // Directories get no MIME type, so they can only match the generic files table below.
        if (!file.isDirectory())
            mimeType = MimeTypes.getMimeType(StoragePaths2.getExtension(file.getName()).toLowerCase(Locale.US));
        
        if (path != null) {
                   
            String ext = StoragePaths2.getExtension(path);
            // mp4 and 3gpp files may be audio-only or video, so the audio table is tried first and
            // the video table only when audio has no row; a recording.mp4 indexed as audio is
            // found on the first lookup.
            if(ext!=null && (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gpp"))){                
                //Try Audio first
                contentUri = findMediaUri(context, Audio.Media.EXTERNAL_CONTENT_URI, path);
                if (contentUri == null) {
                    //It's really a Video
                    contentUri = findMediaUri(context, Video.Media.EXTERNAL_CONTENT_URI, path);
                }
            }
            else{
                // Otherwise the MIME type picks the table: image/ goes to images, audio/ or a
                // playlist type to audio, video/ to video, and anything else, directories
                // included, to the files table, which is queried only on SDK above 10.
                if (mimeType != null && !mimeType.equalsIgnoreCase("") && mimeType.startsWith("image/"))
                    contentUri = findMediaUri(context, Images.Media.EXTERNAL_CONTENT_URI, path);
                
                else if (mimeType != null && !mimeType.equalsIgnoreCase("") && (mimeType.startsWith("audio/") ||
                        containsIgnoreCase(playlistMimeTypes, mimeType)))
                    contentUri = findMediaUri(context, Audio.Media.EXTERNAL_CONTENT_URI, path);
                
                else if (mimeType != null && !mimeType.equalsIgnoreCase("") && mimeType.startsWith("video/"))
                    contentUri = findMediaUri(context, Video.Media.EXTERNAL_CONTENT_URI, path);
                
                else if (Build.VERSION.SDK_INT > 10)
                    contentUri = findMediaUri(context, MediaStore.Files.getContentUri("external"), path);
            }
        }
        
        if (contentUri != null) {
            if(DebugFlags.isEnabled())
                Log.d(TAG, "[delete] " + path + ", contentUri : " + contentUri);
                          
            try {
                context.getContentResolver().delete(contentUri, null, null);
                // Notifies observers of the deleted row's URI; a failure in delete or notify is
                // printed and otherwise ignored.
                context.getContentResolver().notifyChange(contentUri, null);
            } catch (Exception e)  {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Must run after the rename on disk: it lists the new directory's contents, and scanFile skips
     * paths that do not exist.
     */
    public static void renameMediaPaths(Context context, String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
            
        updateMediaEntry(context, oldFile, newFile);
        if (newFile.isDirectory()) {
            ArrayList<File> files = listFilesRecursive(context, newFile);
            
            for (File recursedFile: files) {
                String filePath = recursedFile.getPath();
                // Rebuilds each child's old path by swapping the new prefix for the old one:
                // oldPath /sdcard/A, newPath /sdcard/B and child /sdcard/B/x/y.doc give
                // /sdcard/A/x/y.doc.
                String mediaOldPath = oldPath + filePath.substring(newPath.length());
                oldFile = new File(mediaOldPath);
                
                updateMediaEntry(context, oldFile, recursedFile);
            }
        }
    }
    
    /**
     * Removes the stale row first, then schedules an asynchronous scan of the new location.
     */
    private static void updateMediaEntry(Context context, File oldFile, File newFile){
        deleteFromMediaStore(context, oldFile);
        scanFile(context, newFile);
    }
    
    /**
     * Both entry points skip paths that do not exist, so no connection is opened for them.
     */
    public static void scanPath(Context context, String path) {
        File file = new File(path);
        if (file.exists())
            startScan(context, file, false);
    }
    
    public static void scanFile(Context context, File file) {
        if (file.exists())
            startScan(context, file, false);
    }
    
    /**
     * Each call opens its own connection, so a directory rename runs one connection per file it
     * contains.
     */
    private static void startScan(Context context, File file, boolean devAsImageAndGif) {
        MediaScanHelper helper = new MediaScanHelper(context);
        helper.pendingFile = file;
        helper.connection.connect();
    }
    
    /**
     * Depth-first list of every descendant, with each directory added before its contents; a root
     * that cannot be listed gives an empty list.
     */
    private static ArrayList<File> listFilesRecursive(Context context, File root) {
        ArrayList<File> files = new ArrayList<File>();
            
        File[] fs = root.listFiles();
        if (fs == null)
            return files;
        for (File f: fs) {
            files.add(f);
            if (f.isDirectory())
                files.addAll(listFilesRecursive(context, f));
        }
        return files;
    }

    /**
     * Returns the table URI with the _id of the first row whose _data equals path, or null when
     * the query throws, gives no cursor or finds no row; the cursor is closed whenever one was
     * returned.
     */
    private static Uri findMediaUri(Context context, Uri table,
            String path) {
        
        Cursor c = null;
        String[] columns = new String[] { BaseColumns._ID, Files.FileColumns.DATA };
        String where = Files.FileColumns.DATA + "=?";
        
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(table, columns, where, new String[] { path }, null);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
            
        if (c == null)
            return null;
        
        if ((c.getCount() == 0)) {
            c.close();
            return null;
        }
        
        try {
            c.moveToFirst();
            long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
            return Uri.withAppendedPath(table, String.valueOf(id));
        } finally {
            c.close();
        }
    }
    
    /**
     * Linear, case-insensitive membership test; key must not be null.
     */
    private static boolean containsIgnoreCase(String[] strings, String key) {
        for (int i = 0; i < strings.length; i++) {
            if (key.equalsIgnoreCase(strings[i]))
                return true;
        }
        return false;
    }

}
