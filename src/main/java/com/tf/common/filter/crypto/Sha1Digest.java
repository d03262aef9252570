/*
 * Creates a ShaDigest over the JDK's "SHA-1" MessageDigest.
 */
package com.tf.common.filter.crypto;

/**
 * SHA-1.
 */
final class Sha1Digest extends ShaDigest {
    Sha1Digest() {
        super("SHA-1");
    }
}
