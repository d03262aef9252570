/*
 * Holds key bytes derived from a password, with no initial vector, so the chaining modes start
 * from zeros.
 */
package com.tf.common.filter.crypto;

/**
 * A key derived from a document's password.
 */
final class DocumentKey extends CryptoKey {

    private final byte[] key;

    DocumentKey(byte[] key) {
        this.key = key;
    }

    @Override
    byte[] getKey() {
        return key;
    }
}
