/*
 * Static helpers used by the I/O classes: entry-name normalizing, bounded and unbounded stream
 * copies through an 8 KB buffer, UTF-8 reading, quiet closing and recursive deletion. None of the
 * copy or read helpers closes the streams it is given. Callers close them, often with closeQuietly
 * in a finally block.
 */
package com.seltatec.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for entry names, streams and files.
 */
public final class EntryNames {

    private EntryNames() {
    }

    /**
     * Normalizes a package entry name: separators become '/', and a leading '/' or "./" is
     * dropped, so "\xl\workbook.xml" and "/xl/workbook.xml" both give "xl/workbook.xml".
     */
    public static String normalize(String name) {
        String n = name.replace('\\', '/');
        // Loops so that stacked prefixes go too: "/./x" becomes "./x", then "x". ".." parts are
        // left as they are.
        while (n.startsWith("/") || n.startsWith("./")) {
            n = n.substring(n.charAt(0) == '/' ? 1 : 2);
        }
        return n;
    }

    /** Copies the whole stream; returns the number of bytes copied. Neither stream is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Copies at most length bytes; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        while (total < length) {
            // Never asks for more than what is left, so at most length bytes are taken from in;
            // the cast is safe because the value is at most 8192.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - total));
            // Stops early at the end of the stream, so the result can be less than length.
            if (n == -1) {
                break;
            }
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Reads the whole stream as UTF-8 text. The stream is left open. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Decoding happens only after the whole stream is read, so a multi-byte character split
        // across buffers stays whole.
        return out.toString("UTF-8");
    }

    /** Closes c, ignoring a null and any failure. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }

    /** Deletes a file, or a directory with all it holds. Returns whether it is gone. */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        // listFiles returns null for a plain file or on an I/O error; then only the file itself is
        // deleted.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Also true when the file never existed; a child that could not be deleted keeps its
        // directory, which then gives false.
        return file.delete() || !file.exists();
    }
}
