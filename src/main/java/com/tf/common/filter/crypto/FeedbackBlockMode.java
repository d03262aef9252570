/*
 * Runs CFB over a block engine. init loads a shift register from the IV. Each processBlock
 * encrypts the register, XORs its first blockSize bytes with the input, then shifts the cipher
 * bytes into the register.
 */
package com.tf.common.filter.crypto;

/**
 * Cipher feedback over a block engine, with blocks of bits/8 bytes (CFB-8 for 8); the key's
 * initial vector, or zeros.
 */
final class FeedbackBlockMode extends HashDigest {

    private final HashDigest engine;
    private final int blockSize;
    private byte[] register;

    FeedbackBlockMode(HashDigest engine, int bits) {
        this.engine = engine;
        this.blockSize = bits / 8;
    }

    @Override
    int getBlockSize() {
        return blockSize;
    }

    @Override
    void init(boolean forEncryption, CryptoKey key) {
        this.forEncryption = forEncryption;
        // the engine always encrypts the register
        engine.init(true, key);
        // The register has the engine's block size, 16 for AES, while the blocks here are
        // blockSize bytes.
        register = new byte[engine.getBlockSize()];
        byte[] iv = key.getIV();
        if (iv != null) {
            System.arraycopy(iv, 0, register, 0, Math.min(iv.length, register.length));
        }
    }

    @Override
    int processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        byte[] stream = new byte[register.length];
        engine.processBlock(register, 0, stream, 0);
        byte[] cipherText = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            byte b = in[inOffset + i];
            out[outOffset + i] = (byte) (b ^ stream[i]);
            // The register always takes the cipher bytes: the output when encrypting, the input
            // when decrypting.
            cipherText[i] = forEncryption ? out[outOffset + i] : b;
        }
        // Example: with a 16-byte register and CFB-8, bytes 1 to 15 move left one place and the
        // new cipher byte goes last.
        System.arraycopy(register, blockSize, register, 0, register.length - blockSize);
        System.arraycopy(cipherText, 0, register, register.length - blockSize, blockSize);
        return blockSize;
    }
}
