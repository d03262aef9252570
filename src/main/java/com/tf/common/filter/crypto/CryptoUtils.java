/*
 * Detects and decrypts password-protected Office packages held in OLE compound files.
 * openFileSystem gives the other methods, and CipherStream, a compound file over a file-backed
 * binary. isEncryptedPackage checks that both streams are present. decrypt parses the
 * "EncryptionInfo" stream, checks the password, then copies the plain data stream to a temporary
 * file of the session.
 */
package com.tf.common.filter.crypto;

import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;
import com.tf.common.util.PathUtils;
import com.tf.fastole2.TFOleFsFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypted Office packages (an OLE file with "EncryptionInfo" and "EncryptedPackage" streams,
 * as Office writes an .xlsx, .docx or .pptx with a password to open).
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /** Opens binary as an OLE compound file of the session. */
    static IOleFileSystem openFileSystem(RoBinary binary, BinarySource source) throws IOException {
        FileRoBinary file;
        // Other binaries are copied to a temporary file of the session first, so the factory
        // always receives a file-backed binary.
        if (binary instanceof FileRoBinary) {
            file = (FileRoBinary) binary;
        } else {
            File temp = source.createTempFile("ole", ".tmp");
            InputStream in = binary.getInputStream();
            try {
                RoBinary.copy(in, temp, -1);
            } finally {
                EntryNames.closeQuietly(in);
            }
            file = RoBinary.fromFile(temp);
        }
        return new TFOleFsFactory().openFileSystem(file, source);
    }

    /** Whether binary is an encrypted Office package. */
    public static boolean isEncryptedPackage(RoBinary binary, BinarySource source) {
        IOleFileSystem fs = null;
        InputStream in = binary.getInputStream();
        try {
            // Files that PathUtils does not see as OLE are rejected before any compound file is
            // opened.
            if (!PathUtils.isOleFormat(in)) {
                return false;
            }
            fs = openFileSystem(binary, source);
            StorageEntry root = fs.getRoot();
            return root.getEntry("EncryptionInfo") != null && root.getEntry("EncryptedPackage") != null;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // in and fs are closed on every path, including the early returns.
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(fs);
        }
    }

    /**
     * Decrypts the encrypted package of the session's document with password into a temporary
     * file of the session, and returns it; null when the password is wrong.
     */
    public static RoBinary decrypt(BinarySource source, String password) throws IOException {
        IOleFileSystem fs = openFileSystem(source.getRoBinary(), source);
        EncryptedDocumentReader reader;
        try {
            StreamEntry info = (StreamEntry) fs.getRoot().getEntry("EncryptionInfo");
            if (info == null) {
                throw new IOException("no EncryptionInfo stream");
            }
            InputStream in = info.getBinary().getInputStream();
            try {
                // Everything the reader needs from the info stream is read in its constructor,
                // since the stream is closed right after it.
                reader = new EncryptedDocumentReader(new ByteReader(in, 8228), false, false, source);
            } finally {
                EntryNames.closeQuietly(in);
            }
        } finally {
            EntryNames.closeQuietly(fs);
        }
        // A null password is tried as the empty string, and a failed check returns null without
        // creating a file.
        if (!reader.checkPassword(password == null ? "" : password)) {
            return null;
        }
        File plain = source.createTempFile("decrypted", ".zip");
        // The reader's dataStream yields the plain package bytes, which are copied to the
        // temporary file; both streams are then closed.
        InputStream in = reader.dataStream;
        OutputStream out = new java.io.FileOutputStream(plain);
        try {
            EntryNames.copy(in, out);
        } finally {
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
        return RoBinary.fromFile(plain);
    }
}
