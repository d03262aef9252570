/*
 * Drives folder navigation for a fragment. navigateTo resolves the requested folder against the
 * current roots, reports the move to the Listener, then lists the children on a background
 * ListFilesTask, whose result returns through taskCallback to onListed. For a LocalFileService it
 * watches the current real folder through FileObserverRegistry, and a file change triggers a
 * delayed re-navigation to the same folder. Scroll positions are remembered per folder path.
 * setSource supplies the service, filter and root that later navigation reads, and
 * unregisterMediaReceiver reuses the receiver that registerMediaReceiver created.
 */
package com.tf.thinkdroid.manager.file;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.tf.thinkdroid.common.receiver.MediaMountReceiver;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.RootFileProvider;
import com.tf.thinkdroid.manager.local.LocalFileService;
import com.tf.thinkdroid.manager.local.task.ListFilesTask;
import com.tf.thinkdroid.manager.observer.FileObserverRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class FileBrowser implements FileObserverRegistry.Listener {
    
    Fragment fragment;

    public EntryFilter filter;
    
    public DirectoryCache cache;
    
    /**
     * Saved list index per folder path; pathOf maps a null folder to the fixed key "root", so
     * every null folder shares one slot.
     */
    private HashMap<String, Integer> positions = new HashMap<String, Integer>();
    
    public Listener listener;
    
    public FileService fileService;
    
    public FileNode rootEntry;
    
    public FileNode currentEntry;
    
    @SuppressWarnings("unused")
    private FileBrowser() {
        
    }
    
    public FileBrowser(Fragment fragment) {
        this.fragment = fragment;
        this.cache = new DirectoryCache();
    }

    private MediaMountReceiver mediaReceiver;

    /**
     * The root is taken from the service, and currentEntry is left unchanged.
     */
    public final void setSource(FileService ctrl, EntryFilter filter) {
        fileService = ctrl;
        this.filter = filter;
        rootEntry = ctrl.getRoot();
    }

    /**
     * When a root is set, currentEntry must be non-null, because both paths are compared. For
     * example, root "/" and current "/" give true.
     */
    public final boolean isAtRoot() {
        boolean atRoot;
        /*
         * If the root is set, it is the only logic. Otherwise, the current
         * folder is root if it is null.
         */
        if (rootEntry != null) {
            atRoot = currentEntry.getPath().equals(rootEntry.getPath());
        } else {
            atRoot = currentEntry == null;
        }
        return atRoot;
    }

    private static String pathOf(FileNode file) {
        return file != null ? file.getPath() : "root";
    }

    public final void savePosition(FileNode file, int index) {
        positions.put(pathOf(file), index);
    }

    public final void clearPosition(FileNode file) {
        final String path = pathOf(file);
        if (positions.containsKey(path)) {
            positions.remove(path);
        }
    }

    /**
     * Returns 0 for a folder that was never saved or has been cleared, so that folder opens at the
     * top.
     */
    public final int getPosition(FileNode file) {
        final String key = pathOf(file);
        int saved;
        if (positions.containsKey(key)) {
            saved = positions.get(key);
        } else {
            saved = 0;
        }
        return saved;
    }

    /**
     * The listener receives currentEntry as it is at delivery time, which is the folder of the
     * most recent navigateTo call.
     */
    private ListFilesTask.ListFilesListener taskCallback = new ListFilesTask.ListFilesListener() {
        @Override
        public final void onLoaded(ArrayList<FileNode> result, Exception error) {
            if (listener != null) {
                listener.onListed(currentEntry, result, error);
            }
        }

        @Override
        public final void onCancelled3() {
            // Reports an empty listing only when loadTask is not running, so a cancelled older
            // task cannot blank out the task that replaced it.
            if ((loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) == false) {
                if (listener != null) {
                    listener.onListed(currentEntry, null, null);
                }
            }
        }
    };

    /**
     * The order of steps matters: clear the view, resolve the target, report the move, move the
     * observer, then start a new listing for currentEntry.
     */
    public final void navigateTo(FileNode dir) {
        final FileNode prevDir = currentEntry;
        if (listener != null) {
            listener.onCleared();
        }

        if (fileService instanceof LocalFileService) {
            if ((currentEntry instanceof FileListing) == false && currentEntry != null) {
                // The observer on the old folder is kept when the target has the same path, as
                // happens on a refresh.
                if (dir.getPath().equals(currentEntry.getPath()) == false) {
                    FileObserverRegistry reg = FileObserverRegistry.getInstance();
                    reg.removeListener(currentEntry.getPath(), this);
                }
            }
            if (rootEntry instanceof LocalFile) {
                // A plain local root is fetched again from RootFileProvider on each navigation, so
                // the root follows the provider's current value.
                rootEntry = RootFileProvider.getRootFile(fragment.getActivity());
            }
            // This is an identity check, so a different object with the root's path still goes
            // through the checks below.
            if (dir != rootEntry) {
                boolean isRealRoot = false;
                // a folder above one of the roots falls back to the root
                if (rootEntry instanceof FileListing || rootEntry instanceof LocalRoot) {
                    FileListing multiRoot = (FileListing) rootEntry;
                    // For example, with roots /storage/a and /storage/b, a request for /storage is
                    // a prefix of /storage/a and resolves to the root, while a request for
                    // /storage/a itself is kept.
                    for (File sub : multiRoot.listFiles()) {
                        if (dir.getPath().equals(sub.getPath()) == false) {
                            if (sub.getPath().startsWith(dir.getPath())) {
                                isRealRoot = true;
                                break;
                            }
                        }
                    }
                }
                if (isRealRoot) {
                    dir = rootEntry;
                } else if (dir instanceof File) {
                    File requestFile = new File(dir.getPath());
                    if (requestFile.exists() == false) {
                        dir = rootEntry;
                    }
                }
            }
        }

        // Going deeper sets forward to true, for example /a to /a/b. Going up sets it to false,
        // for example /a/b to /a. Unrelated paths keep the start value, which is true only when
        // there was no current folder.
        boolean forward = currentEntry == null;
        if (dir != null && currentEntry != null) {
            String currentPath = currentEntry.getPath();
            String requestPath = dir.getPath();
            if (requestPath.length() > currentPath.length() && requestPath.startsWith(currentPath)) {
                forward = true;
            }
            if (currentPath.length() > requestPath.length() && currentPath.startsWith(requestPath)) {
                forward = false;
            }
        }

        currentEntry = dir;
        if (listener != null) {
            listener.onNavigated(prevDir, currentEntry, forward);
        }
        // Virtual roots (FileListing) have no real folder to watch, so only real folders get an
        // observer.
        if (fileService instanceof LocalFileService) {
            if ((currentEntry instanceof FileListing) == false) {
                FileObserverRegistry reg = FileObserverRegistry.getInstance();
                reg.addListener(currentEntry.getPath(), this);
            }
        }
        // Only one listing task is live: a running one is cancelled before its replacement starts,
        // and the replacement shares this browser's cache and filter.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new ListFilesTask(fileService);
        loadTask.cache = this.cache;
        loadTask.filter = this.filter;
        loadTask.listener = taskCallback;
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentEntry);
    }

    ListFilesTask loadTask;
    
    public final void openItem(FileEntry fileEntry) {
        if (fileEntry instanceof UpEntry) {
            // An UpEntry goes to the parent of the current folder. Entries that are not
            // directories do nothing here.
            navigateTo(currentEntry.getParentEntry());
        } else if (fileEntry.entry.isDirectory()) {
            navigateTo(fileEntry.entry);
        }
    }

    public final void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        // Mount and unmount both re-navigate to the current folder, which runs the root resolution
        // and the listing again.
        mediaReceiver = new MediaMountReceiver(new MediaMountReceiver.MediaStateListener() {
            @Override
            public final void onMounted() {
                navigateTo(currentEntry);
            }

            @Override
            public final void onUnmounted() {
                navigateTo(currentEntry);
            }
        });
        fragment.getActivity().registerReceiver(mediaReceiver, intentFilter);
        if (fileService instanceof LocalFileService && currentEntry != null
                && (currentEntry instanceof FileListing) == false) {
            FileObserverRegistry.getInstance().addListener(currentEntry.getPath(), this);
        }
    }

    public final void unregisterMediaReceiver() {
        fragment.getActivity().unregisterReceiver(mediaReceiver);
        if (fileService instanceof LocalFileService && currentEntry != null
                && (currentEntry instanceof FileListing) == false) {
            FileObserverRegistry.getInstance().removeListener(currentEntry.getPath(), this);
        }
    }
    
    /**
     * Returns true when the caller should run the default back handling. With the "toparent"
     * setting and a non-root current folder that has a parent, it goes up and returns false.
     */
    public final boolean onBackPressed() {
        boolean callsSuper = true;
        String backKey = ManagerPrefs.getInstance(fragment.getActivity()).getBackKey();
        if (backKey.equals("toparent")) {
            if (!currentEntry.getPath().equals(rootEntry.getPath())) {
                if (currentEntry.getParentEntry() != null) {
                    this.navigateTo(currentEntry.getParentEntry());
                    callsSuper = false;
                }
            }
        }
        return callsSuper;
    }
    
    private DelayTask refreshTask;
    
    @Override
    public final void onFileChanged() {
        // Bursts of change events are merged: each event cancels the pending delay and starts a
        // new 500 ms wait, and a cancelled AsyncTask skips onPostExecute, so only the last event
        // refreshes.
        if (refreshTask != null && refreshTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            refreshTask.cancel(true);
        }
        refreshTask = new DelayTask();
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                
    }
    
    private final class DelayTask extends AsyncTask<Void, Void, Void> {
        
        private Void pause() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // short delay before the listing is refreshed
            return pause();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. The refresh is skipped when there is no folder or the
            // fragment is not resumed.
            if (currentEntry != null && fragment.isResumed()) {
                navigateTo(currentEntry);
            }
        }
    }
    
    /**
     * Within navigateTo, onCleared comes first, then onNavigated, then onListed once the task
     * finishes or is cancelled.
     */
    public interface Listener {
        void onNavigated(FileNode prevFolder, FileNode currentFolder, boolean forward);
        void onListed(FileNode folder, ArrayList<FileNode> children, Exception error);
        void onCleared();
    }
}
