/*
 * The common interface of the RC4 engine and the buffered block cipher, so CipherStream can drive
 * either one: init with a direction and key, processBytes for each chunk, doFinal at the end.
 */
package com.tf.common.filter.crypto;

/**
 * A cipher that data runs through: set up with init, fed with processBytes, ended with doFinal.
 */
interface HashFunction {

    void init(boolean forEncryption, CryptoKey key);

    /** The most bytes that processBytes and doFinal may write for length more input bytes. */
    int getOutputSize(int length);

    /** Processes length bytes; returns the number of bytes written at out[outOffset]. */
    int processBytes(byte[] in, int inOffset, int length, byte[] out, int outOffset);

    /** Writes what is still buffered; returns the number of bytes written. */
    int doFinal(byte[] out, int outOffset);
}
