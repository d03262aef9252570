/*
 * Creates a ShaDigest over the JDK's "SHA-384" MessageDigest.
 */
package com.tf.common.filter.crypto;

/**
 * SHA-384.
 */
final class Sha384Digest extends ShaDigest {
    Sha384Digest() {
        super("SHA-384");
    }
}
