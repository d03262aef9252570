/*
 * Serves a document that is reachable through an Android content Uri as a BinarySource. The base
 * dir string is parsed as a Uri, and loadBinary always reads the bytes from that Uri. The
 * session's temporary directory is resolved once through StoragePaths2 and cached. end deletes
 * that directory, optionally through the overridden removeDir, which renames it before deleting
 * and skips deletion entirely when a subdirectory's path contains "static". When DebugFlags is on,
 * free storage and the temporary file tree are logged around cleanup.
 */
package com.tf.thinkdroid.common.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.tf.base.CapabilityFlags;
import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AndroidDocumentSession extends BinarySource {
	/**
	 * Only chooses which free-space figure the debug logs report: context storage or default
	 * storage.
	 */
	private static boolean useContextStorage = CapabilityFlags.isRestrictedStorage();

    private Context context = null;
    private Uri sessionUri = null;
    private String sessionDir = null;
    
    public static void disableContextStorage(boolean disable) {
    	useContextStorage = false;
    }

    public AndroidDocumentSession(Context context, String sessionBaseDir) {
    	super(sessionBaseDir);
    	
        this.context = context;
        this.sessionUri = Uri.parse(sessionBaseDir);
    }

    @Override
	public final void start() {
    	super.start();
    	
    	if (DebugFlags.isEnabled()) {
    		long freeSpace = useContextStorage ? StoragePaths2.getContextStorageSize(context) : StoragePaths2.getDefaultStorageSize();
    		System.out.println("[Start]Storage Status: " + (freeSpace / 1024) + " KB");
    	}
    }
    
    @Override
	public final void end() {
    	end(false);
    }
    
    /**
     * With force, the overridden removeDir below runs, including its "static" check. Without
     * force, the superclass removal runs instead.
     */
    public final void end(boolean force) {
    	if (DebugFlags.isEnabled()) {
    		DebugFlags.log("[End-Before clear]Temporary files managed by the current document session.");
    		logFileTree(context.getFilesDir());
    	}
    	
    	if (force) {
			removeDir(getSessionDir());
		} else {
			super.removeDir(getSessionDir());
		}
    	
    	if (DebugFlags.isEnabled()) {
			File dir = new File(getSessionDir());
			if (!dir.exists()) {
				DebugFlags.log("[End-After clear]success clear!!");
			} else {
				DebugFlags.log("[End-After clear]Fail to clean temporary files!!");
				logFileTree(context.getFilesDir());
			}
		}
    	
    	if (DebugFlags.isEnabled()) {
    		long freeSpace = useContextStorage ? StoragePaths2.getContextStorageSize(context) : StoragePaths2.getDefaultStorageSize();
    		DebugFlags.log("[End]Storage Status: " + (freeSpace / 1024) + " KB");
    	}
    }
    
    @Override
	protected final void removeDir(String name) {
    	File file = new File(name);
    	boolean isStaticInUse = false;
    	
    	// Any subdirectory whose path contains "static" sets the flag, and removal is then
    	// skipped.
    	if (file.isDirectory()) {
    		File[] files = file.listFiles();
    		
			for(int i = 0; i < files.length; i++) {
    			if (files[i].isDirectory()) {
    				 isStaticInUse |= files[i].getAbsolutePath().contains("static");
    			}
    		}
    	}
    	
    	// The timestamp suffix gives a fresh name; for example, a directory "sess" renamed at
    	// 1700000000000 ms becomes "sess_1700000000000" in the same parent. Deletion runs on the
    	// renamed directory if the rename succeeds, otherwise on the original path.
    	File newDir = new File(file.getParentFile(), file.getName() + "_" + System.currentTimeMillis());

		if (!isStaticInUse) {
			if (file.renameTo(newDir)) {
				if (DebugFlags.isEnabled()) {
					DebugFlags.log("DocumentSession", "try to remove renamed Dir [" + newDir.getAbsolutePath() + "]");
				}
				EntryNames.deleteRecursively(newDir);
			} else {
				if (DebugFlags.isEnabled()) {
					DebugFlags.log("DocumentSession", "try to remove original Dir [" + file.getAbsolutePath() + "]");
				}
				EntryNames.deleteRecursively(file);
			}
		}
    }
    
	/**
	 * Recurses depth-first and prints only file paths. Directories themselves are not printed.
	 */
	private void logFileTree(File base) {
		File[] files = base.listFiles();
		
		for(File file : files) {
			if (file.isDirectory()) {
				logFileTree(file);
			} else {
				System.out.println("\t" + file.getAbsolutePath());
			}
		}
	}
	
    @Override
	public final String getSessionDir() {
        // Resolved on the first call and cached, so later calls return the same path for the life
        // of this session.
        if (sessionDir == null) {
            sessionDir = StoragePaths2.getSessionDir(context, sessionUri);
            if (DebugFlags.isEnabled()) {
            	DebugFlags.log("[AndroidDocumentSession.getSessionDir] session base dir: " +
            			sessionDir + " " + useContextStorage);
            }
        }
        return sessionDir;
    }
    
    @Override
	protected final RoBinary loadBinary(String filePath) throws IOException {
    	ContentResolver contentResolver = context.getContentResolver();
        InputStream inStream = null;
        try {
            // Tries an asset file descriptor first. If the provider throws FileNotFoundException,
            // it falls back to a plain input stream from the same Uri.
            AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(sessionUri, "r");
            inStream = afd.createInputStream();
        } catch (FileNotFoundException e) {
        	Log.d("IntentUtils", "could not create a asset file descriptor from " + contentResolver.toString() + " at " + sessionUri);
        	Log.d("IntentUtils", "try to ContentResolver.openInputStream.");
            inStream = contentResolver.openInputStream(sessionUri);
        }


        RoBinary ro = RoBinary.create(inStream, this, null);
        inStream.close();

        return ro;
    }

	@Override
	public final BinarySource createSubSession(String subName) {
        // For a base dir "/data/s" and subName "img" this gives "/data/s/subsession/img/", which
        // the new session parses as its own Uri.
        String subPath = getBaseDir() + "/subsession/" + subName + "/";
		return new AndroidDocumentSession(context, subPath);
	}
}
