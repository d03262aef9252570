/*
 * Decrypts an encrypted OLE package lazily as an input stream. attach must supply a cipher before
 * the first read, which opens the "EncryptedPackage" stream, reads the plain size and keys the
 * engine. Each fill reads one buffer of cipher bytes, decrypts it and trims it to the bytes still
 * owed, and read hands those bytes out. close releases the package stream and the compound file.
 */
package com.tf.common.filter.crypto;

import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;
import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.StreamEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * The plain content of an encrypted OLE package: the "EncryptedPackage" stream of the source's
 * compound file (an 8-byte size, then the encrypted bytes) run through the attached decryption.
 * An RC4 package is keyed again for each 512-byte block.
 */
final class CipherStream extends InputStream {

    private final BinarySource source;
    private final int bufferSize;
    private StreamCipher cipher;

    private InputStream encrypted;
    private IOleFileSystem fileSystem;
    /**
     * Plain bytes still to be delivered; bytes beyond the stated size are dropped.
     */
    private long remaining;
    /**
     * Index of the next 512-byte RC4 block, used to get that block's key.
     */
    private long block;
    private byte[] plain = new byte[0];
    private int plainPos;

    CipherStream(BinarySource source, int bufferSize) {
        this.source = source;
        // The buffer is kept a multiple of 512, so RC4 blocks line up with buffer offsets;
        // example: 4100 gives 4096, and 300 gives 512.
        this.bufferSize = Math.max(512, bufferSize - bufferSize % 512);
    }

    void attach(StreamCipher cipher) {
        this.cipher = cipher;
    }

    private void open() throws IOException {
        fileSystem = CryptoUtils.openFileSystem(source.getRoBinary(), source);
        StreamEntry entry = (StreamEntry) fileSystem.getRoot().getEntry("EncryptedPackage");
        if (entry == null) {
            throw new IOException("no EncryptedPackage stream");
        }
        encrypted = entry.getBinary().getInputStream();
        byte[] size = new byte[8];
        readFully(size, size.length);
        remaining = 0;
        // The size is little-endian with size[7] as the high byte, so the bytes 00 10 00 00 00 00
        // 00 00 give 4096.
        for (int i = 7; i >= 0; i--) {
            remaining = remaining << 8 | (size[i] & 0xff);
        }
        HashFunction engine = cipher.getCipherEngine();
        // AES is keyed once, with the key for block 0, while RC4 is keyed again for each block in
        // fill.
        if (!(engine instanceof Rc4Engine)) {
            engine.init(false, ((CryptoBase) cipher).getKey(0));
        }
    }

    /**
     * Loops over short reads and stops early only at the end of the stream, returning the count
     * read.
     */
    private int readFully(byte[] b, int length) throws IOException {
        int n = 0;
        while (n < length) {
            int r = encrypted.read(b, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /** Decrypts the next chunk; false at the end. */
    private boolean fill() throws IOException {
        if (encrypted == null) {
            open();
        }
        if (remaining <= 0) {
            return false;
        }
        byte[] in = new byte[bufferSize];
        int n = readFully(in, bufferSize);
        if (n <= 0) {
            return false;
        }
        HashFunction engine = cipher.getCipherEngine();
        byte[] out = new byte[n];
        if (engine instanceof Rc4Engine) {
            // Each 512-byte piece gets its own key from the running block index; the last piece
            // may be shorter.
            for (int off = 0; off < n; off += 512) {
                engine.init(false, ((CryptoBase) cipher).getKey(block++));
                engine.processBytes(in, off, Math.min(512, n - off), out, off);
            }
        } else {
            // Only whole 16-byte AES blocks are decrypted; example: 1000 bytes read gives 992.
            int aligned = n - n % 16;
            engine.processBytes(in, 0, aligned, out, 0);
            n = aligned;
        }
        // Example: 4096 bytes decrypted with 100 remaining keeps 100, and the next fill reports
        // the end.
        int keep = (int) Math.min(n, remaining);
        remaining -= keep;
        plain = out;
        plainPos = 0;
        if (keep < out.length) {
            plain = new byte[keep];
            System.arraycopy(out, 0, plain, 0, keep);
        }
        return keep > 0;
    }

    @Override
    public int read() throws IOException {
        // A single-byte read goes through the block read, and the mask turns the byte into a value
        // from 0 to 255.
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // Refills only once every decrypted byte has been handed out, and returns -1 once fill
        // reports the end.
        while (plainPos >= plain.length) {
            if (!fill()) {
                return -1;
            }
        }
        int n = Math.min(len, plain.length - plainPos);
        System.arraycopy(plain, plainPos, b, off, n);
        plainPos += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        EntryNames.closeQuietly(encrypted);
        EntryNames.closeQuietly(fileSystem);
    }
}
