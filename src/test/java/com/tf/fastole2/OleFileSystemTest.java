/*
 * Writes an OLE compound file with one large stream at the root and a storage holding a small
 * stream, then opens it again through the same factory and reads both streams back in several
 * ways: whole, one byte at a time, through a seeked input stream, as a copied range and as a byte
 * slice. Reading goes through a BinarySource subclass that maps the session directory to a
 * temporary folder and loads binaries straight from files. The test also checks that the opened
 * file system is kept on the session and that a missing name yields null.
 */
package com.tf.fastole2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.BinarySource;
import com.seltatec.io.CopyableBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;
import com.seltatec.ole.WritableOleFileSystem;
import com.seltatec.ole.WritableStorageEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A22: an OLE compound file made by TFOleFsFactory reads back through it, big and small streams, and a range of a stream copies out. */
public class OleFileSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Each byte depends on its index, so bytes read from a wrong offset or sector show up
            // as mismatches; seed 7, for example, gives 7, 38 and 69 for the first three.
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    @Test
    public void writtenFileReadsBack() throws Exception {
        TFOleFsFactory factory = new TFOleFsFactory();
        WritableOleFileSystem out = factory.createWritableOleFileSystem();
        byte[] big = bytes(70000, 7);     // regular sectors
        byte[] small = bytes(1000, 3);    // mini stream
        // 70000 bytes is far above the compound-file mini-stream cutoff of 4096 bytes and 1000 is
        // below it, which puts the two streams in different kinds of storage.
        out.getRoot().addStreamEntry("Workbook", RoBinary.create(big));
        WritableStorageEntry sub = out.getRoot().addStorageEntry("_VBA_PROJECT_CUR", new byte[16]);
        sub.addStreamEntry("PROJECT", RoBinary.create(small));
        File file = tmp.newFile("a.xls");
        OutputStream os = new FileOutputStream(file);
        // The output stream is closed before the file is opened for reading below, so all the
        // written bytes are on disk.
        out.write(os);
        os.close();

        final File sessionDir = tmp.newFolder("session");
        BinarySource session = new BinarySource(file.getAbsolutePath()) {
            @Override
            public String getSessionDir() {
                return sessionDir.getAbsolutePath();
            }

            @Override
            protected RoBinary loadBinary(String filePath) {
                return RoBinary.fromFile(new File(filePath));
            }

            @Override
            public BinarySource createSubSession(String subName) {
                // The same session is returned whatever subName is asked for.
                return this;
            }
        };
        IOleFileSystem fs = factory.openFileSystem(RoBinary.fromFile(file), session);
        // Compared by identity: the opened file system itself must be kept on the session under
        // this key.
        assertTrue(session.getAttribute("session.importFileSystem") == fs);
        StorageEntry root = fs.getRoot();
        // Written as "Workbook" but looked up as "workbook", so entry names must match without
        // regard to case.
        StreamEntry wb = (StreamEntry) root.getEntry("workbook");
        assertEquals(big.length, wb.getBinary().getSize());
        assertArrayEquals(big, wb.getBinary().readAll());
        // Offset 65537 lies past the first 64 KiB, reaching a byte stored well into the chain of
        // regular sectors.
        assertEquals(big[65537], wb.getBinary().byteAt(65537));
        InputStream in = wb.getBinary().getInputStream();
        ((com.tf.io.Seekable) in).seek(40000);
        // InputStream.read returns 0 to 255, so the expected signed byte is masked with 0xff to
        // compare.
        assertEquals(big[40000] & 0xff, in.read());
        RoBinary part = ((CopyableBinary) wb.getBinary()).copyRange(40000, 3);
        // copyRange(40000, 3) gives bytes 40000 to 40002, matching the exclusive end 40003 of
        // Arrays.copyOfRange.
        assertArrayEquals(java.util.Arrays.copyOfRange(big, 40000, 40003), part.readAll());

        StorageEntry vba = (StorageEntry) root.getEntry("_VBA_PROJECT_CUR");
        StreamEntry project = (StreamEntry) vba.getEntry("PROJECT");
        assertArrayEquals(small, project.getBinary().readAll());
        // Two bytes starting at offset 10, read from a stream held in the mini stream.
        assertArrayEquals(new byte[] { small[10], small[11] }, project.getBinary().getBytes(10, 2));
        assertNull(root.getEntry("missing"));
        fs.close();
    }
}
