/*
 * Implements RC4 directly: init runs the key schedule over a 256-entry state, and processBytes
 * XORs each byte with the next keystream byte.
 */
package com.tf.common.filter.crypto;

/**
 * The RC4 stream cipher.
 */
final class Rc4Engine implements HashFunction {

    private final int[] state = new int[256];
    private int x;
    private int y;

    @Override
    public void init(boolean forEncryption, CryptoKey key) {
        // forEncryption is unused because the same keystream XOR both encrypts and decrypts.
        byte[] k = key.getKey();
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The key repeats over the 256 steps; a 5-byte key uses bytes 0 to 4, then starts
            // again at 0.
            j = (j + state[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        // The indices reset so each init starts the keystream from its beginning, which is how
        // CipherStream rekeys for each block.
        x = 0;
        y = 0;
    }

    @Override
    public int getOutputSize(int length) {
        return length;
    }

    @Override
    public int processBytes(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        for (int i = 0; i < length; i++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[outOffset + i] = (byte) (in[inOffset + i] ^ state[(state[x] + state[y]) & 0xff]);
        }
        return length;
    }

    @Override
    public int doFinal(byte[] out, int outOffset) {
        // Nothing is buffered, so there is nothing left to write.
        return 0;
    }
}
