/*
 * Gathers helpers for two kinds of path. For files it maps document kinds to backup extensions,
 * tests paths, finishes a save that waited for a document by copying its saved file, and checks
 * file contents for OLE, XML and plain-text signs. For shapes it keeps a pool of at most 32
 * GeneralPath objects: createPath takes one from the pool or makes a new one, and recycle clears a
 * path and puts it back. A recycled path must not be used by its old owner, because the next
 * createPath may hand it out again.
 */
package com.tf.common.util;

import com.seltatec.io.EntryNames;
import com.seltatec.io.RoBinary;
import com.tf.common.framework.context.DocumentContext;
import com.tf.io.FileLocker;
import com.tf.io.FileSystemPaths;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Helpers for paths: file paths (what kind of path, what kind of file) and the geometric paths of
 * shapes (a small pool of GeneralPath).
 */
public final class PathUtils {

    private static final byte[] OLE_SIGNATURE = {
        (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1 };

    /**
     * Shared by all threads and guarded by synchronizing on itself.
     */
    private static final ArrayDeque<GeneralPath> pool = new ArrayDeque<GeneralPath>();

    private PathUtils() {
    }

    // ---- file paths

    /**
     * The extension of the backup files of a kind of document: 1 calc ".xlk", 2 write ".wbk",
     * 3 show ".pptx".
     */
    public static String getSuffix(int type) {
        // For example, 2 gives ".wbk"; any other code gives an empty string, not null.
        switch (type) {
        case 1:
            return ".xlk";
        case 2:
            return ".wbk";
        case 3:
            return ".pptx";
        default:
            return "";
        }
    }

    /** Whether path names an existing plain file. */
    public static boolean isRegularFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** Whether path is on this device (a plain or "file://" path, not another scheme). */
    public static boolean isLocalPath(String path) {
        return path != null && !path.startsWith("content:") && !FileSystemPaths.exists(path);
    }

    /**
     * Runs the save that waited for the document: its saved file is copied to the pending path,
     * which is then cleared.
     */
    public static void onDocumentSaved(DocumentContext context) {
        String pending = context.getPendingPath();
        String saved = context.getFilePath();
        // Nothing is copied when there is no pending path, no saved file, or both are the same
        // file.
        if (pending == null || saved == null || pending.equals(saved)) {
            return;
        }
        context.setPendingPath(null);
        File target = new File(pending);
        // The copy goes first to the target's name plus "~" in the same folder, so the target is
        // replaced only by a finished copy.
        File temp = new File(target.getParentFile(), target.getName() + "~");
        InputStream in = null;
        java.io.OutputStream out = null;
        try {
            in = new java.io.FileInputStream(saved);
            out = new java.io.FileOutputStream(temp);
            EntryNames.copy(in, out);
            // The output is closed before the move so all bytes are written; setting out to null
            // keeps the finally block from closing it a second time.
            EntryNames.closeQuietly(out);
            out = null;
            FileLocker.moveFile(temp, target);
        } catch (IOException e) {
            // On an I/O failure the partial temp file is removed and the pending path is put back,
            // so the save can run again later.
            temp.delete();
            context.setPendingPath(pending);
        } finally {
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
    }

    // ---- kinds of file content

    /** Whether the stream starts with the signature of an OLE compound file. */
    public static boolean isOleFormat(InputStream in) throws IOException {
        byte[] head = new byte[OLE_SIGNATURE.length];
        int n = 0;
        // read may return fewer bytes than asked, so the loop runs until all 8 arrive; a stream
        // that ends first is not OLE.
        while (n < head.length) {
            // The bytes read are consumed from the stream; a caller that needs them again must
            // mark or reopen it.
            int r = in.read(head, n, head.length - n);
            if (r < 0) {
                return false;
            }
            n += r;
        }
        for (int i = 0; i < head.length; i++) {
            if (head[i] != OLE_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /** Whether the binary is XML text: after a byte order mark and blanks, it starts with '<'. */
    public static boolean isXmlFormat(RoBinary binary) {
        // Only the start of the data is decoded as UTF-8 text, enough to find the first markup
        // character.
        byte[] head = binary.getBytes(0, 512);
        String text = new String(head, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        text = text.trim();
        // '<' must be followed by a letter or '!': " <w:document" and "<!DOCTYPE" pass, while "<1"
        // does not.
        return text.startsWith("<?xml") || (text.startsWith("<") && text.length() > 1
                && (Character.isLetter(text.charAt(1)) || text.charAt(1) == '!'));
    }

    /**
     * Whether the binary is plain text: its first 4 KB hold no NUL byte and no control character
     * but tab, line feed, carriage return and form feed. encoding is not used (the test holds for
     * the single-byte and UTF-8 encodings).
     */
    public static boolean isTextFormat(RoBinary binary, String encoding) {
        byte[] head = binary.getBytes(0, 4096);
        // Empty data is never called text.
        if (head.length == 0) {
            return false;
        }
        for (byte b : head) {
            // Bytes of 0x80 and above always pass, which lets both single-byte and multi-byte
            // UTF-8 text through.
            int c = b & 0xff;
            if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' && c != '\f' && c != 0x1a) {
                return false;
            }
        }
        return true;
    }

    // ---- shape paths

    /** An empty path, from the pool when it has one. */
    public static GeneralPath createPath() {
        synchronized (pool) {
            // poll takes the most recently pushed path, so the pool works last-in first-out.
            GeneralPath p = pool.poll();
            if (p != null) {
                return p;
            }
        }
        // A new path is made outside the lock, so only the pool access itself is synchronized.
        return new GeneralPath();
    }

    /** A path with the outline of shape. */
    public static GeneralPath createPath(Shape shape) {
        GeneralPath p = createPath();
        // connect is false, so the shape's outline starts as its own subpath.
        p.append(shape, false);
        return p;
    }

    public static GeneralPath createGeneralPath() {
        return createPath();
    }

    /** Gives a path back to the pool; it must not be used after. */
    public static void recycle(GeneralPath path) {
        if (path == null) {
            return;
        }
        // reset and a NON_ZERO winding rule make a pooled path equal to a newly made GeneralPath,
        // whatever its earlier user set.
        path.reset();
        path.setWindingRule(GeneralPath.WIND_NON_ZERO);
        synchronized (pool) {
            // Once 32 paths are held, further ones are not kept and are left to the garbage
            // collector.
            if (pool.size() < 32) {
                pool.push(path);
            }
        }
    }
}
