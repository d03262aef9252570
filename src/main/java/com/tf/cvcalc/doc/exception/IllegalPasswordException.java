package com.tf.cvcalc.doc.exception;

/**
 * Thrown by a loader when the password given for an encrypted file is wrong.
 */
public class IllegalPasswordException extends RuntimeException {
}
