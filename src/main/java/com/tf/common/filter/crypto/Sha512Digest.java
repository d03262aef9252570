/*
 * Creates a ShaDigest over the JDK's "SHA-512" MessageDigest.
 */
package com.tf.common.filter.crypto;

/**
 * SHA-512.
 */
final class Sha512Digest extends ShaDigest {
    Sha512Digest() {
        super("SHA-512");
    }
}
