package com.tf.common.filter.crypto;

abstract class CryptoBase implements StreamCipher {
    protected HashFunction hashEngine;
    protected BlockCipher cipher;
    CryptoKey currentKey;
    CipherStream dataStream;

    public final HashFunction getHashEngine() {
        return hashEngine;
    }

    protected final void attachStream(CipherStream stream) {
        dataStream = stream;
        stream.attach(this);
    }

    protected final void setCipher(int mode) {
        switch (mode) {
        case 32772:
            cipher = new Sha1Digest();
            break;
        case 32780:
            cipher = new Sha256Digest();
            break;
        case 32781:
            cipher = new Sha384Digest();
            break;
        case 32782:
            cipher = new Sha512Digest();
            break;
        default:
            throw new IllegalStateException();
        }
    }

    protected final void setHashEngine(int algorithm, int spinCount) {
        switch (algorithm) {
        case 26126:
        case 26127:
        case 26128:
            final HashDigest digest = new HashDigest();
            switch (spinCount) {
            default:
                hashEngine = new HashCipher(digest);
                break;
            case 16777217:
                hashEngine = new HashCipher(new ChainedBlockMode(digest));
                break;
            case 16777218:
                hashEngine = new HashCipher(new FeedbackBlockMode(digest, 8));
                break;
            }
            break;
        case 26625:
            hashEngine = new Rc4Engine();
            break;
        default:
            throw new IllegalStateException();
        }
    }

    protected final byte[] processBlock(byte[] input, byte[] output) {
        if (output == null) {
            output = new byte[cipher.getDigestSize()];
        }
        cipher.update(input, 0, input.length);
        cipher.doFinal(output, 0);
        return output;
    }

    protected static byte[] concat(final byte[] a, final byte[] b, byte[] c) {
        if (c == null) {
            c = new byte[a.length + b.length];
        }
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    abstract int getAlgorithm();

    abstract CryptoKey getKey(long offset);

    abstract boolean checkPassword(String password);

    abstract int getSpinCount();

    abstract int getCipherMode();
}
