/*
 * Keeps two in-memory thumbnail caches keyed by file path, one for file lists and one for the
 * recent-files grid, plus the tasks that load thumbnails. loadThumbnail serves the recent cache
 * while the file date still matches. Otherwise it shows the file's icon and starts a ThumbnailTask
 * for the thumbnail file on disk, which cancelRecentTasks can stop. isThumbnailStale compares
 * cached file dates with current ones.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.tf.thinkdroid.common.util.ThumbnailUtils;
import com.tf.thinkdroid.manager.file.FileEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of the listed documents kept in memory, each with the file's and the thumbnail's
 * dates at the time it was read, and the ThumbnailTasks that are loading them (file lists and the
 * recent-files grid kept apart).
 */
public final class ThumbnailCache {

    private static final class Item {
        Bitmap bitmap;
        long fileDate;
        long thumbnailDate;
    }

    /**
     * LruCache counts entries here, so at most 64 list thumbnails and 32 recent thumbnails are
     * kept before the least recently used is dropped.
     */
    private static final LruCache<String, Item> cache = new LruCache<String, Item>(64);
    private static final LruCache<String, Item> recentCache = new LruCache<String, Item>(32);
    private static final ArrayList<ThumbnailTask> tasks = new ArrayList<ThumbnailTask>();
    private static final ArrayList<ThumbnailTask> recentTasks = new ArrayList<ThumbnailTask>();

    private ThumbnailCache() {
    }

    private static Item item(Bitmap bitmap, long fileDate, long thumbnailDate) {
        Item i = new Item();
        i.bitmap = bitmap;
        i.fileDate = fileDate;
        i.thumbnailDate = thumbnailDate;
        return i;
    }

    public static void cacheThumbnail(String path, Bitmap bitmap, long fileDate, long thumbnailDate) {
        cache.put(path, item(bitmap, fileDate, thumbnailDate));
    }

    public static void cacheRecentThumbnail(String path, Bitmap bitmap, long fileDate, long thumbnailDate) {
        recentCache.put(path, item(bitmap, fileDate, thumbnailDate));
    }

    public static synchronized void removeTask(ThumbnailTask task) {
        tasks.remove(task);
    }

    public static synchronized void removeRecentTask(ThumbnailTask task) {
        recentTasks.remove(task);
    }

    public static synchronized void cancelRecentTasks() {
        for (ThumbnailTask t : new ArrayList<ThumbnailTask>(recentTasks)) {
            t.cancel(true);
        }
        recentTasks.clear();
    }

    public static boolean hasRecentThumbnail(FileEntry entry) {
        return recentCache.get(entry.entry.getPath()) != null;
    }

    /**
     * True when the file changed after its cached thumbnail was made.
     */
    public static boolean isThumbnailStale(FileEntry entry) {
        // The recent cache is checked first, and a path in neither cache is never stale. Example:
        // a thumbnail cached with file date 1000, for a file now modified at 2000, is stale.
        Item i = recentCache.get(entry.entry.getPath());
        if (i == null) {
            i = cache.get(entry.entry.getPath());
        }
        return i != null && entry.entry.getLastModified() != i.fileDate;
    }

    /**
     * Shows the cached thumbnail of a recent file at once; otherwise a ThumbnailTask reads it from
     * the thumbnail folder (the view keeps the entry's icon until then). The view's tag must hold
     * the position the task checks, which is set here.
     */
    public static synchronized void loadThumbnail(Context context, FileEntry entry, ImageView view,
            int width, int height) {
        Item i = recentCache.get(entry.entry.getPath());
        // A hit needs the same file date; the thumbnail date is not compared.
        if (i != null && i.fileDate == entry.entry.getLastModified()) {
            view.setImageBitmap(i.bitmap);
            return;
        }
        // The icon goes in first, so a reused view does not keep another file's bitmap while this
        // one loads.
        view.setImageResource(entry.iconResId);
        File thumb = ThumbnailUtils.getThumbnailFile(context, Uri.fromFile((File) entry.entry));
        // Without a thumbnail file on disk, no task starts and the icon stays.
        if (thumb == null || !thumb.exists()) {
            return;
        }
        // This is the identity hash of this entry object, not a list index, so a new FileEntry for
        // the same file gets a different value.
        int position = System.identityHashCode(entry);
        view.setTag(position);
        ThumbnailTask task = new ThumbnailTask(context, view, width, height, position, 0);
        task.mode = ThumbnailTask.MODE_THUMBNAIL;
        recentTasks.add(task);
        // The thread pool lets several thumbnails load at once, instead of one after another on
        // the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[] { entry });
    }
}
