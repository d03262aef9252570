/*
 * Deletes the cached folders of documents that no longer exist, handling one path per start
 * request, and then stops itself.
 */
package com.tf.thinkdroid.manager;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.seltatec.io.EntryNames;
import com.tf.thinkdroid.common.util.StoragePaths2;

import java.io.File;

/**
 * The cache service (action com.tf.intent.action.TF_CACHE_SERVICE) that ManagerUtils.sendCacheService
 * feeds: a TYPE 1 intent carries the whole list of document paths ("PATH", a String[]), then one
 * TYPE 2 intent each path ("PATH", a String). For each path whose document is gone, the document's
 * cached files (session, rendered pages, kept files with the thumbnail) are deleted.
 */
public class CacheService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a TYPE 2 intent that carries a PATH leads to work; every other start request just
        // ends.
        if (intent != null && intent.getByteExtra("TYPE", (byte) 0) == 2) {
            String path = intent.getStringExtra("PATH");
            if (path != null) {
                removeCaches(path);
            }
        }
        // stopSelf(startId) stops the service only once this is the latest start, and
        // START_NOT_STICKY keeps a killed service from being restarted with no intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    void removeCaches(String path) {
        File doc = new File(path);
        // A document that still exists keeps all its caches.
        if (doc.exists()) {
            return;
        }
        // StoragePaths2 names the session, cache and files folders from this file URI.
        Uri uri = Uri.fromFile(doc);
        EntryNames.deleteRecursively(new File(StoragePaths2.getSessionDir(this, uri)));
        EntryNames.deleteRecursively(new File(StoragePaths2.getCacheDirName(this, uri)));
        EntryNames.deleteRecursively(new File(StoragePaths2.getFilesDirPath(this, uri)));
    }
}
