/*
 * Adapts a JDK MessageDigest to BlockCipher under the algorithm name that the subclass passes.
 */
package com.tf.common.filter.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest of the JDK's MessageDigest under the given algorithm name.
 */
abstract class ShaDigest implements BlockCipher {

    private final MessageDigest digest;

    ShaDigest(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm surfaces as a CryptoException when the digest is built.
            throw new CryptoException(algorithm, e);
        }
    }

    @Override
    public final void update(byte[] input, int offset, int length) {
        digest.update(input, offset, length);
    }

    @Override
    public final int doFinal(byte[] out, int offset) {
        // digest() also resets the MessageDigest, so the next update starts a new hash; out needs
        // getDigestSize bytes free from offset.
        byte[] d = digest.digest();
        System.arraycopy(d, 0, out, offset, d.length);
        return d.length;
    }

    @Override
    public final int getDigestSize() {
        return digest.getDigestLength();
    }
}
