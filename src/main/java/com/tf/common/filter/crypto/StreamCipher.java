/*
 * Gives access to the HashFunction engine through which one document's encrypted data stream runs.
 */
package com.tf.common.filter.crypto;

/**
 * The decryption of one encrypted document: the cipher engine that its data stream runs through.
 */
interface StreamCipher {
    HashFunction getCipherEngine();
}
