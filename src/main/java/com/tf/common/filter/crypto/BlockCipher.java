/*
 * The interface for digests that the key derivation feeds: bytes go in through update, and doFinal
 * writes a digest of the size that getDigestSize reports.
 */
package com.tf.common.filter.crypto;

/**
 * A message digest as the key derivation uses it (SHA-1 to SHA-512).
 */
interface BlockCipher {

    void update(byte[] input, int offset, int length);

    /** Writes the digest at out[offset] and resets; returns its size. */
    int doFinal(byte[] out, int offset);

    int getDigestSize();
}
