/*
 * Buffers input up to the engine's block size and runs each full block through the engine as it
 * completes; doFinal only checks that nothing is left over.
 */
package com.tf.common.filter.crypto;

/**
 * A buffered cipher over a block engine or mode: whole blocks are processed as they fill, and
 * doFinal processes what is left (a last partial block must not remain).
 */
final class HashCipher implements HashFunction {

    private final HashDigest engine;
    private byte[] buffer;
    private int buffered;

    HashCipher(HashDigest engine) {
        this.engine = engine;
    }

    @Override
    public void init(boolean forEncryption, CryptoKey key) {
        engine.init(forEncryption, key);
        buffer = new byte[engine.getBlockSize()];
        buffered = 0;
    }

    @Override
    public int getOutputSize(int length) {
        int total = buffered + length;
        // Only whole blocks are written; example: 4 bytes buffered plus 20 new bytes with 16-byte
        // blocks gives 16.
        return total - total % engine.getBlockSize();
    }

    @Override
    public int processBytes(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        int written = 0;
        int n = buffer.length;
        for (int i = 0; i < length; i++) {
            // Blocks may span calls, since leftover bytes stay in the buffer for the next
            // processBytes.
            buffer[buffered++] = in[inOffset + i];
            if (buffered == n) {
                written += engine.processBlock(buffer, 0, out, outOffset + written);
                buffered = 0;
            }
        }
        return written;
    }

    @Override
    public int doFinal(byte[] out, int outOffset) {
        if (buffered != 0) {
            // The count is reset before throwing, so the buffer is empty again after the failure.
            buffered = 0;
            throw new CryptoException("data not block size aligned");
        }
        return 0;
    }
}
