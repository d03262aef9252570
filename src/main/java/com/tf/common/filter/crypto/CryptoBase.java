/*
 * The shared base for encrypted-stream readers. Subclasses report numeric algorithm, hash and mode
 * ids through the abstract getters. They then call setDigest and setCipherEngine to build the hash
 * object and the cipher, and attachStream to link a CipherStream back to themselves. processBlock
 * and concat are the building blocks a subclass uses to derive keys. setDigest must run before
 * processBlock is used, or digest is still null.
 */
package com.tf.common.filter.crypto;

abstract class CryptoBase implements StreamCipher {
    protected HashFunction cipherEngine;
    protected BlockCipher digest;
    CryptoKey currentKey;
    CipherStream dataStream;

    public final HashFunction getCipherEngine() {
        return cipherEngine;
    }

    protected final void attachStream(CipherStream stream) {
        dataStream = stream;
        stream.attach(this);
    }

    protected final void setDigest(int hashAlgorithm) {
        // Any id other than the four listed throws IllegalStateException. This includes the 0 that
        // a subclass's getHashAlgorithm returns for unsupported headers.
        switch (hashAlgorithm) {
        case 32772:
            digest = new Sha1Digest();
            break;
        case 32780:
            digest = new Sha256Digest();
            break;
        case 32781:
            digest = new Sha384Digest();
            break;
        case 32782:
            digest = new Sha512Digest();
            break;
        default:
            throw new IllegalStateException();
        }
    }

    protected final void setCipherEngine(int algorithm, int cipherMode) {
        switch (algorithm) {
        // All three ids share the same HashDigest-based cipher. The mode then decides the
        // wrapping: 16777217 chains blocks, 16777218 uses the feedback mode with 8, and any other
        // value, such as 0x01000000, uses the bare HashCipher.
        case 26126:
        case 26127:
        case 26128:
            final HashDigest aes = new HashDigest();
            switch (cipherMode) {
            default:
                cipherEngine = new HashCipher(aes);
                break;
            case 16777217:
                cipherEngine = new HashCipher(new ChainedBlockMode(aes));
                break;
            case 16777218:
                cipherEngine = new HashCipher(new FeedbackBlockMode(aes, 8));
                break;
            }
            break;
        // This id ignores cipherMode entirely.
        case 26625:
            cipherEngine = new Rc4Engine();
            break;
        default:
            throw new IllegalStateException();
        }
    }

    protected final byte[] processBlock(byte[] input, byte[] output) {
        // When a buffer is passed it must hold at least getDigestSize() bytes. The whole input is
        // hashed in one update before the result is written at offset 0.
        if (output == null) {
            output = new byte[digest.getDigestSize()];
        }
        digest.update(input, 0, input.length);
        digest.doFinal(output, 0);
        return output;
    }

    protected static byte[] concat(final byte[] a, final byte[] b, byte[] c) {
        // A reused c may be longer than a plus b; any bytes past that are left as they were. For
        // example, with a of 4 bytes and b of 20, c[0..3] receives a and c[4..23] receives b.
        if (c == null) {
            c = new byte[a.length + b.length];
        }
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    abstract int getAlgorithm();

    abstract CryptoKey getKey(long block);

    abstract boolean checkPassword(String password);

    abstract int getCipherMode();

    abstract int getHashAlgorithm();
}
