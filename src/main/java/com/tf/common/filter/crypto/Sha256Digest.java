/*
 * Creates a ShaDigest over the JDK's "SHA-256" MessageDigest.
 */
package com.tf.common.filter.crypto;

/**
 * SHA-256.
 */
final class Sha256Digest extends ShaDigest {
    Sha256Digest() {
        super("SHA-256");
    }
}
