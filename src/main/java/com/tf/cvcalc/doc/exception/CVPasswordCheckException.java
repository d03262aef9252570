package com.tf.cvcalc.doc.exception;

/**
 * Thrown by a loader when the file is encrypted and no password was given: the viewer asks for
 * one and loads again.
 */
public class CVPasswordCheckException extends RuntimeException {
}
