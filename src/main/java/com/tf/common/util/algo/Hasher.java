/*
 * Computes the 20-byte SHA-1 digest of a text's UTF-8 bytes.
 */
package com.tf.common.util.algo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SHA-1 digest of a text (its UTF-8 bytes).
 */
public final class Hasher {

    public byte[] hash(String text) {
        try {
            // A new MessageDigest is made for each call, so one Hasher can be used from several
            // threads.
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is treated as an error that cannot
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
