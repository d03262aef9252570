/*
 * Runs CBC over a block engine. init keys the engine and loads the chain from the key's IV,
 * zero-filled when the IV is absent or short. Each processBlock then handles one block and updates
 * the chain.
 */
package com.tf.common.filter.crypto;

/**
 * Cipher block chaining over a block engine; the key's initial vector, or zeros.
 */
final class ChainedBlockMode extends HashDigest {

    private final HashDigest engine;
    private byte[] chain;

    ChainedBlockMode(HashDigest engine) {
        this.engine = engine;
    }

    @Override
    int getBlockSize() {
        return engine.getBlockSize();
    }

    @Override
    void init(boolean forEncryption, CryptoKey key) {
        this.forEncryption = forEncryption;
        engine.init(forEncryption, key);
        // A fresh chain is made on each init, so re-initialising restarts from the IV.
        chain = new byte[getBlockSize()];
        byte[] iv = key.getIV();
        if (iv != null) {
            System.arraycopy(iv, 0, chain, 0, Math.min(iv.length, chain.length));
        }
    }

    @Override
    int processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        int n = getBlockSize();
        if (forEncryption) {
            // Encryption XORs the plain block with the chain, encrypts the result, and keeps the
            // output as the next chain.
            byte[] x = new byte[n];
            for (int i = 0; i < n; i++) {
                x[i] = (byte) (in[inOffset + i] ^ chain[i]);
            }
            engine.processBlock(x, 0, out, outOffset);
            System.arraycopy(out, outOffset, chain, 0, n);
        } else {
            // The cipher block is saved before decrypting because in and out may be the same
            // array; the saved block becomes the next chain.
            byte[] c = new byte[n];
            System.arraycopy(in, inOffset, c, 0, n);
            engine.processBlock(in, inOffset, out, outOffset);
            for (int i = 0; i < n; i++) {
                out[outOffset + i] ^= chain[i];
            }
            chain = c;
        }
        return n;
    }
}
