/*
 * Base of the read-only byte sources. Subclasses supply byteAt, getSize and getInputStream. The
 * default getBytes, readAll and getDigest each open a fresh stream from getInputStream and close
 * it before returning. open, reset and dispose do nothing here; FileRoBinary uses dispose to close
 * its file. The static helpers make binaries over a file or an array, or copy a stream into a
 * session temp file.
 */
package com.seltatec.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only run of bytes: a document, or a stream or entry of one. Subclasses say where the
 * bytes live (a file, an array, other binaries).
 */
public abstract class RoBinary {

    /** The digest of the bytes, once computed (see getDigest). */
    public byte[] md4;

    /** Returns the byte at pos. */
    public abstract byte byteAt(int pos);

    /** Returns the number of bytes. */
    public abstract int getSize();

    /** Opens a new stream over the bytes, from the first. */
    public abstract InputStream getInputStream();

    /** Prepares the binary for reading; nothing to do by default. */
    public void open() {
    }

    /** Drops any state kept between reads; nothing to do by default. */
    public void reset() {
    }

    /** Releases what the binary holds; nothing to do by default. */
    public void dispose() {
    }

    /**
     * Relies on getSize, so for a FileRoBinary it asks the file system each time.
     */
    public boolean hasData() {
        return getSize() > 0;
    }

    /** Returns len bytes from pos (fewer at the end of the binary). */
    public byte[] getBytes(int pos, int len) {
        // Example: size 10, pos 4 and len 100 give n 6; a pos past the end gives an empty array.
        int n = Math.max(0, Math.min(len, getSize() - pos));
        byte[] data = new byte[n];
        InputStream in = getInputStream();
        try {
            long skipped = 0;
            // skip may move fewer bytes than asked, so it repeats until pos is reached or a skip
            // makes no progress.
            while (skipped < pos) {
                long s = in.skip(pos - skipped);
                if (s <= 0) {
                    break;
                }
                skipped += s;
            }
            int read = 0;
            // read may return fewer bytes than asked, so it loops to fill data; if the stream ends
            // early, the remaining bytes stay zero.
            while (read < n) {
                int r = in.read(data, read, n - read);
                if (r < 0) {
                    break;
                }
                read += r;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            EntryNames.closeQuietly(in);
        }
        return data;
    }

    /** Reads every byte into a new array. */
    public byte[] readAll() {
        InputStream in = getInputStream();
        try {
            // The size is only the initial capacity, at least 32; the array grows if more bytes
            // arrive.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, getSize()));
            EntryNames.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            EntryNames.closeQuietly(in);
        }
    }

    public byte[] toByteArray() {
        return readAll();
    }

    /**
     * The digest of the bytes (MD5), computed the first time or again when refresh; the pictures
     * use it to tell equal data apart.
     */
    public synchronized byte[] getDigest(boolean refresh) {
        // The result is cached in md4, and the same array is returned to every caller; refresh
        // recomputes it from a fresh stream.
        if (md4 == null || refresh) {
            InputStream in = getInputStream();
            try {
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    md.update(buf, 0, n);
                }
                md4 = md.digest();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (java.security.NoSuchAlgorithmException e) {
                // Every Java platform is required to provide MD5, so this is rethrown unchecked
                // rather than declared.
                throw new IllegalStateException(e);
            } finally {
                EntryNames.closeQuietly(in);
            }
        }
        return md4;
    }

    /** A binary over the given file. */
    public static FileRoBinary fromFile(File file) {
        return new FileRoBinary(file);
    }

    /** A binary over the given bytes (kept, not copied). */
    public static ByteArrayRoBinary create(byte[] bytes) {
        return new ByteArrayRoBinary(bytes);
    }

    /**
     * Copies the stream into a new temporary file of the session and returns a binary over it.
     * The stream is left open.
     */
    public static FileRoBinary create(InputStream in, BinarySource session, String extension)
            throws IOException {
        // The prefix is null, so the file is named tmp<n> plus the extension, or .tmp when the
        // extension is null.
        File file = session.createTempFile(null, extension);
        copy(in, file, -1);
        return new FileRoBinary(file);
    }

    /**
     * Writes the stream into file, at most limit bytes (all of it when limit is negative), and
     * returns the number of bytes written. The stream is left open.
     */
    public static long copy(InputStream in, File file, long limit) throws IOException {
        // The file is created or truncated, and it is closed in finally even when the copy fails;
        // in is left to the caller.
        OutputStream out = new FileOutputStream(file);
        try {
            // A negative limit copies to the end of the stream; otherwise at most limit bytes are
            // copied.
            return limit < 0 ? EntryNames.copy(in, out) : EntryNames.copy(in, out, limit);
        } finally {
            out.close();
        }
    }
}
