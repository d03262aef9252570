/*
 * Runs AES through the JDK's Cipher in ECB mode without padding, so each call handles exactly one
 * 16-byte block. forEncryption is package-visible, and the mode subclasses set it themselves.
 */
package com.tf.common.filter.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES block engine: one 16-byte block at a time (the JDK's AES without a mode). The block
 * modes wrap it.
 */
class HashDigest {

    private Cipher aes;
    boolean forEncryption;

    int getBlockSize() {
        return 16;
    }

    void init(boolean forEncryption, CryptoKey key) {
        this.forEncryption = forEncryption;
        try {
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            // The key length picks AES-128, 192 or 256; any other length ends in a
            // CryptoException.
            aes.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getKey(), "AES"));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("AES", e);
        }
    }

    /** Processes one block; returns its size. */
    int processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        try {
            // With no padding, update on 16 bytes returns the 16 processed bytes.
            return aes.update(in, inOffset, 16, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("AES", e);
        }
    }
}
