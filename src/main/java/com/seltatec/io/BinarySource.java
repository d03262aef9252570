/*
 * Ties one open document to a session directory. start makes the directory. getRoBinary loads the
 * bytes lazily through the subclass's loadBinary, and temp, work and cache files all go below the
 * session directory. end disposes the binary and deletes the directory with everything in it, so
 * files made before it are lost. The binary, the temp-file counter and the attribute map are
 * shared by all callers, which is why the methods that touch them are synchronized on the source.
 */
package com.seltatec.io;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The source of one document: where its bytes come from (base dir or Uri), its session directory
 * for temporary files, and attributes that the filters share while it is open.
 */
public abstract class BinarySource {

    private final String baseDir;
    /**
     * Keys and values of any type; the map is guarded by the synchronized accessors, not by
     * itself.
     */
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    /**
     * Loaded by the first getRoBinary and released by end; null means not loaded yet.
     */
    private RoBinary binary;
    /**
     * Only grows while the source lives, so each temp name is new to this session; one counter
     * serves every prefix.
     */
    private int tempCounter;

    protected BinarySource(String baseDir) {
        this.baseDir = baseDir;
    }

    /** The base the source was made from (a path or a Uri string). */
    public final String getBaseDir() {
        return baseDir;
    }

    public String getUriString() {
        return baseDir;
    }

    /** Starts the session: makes its directory. */
    public void start() {
        // mkdirs also makes missing parents; its result is ignored, so a directory that already
        // exists is not an error.
        new File(getSessionDir()).mkdirs();
    }

    /** Ends the session: removes its directory and drops the binary. */
    public void end() {
        // The binary is disposed before the directory is deleted, so a FileRoBinary over a file
        // there has closed its handle first; a later getRoBinary loads the bytes again.
        if (binary != null) {
            binary.dispose();
            binary = null;
        }
        removeDir(getSessionDir());
    }

    protected void removeDir(String name) {
        EntryNames.deleteRecursively(new File(name));
    }

    /** The directory that holds this session's temporary files. */
    public abstract String getSessionDir();

    /** Loads the document's bytes. */
    protected abstract RoBinary loadBinary(String filePath) throws IOException;

    /** A source for a part of this document, with a session directory below this one. */
    public abstract BinarySource createSubSession(String subName);

    /** The document's bytes, loaded once. */
    public synchronized RoBinary getRoBinary() throws IOException {
        if (binary == null) {
            // Synchronization makes concurrent first calls load only once; a failed load leaves
            // binary null, so the next call tries again.
            binary = loadBinary(baseDir);
        }
        return binary;
    }

    /** A directory of the session where filters may write their work files. */
    public String getWorkDirPath() {
        // Made on each call if missing, so callers need not call start first.
        File dir = new File(getSessionDir(), "work");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A directory of the session for cached parts of the document. */
    public String getCacheDirPath() {
        File dir = new File(getSessionDir(), "cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Creates a new empty file in the session directory; prefix and suffix may be null. */
    public File createTempFile(String prefix) throws IOException {
        return createTempFile(prefix, null);
    }

    public synchronized File createTempFile(String prefix, String suffix) throws IOException {
        File dir = new File(getSessionDir(), "temp");
        dir.mkdirs();
        File file;
        do {
            // Example: prefix null and suffix null give temp/tmp1.tmp, then tmp2.tmp; a name that
            // exists only moves the counter on.
            file = new File(dir, (prefix == null ? "tmp" : prefix) + (++tempCounter)
                    + (suffix == null ? ".tmp" : suffix));
        } while (file.exists());
        // createNewFile returns false if the name was taken after the exists check, so the method
        // throws rather than return a file it did not create.
        if (!file.createNewFile()) {
            throw new IOException("could not create " + file);
        }
        return file;
    }

    /**
     * Returns a local file with the document's bytes: its own file when it is one, else a copy
     * in the session directory named with the given extension (e.g. ".xls"; may be null).
     */
    public File createLocalCopyFile(String extension) throws IOException {
        RoBinary ro = getRoBinary();
        // A file-backed document is returned as it is, not copied, so the caller must not delete
        // or change it as it would a temp file.
        if (ro instanceof FileRoBinary) {
            return ((FileRoBinary) ro).srcFile;
        }
        // Any other binary is streamed into a temp file named local<n> plus the extension, or .tmp
        // when the extension is null.
        File file = createTempFile("local", extension);
        java.io.InputStream in = ro.getInputStream();
        try {
            // A limit of -1 copies the whole stream.
            RoBinary.copy(in, file, -1);
        } finally {
            EntryNames.closeQuietly(in);
        }
        return file;
    }

    public synchronized void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public synchronized Object getAttribute(Object key) {
        return attributes.get(key);
    }
}
