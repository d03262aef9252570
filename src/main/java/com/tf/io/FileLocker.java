/*
 * Keeps one process-wide table from canonical path to owner, so every lock call compares paths
 * after resolution and owners by identity. Each check-and-change holds the table's lock, so two
 * owners cannot both find a path free. Beside it sit save helpers: a move with a copy fallback,
 * streams on a FilePath, and a sync step that accepts only local paths.
 */
package com.tf.io;

import com.seltatec.io.EntryNames;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * File operations of the save code, and the locks that keep two documents of this process from
 * writing the same file. A lock is held by an owner (a document screen) on a canonical path.
 */
public final class FileLocker {

    /**
     * Keys are canonical paths; owners are compared with == and never with equals.
     */
    private static final Map<String, Object> locks = new HashMap<String, Object>();

    private FileLocker() {
    }

    /** The canonical form of a path; the absolute one if it can't be resolved. */
    public static String canonicalPath(String path) {
        File f = new File(path);
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            // When resolution fails the absolute path is used instead, so a key is still produced,
            // though two spellings of one file may then differ.
            return f.getAbsolutePath();
        }
    }

    /** Splits "/a/b/c.doc" into {"/a/b/", "c.doc"}. */
    public static String[] splitPath(String path) {
        // With no slash lastIndexOf gives -1, so "c.doc" splits into {"", "c.doc"}.
        int slash = path.lastIndexOf('/');
        return new String[] { path.substring(0, slash + 1), path.substring(slash + 1) };
    }

    /** Locks path for owner; false if another owner holds it. */
    public static boolean lock(String path, Object owner) {
        String key = canonicalPath(path);
        synchronized (locks) {
            Object holder = locks.get(key);
            // The same owner may lock again and gets true. Nothing is counted, so one unlock
            // releases the lock.
            if (holder != null && holder != owner) {
                return false;
            }
            locks.put(key, owner);
            return true;
        }
    }

    /** Releases the lock of owner on path, if it holds it. */
    public static void unlock(String path, Object owner) {
        String key = canonicalPath(path);
        synchronized (locks) {
            // Only the holder can release a lock; a call from another owner or on a free path does
            // nothing.
            if (locks.get(key) == owner) {
                locks.remove(key);
            }
        }
    }

    public static boolean isLocked(String path) {
        synchronized (locks) {
            return locks.containsKey(canonicalPath(path));
        }
    }

    /**
     * Moves the lock on oldPath to newPath. With a null oldPath, the lock already on newPath is
     * kept; a path that no one holds fails.
     */
    public static void updateLock(String oldPath, String newPath) throws IOException {
        String newKey = canonicalPath(newPath);
        synchronized (locks) {
            if (oldPath == null) {
                if (!locks.containsKey(newKey)) {
                    throw new IOException("no lock on " + newPath);
                }
                return;
            }
            // Any lock already on newKey is overwritten by the moved owner.
            Object owner = locks.remove(canonicalPath(oldPath));
            if (owner == null) {
                throw new IOException("no lock on " + oldPath);
            }
            locks.put(newKey, owner);
        }
    }

    /**
     * Moves a file, by renaming it or else by copying and deleting it. A file already at to is
     * replaced. Returns whether the file is now at to.
     */
    public static boolean moveFile(File from, File to) {
        if (!from.exists()) {
            return false;
        }
        if (to.exists() && !to.delete()) {
            return false;
        }
        // Rename is tried first. It can fail, for example across file systems, and then the bytes
        // are copied instead.
        if (from.renameTo(to)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            EntryNames.copy(in, out);
        } catch (IOException e) {
            // The partial copy is closed before it is deleted, and the source is left in place.
            EntryNames.closeQuietly(out);
            to.delete();
            return false;
        } finally {
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
        // The source is removed only after a complete copy.
        from.delete();
        return true;
    }

    /** Whether the path is on a file system other than the local one. */
    public static boolean isRemote(String path) {
        // Any scheme other than file counts as remote (see FileSystemPaths.exists).
        return FileSystemPaths.exists(path);
    }

    /**
     * Brings a remote file up to date before it is read (download) or after it is written
     * (upload). Local files need nothing; no remote file system is registered in this build, so
     * a remote path fails.
     */
    public static void syncFile(Object provider, String path, boolean upload, boolean wait) throws IOException {
        // A local path returns at once; a remote one throws whatever the flags are.
        if (isRemote(path)) {
            throw new IOException("no file system for " + path);
        }
    }

    public static void syncFile(Object provider, FilePath path) throws IOException {
        // Always syncs as an upload, without waiting.
        syncFile(provider, path.getPath(), true, false);
    }

    public static InputStream openInput(FilePath path) throws IOException {
        return new FileInputStream(path.getPath());
    }

    public static OutputStream openOutput(FilePath path) throws IOException {
        File file = new File(path.getPath());
        File parent = file.getParentFile();
        // Missing parent directories are made first, so saving into a new folder works. If they
        // can't be made, the FileOutputStream constructor fails.
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /** Reads exactly length bytes of the stream. */
    public static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        // readFully throws EOFException if the stream ends before length bytes are read; a length
        // of 0 returns an empty array.
        new DataInputStream(in).readFully(data);
        return data;
    }
}
