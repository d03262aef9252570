/*
 * An unchecked exception for cipher and digest failures, such as a missing JDK algorithm or
 * unaligned data, with an optional cause.
 */
package com.tf.common.filter.crypto;

/**
 * A failure of a cipher (bad key, bad block).
 */
public class CryptoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
