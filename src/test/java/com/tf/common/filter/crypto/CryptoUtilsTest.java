/*
 * Checks that CryptoUtils finds and decrypts an Office file protected by a password to open.
 * Apache POI's standard encryption puts a 10000-byte payload into an OLE2 container. The file is
 * then read through a BinarySource session whose session directory is a fresh temporary folder.
 * The encrypted file must be detected, decrypting with a wrong password must give null, and the
 * right password must give back the exact payload. An empty file must not be detected.
 */
package com.tf.common.filter.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A20: an Office package encrypted with a password to open is found and decrypted. */
public class CryptoUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each session gets its own temporary directory and loads the file through RoBinary.fromFile.
     * createSubSession returns the same source, so any sub-session shares that directory.
     */
    private BinarySource session(final File file) throws Exception {
        final File dir = tmp.newFolder();
        return new BinarySource(file.getAbsolutePath()) {
            @Override
            public String getSessionDir() {
                return dir.getAbsolutePath();
            }

            @Override
            protected RoBinary loadBinary(String filePath) {
                return RoBinary.fromFile(new File(filePath));
            }

            @Override
            public BinarySource createSubSession(String subName) {
                return this;
            }
        };
    }

    @Test
    public void encryptedPackageOpensWithItsPasswordOnly() throws Exception {
        byte[] payload = new byte[10000];
        for (int i = 0; i < payload.length; i++) {
            // (byte) (i * 7 + 1) gives a pattern that is not all one value. For example, i 0 gives
            // 1, i 36 gives 253, and i 37 gives 260, which wraps to 4.
            payload[i] = (byte) (i * 7 + 1);
        }
        File file = tmp.newFile("secret.xlsx");
        POIFSFileSystem fs = new POIFSFileSystem();
        // confirmPassword must run before getDataStream, which writes the encrypted package into
        // fs as bytes are written and closed.
        Encryptor enc = new EncryptionInfo(EncryptionMode.standard).getEncryptor();
        enc.confirmPassword("pass");
        OutputStream os = enc.getDataStream(fs);
        os.write(payload);
        os.close();
        FileOutputStream fos = new FileOutputStream(file);
        fs.writeFilesystem(fos);
        fos.close();
        fs.close();

        BinarySource source = session(file);
        assertTrue(CryptoUtils.isEncryptedPackage(source.getRoBinary(), source));
        // A wrong password gives null rather than an exception.
        assertNull(CryptoUtils.decrypt(source, "wrong"));
        RoBinary plain = CryptoUtils.decrypt(source, "pass");
        assertArrayEquals(payload, plain.readAll());

        File other = tmp.newFile("plain.xlsx");
        // The second file is created and closed at once, so it is empty.
        new FileOutputStream(other).close();
        BinarySource plainSource = session(other);
        assertFalse(CryptoUtils.isEncryptedPackage(plainSource.getRoBinary(), plainSource));
    }
}
