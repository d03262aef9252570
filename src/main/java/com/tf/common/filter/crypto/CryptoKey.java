/*
 * The base for cipher keys: subclasses give the key bytes and may give an initial vector for the
 * chaining modes.
 */
package com.tf.common.filter.crypto;

/**
 * The key (and, for chained modes, the initial vector) of a cipher.
 */
abstract class CryptoKey {

    abstract byte[] getKey();

    /** The initial vector; null for zeros. */
    byte[] getIV() {
        return null;
    }
}
