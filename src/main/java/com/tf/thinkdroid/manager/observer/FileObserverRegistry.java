package com.tf.thinkdroid.manager.observer;

import android.os.FileObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the file observers, keyed by path.
 */
public final class FileObserverRegistry {

    /**
     * Notified when an observed path changes.
     */
    public interface Listener {
        void onFileChanged();
    }

    /**
     * A FileObserver that notifies its listeners when an entry is created,
     * deleted or moved out of the observed path.
     */
    public static final class WatchObserver extends FileObserver {

        private ArrayList<Listener> listeners = new ArrayList<Listener>();

        public WatchObserver(String path) {
            super(path);
        }

        public final void release() {
            finalize();
        }
        
        /**
         * Runs on the FileObserver event thread, not the main thread, so listeners must post UI
         * work themselves.
         */
        @Override
        public final void onEvent(int event, String path) {
            // Masking drops flag bits outside ALL_EVENTS before the tests below.
            event = event & FileObserver.ALL_EVENTS;

            // Only create, delete and move-out notify; modify and MOVED_TO events are ignored.
            if ((event & FileObserver.DELETE) != 0 ||
                    (event & FileObserver.CREATE) != 0 ||
                    (event & FileObserver.MOVED_FROM) != 0) {
                for (Listener listener : listeners) {
                    listener.onFileChanged();
                }
            }
        }

        public static void addListener(WatchObserver watcher, Listener listener) {
            // A listener is added at most once per watcher, so each event reaches it once.
            if(!watcher.listeners.contains(listener)) {
                watcher.listeners.add(listener);
            }
        }

        public static boolean removeListener(WatchObserver watcher, Listener listener) {
            return watcher.listeners.remove(listener);
        }

        /**
         * Returns the live list, not a copy; changing it changes who is notified.
         */
        public static ArrayList getListeners(WatchObserver watcher) {
            return watcher.listeners;
        }
    }

    /**
     * One watcher per path string.
     */
    public HashMap<String, WatchObserver> watchers = new HashMap<String, WatchObserver>();

    private static FileObserverRegistry instance;

    /**
     * Watches the path (one watcher per path) and tells the listener of its changes.
     */
    public final void addListener(String path, Listener listener) {
        WatchObserver watcher = watchers.get(path);
        if (watcher == null) {
            watcher = new WatchObserver(path);
            watchers.put(path, watcher);
            watcher.startWatching();
        }
        WatchObserver.addListener(watcher, listener);
    }

    /**
     * The path's watcher stops when its last listener is gone.
     */
    public final void removeListener(String path, Listener listener) {
        WatchObserver watcher = watchers.get(path);
        if (watcher != null && WatchObserver.removeListener(watcher, listener)
                && WatchObserver.getListeners(watcher).isEmpty()) {
            watcher.stopWatching();
            watchers.remove(path);
        }
    }

    /**
     * Created on the first call and shared afterwards.
     */
    public static FileObserverRegistry getInstance() {
        if (instance == null)
            instance = new FileObserverRegistry();

        return instance;
    }
}
