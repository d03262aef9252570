package com.tf.common.drm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the DRM libraries (the native side of the Fasoo and MarkAny handlers, which can't
 * be had), as the DrmHandler that DrmManager loads by the setting "tfo.common.io.drm". A file is
 * protected when it starts with the marker line "&lt;## NASCA DRM FILE" (the marker the viewers
 * check); its content is what follows that line. Protecting writes the marker line before the
 * content; releasing removes it.
 */
public class DrmLibraryStandIn implements DrmHandler {

    static final String MARKER = "<## NASCA DRM FILE";

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public boolean isDrmFile(String path) {
        byte[] head = new byte[MARKER.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int n = 0;
            while (n < head.length) {
                int r = in.read(head, n, head.length - n);
                if (r < 0) {
                    return false;
                }
                n += r;
            }
            return MARKER.equals(new String(head, StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    @Override
    public DrmFile createFile(final String path) {
        return new DrmFile() {
            @Override
            public boolean isEditable() {
                return true;
            }

            @Override
            public void decryptTo(String targetPath) {
                try {
                    byte[] content = content(path);
                    write(targetPath, null, content);
                } catch (IOException e) {
                    throw new DRMException("[DRM] could not decrypt " + path, e);
                }
            }
        };
    }

    @Override
    public void encryptFile(String inputPath, String outputPath) {
        try {
            write(outputPath, MARKER + "\n", read(inputPath));
        } catch (IOException e) {
            throw new DRMException("[DRM] could not protect " + inputPath, e);
        }
    }

    @Override
    public void encryptFileInPlace(String path) {
        try {
            if (isDrmFile(path)) {
                write(path, null, content(path));
            }
        } catch (IOException e) {
            throw new DRMException("[DRM] could not release " + path, e);
        }
    }

    /** The bytes after the marker line. */
    private static byte[] content(String path) throws IOException {
        byte[] all = read(path);
        int start = 0;
        while (start < all.length && all[start] != '\n') {
            start++;
        }
        start = Math.min(all.length, start + 1);
        byte[] c = new byte[all.length - start];
        System.arraycopy(all, start, c, 0, c.length);
        return c;
    }

    private static byte[] read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    private static void write(String path, String header, byte[] content) throws IOException {
        OutputStream out = new FileOutputStream(new File(path));
        try {
            if (header != null) {
                out.write(header.getBytes(StandardCharsets.ISO_8859_1));
            }
            out.write(content);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }
}
