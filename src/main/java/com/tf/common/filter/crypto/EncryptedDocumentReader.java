/*
 * Parses an encryption-info header, builds the hash and cipher it calls for, and derives per-block
 * keys from a password. The constructor reads a 12-byte prefix, a header of headerLength bytes,
 * then the salt, the encrypted verifier and the verifier. From those it sets up the digest, the
 * cipher engine and a CipherStream over the source. checkPassword must be called before getKey,
 * because getKey derives keys from the password that checkPassword stores. Derived keys are cached
 * per block number until the password changes.
 */
package com.tf.common.filter.crypto;

import com.seltatec.io.BinarySource;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

final class EncryptedDocumentReader extends CryptoBase {

    private BinarySource source;

    private boolean hasKeyInfo;
    private boolean hasSalt;
    private boolean hasPadding;
    private boolean hasExtended;
    private boolean compatMode;
    private boolean decryptOnly;

    private int algorithm;
    private int keyFlags;
    private int keyBits;
    private int keyLength;

    private int saltLength;
    private byte[] salt;
    private byte[] encryptedVerifier;
    private int verifyLength;
    private byte[] verifier;

    private HashMap<Long, CryptoKey> keyCache = new HashMap<Long, CryptoKey>();
    private String label;
    private String password;

    EncryptedDocumentReader(ByteReader encryptionInfo, boolean compatibility, boolean decryptMode,
            BinarySource att) throws IOException {
        source = att;
        compatMode = compatibility;
        decryptOnly = decryptMode;

        encryptionInfo.loadBuffer(12);

        encryptionInfo.readInt32(); // version
        int flags = encryptionInfo.readInt32();
        // Bits 2 to 5 of the flags word set the four has* fields. For example, flags 0x24 sets
        // only hasKeyInfo and hasExtended.
        hasKeyInfo = ((flags & 0x4) >> 2) == 1;
        hasSalt = ((flags & 0x8) >> 3) == 1;
        hasPadding = ((flags & 0x10) >> 4) == 1;
        hasExtended = ((flags & 0x20) >> 5) == 1;

        if (hasExtended) {
            // The extended form overrides both constructor arguments. This sends key derivation
            // down the 50000-round path in deriveKey.
            decryptOnly = true;
            compatMode = false;
        }

        int headerLength = encryptionInfo.readInt32();
        // The eight four-byte ints read next take exactly 32 bytes, which is the minimum. The
        // upper bound keeps the load within encryptionInfo.buffer.
        if (headerLength < 32 || headerLength > encryptionInfo.buffer.length) {
            throw new IOException("Invalid encryption header length: " + headerLength);
        }
        encryptionInfo.loadBuffer(headerLength);
        flags = encryptionInfo.readInt32();
        flags = encryptionInfo.readInt32();

        algorithm = encryptionInfo.readInt32();
        keyFlags = encryptionInfo.readInt32();
        keyBits = encryptionInfo.readInt32();
        keyLength = encryptionInfo.readInt32();
        if (!hasKeyInfo) {
            keyLength = 0;
        }
        flags = encryptionInfo.readInt32();
        flags = encryptionInfo.readInt32();

        // Whatever follows the fixed 32 bytes is the label. It is decoded with the platform
        // default charset.
        byte[] labelBuffer = new byte[headerLength - 32];
        System.arraycopy(encryptionInfo.buffer, encryptionInfo.pos, labelBuffer, 0, labelBuffer.length);
        encryptionInfo.pos += labelBuffer.length;
        label = new String(labelBuffer);

        encryptionInfo.loadBuffer(4);

        saltLength = encryptionInfo.readInt32();
        if (saltLength < 0 || saltLength > 16) {
            throw new IOException("Invalid salt length: " + saltLength);
        }
        salt = new byte[saltLength];
        encryptionInfo.readBytes(salt, 0, salt.length);

        encryptedVerifier = new byte[16];
        encryptionInfo.readBytes(encryptedVerifier, 0, salt.length);

        encryptionInfo.loadBuffer(4);

        verifyLength = encryptionInfo.readInt32();
        // The verifier is 20 bytes for id 26625 and 32 bytes for every other id.
        verifier = algorithm == 26625 ? new byte[20] : new byte[32];
        encryptionInfo.readBytes(verifier, 0, verifier.length);

        // Both getters return 0 for header combinations they do not recognize, and setDigest and
        // setCipherEngine throw IllegalStateException on 0. Such headers therefore fail
        // construction here.
        setDigest(getHashAlgorithm());
        setCipherEngine(getAlgorithm(), getCipherMode());
        attachStream(new CipherStream(att, 8192));
    }

    final boolean checkPassword(String password) {
        // A key is derived only on the first call or when the password changes. That recomputation
        // also resets the cache to just the block-0 key. The new password is stored before it is
        // verified, so a failed check still leaves getKey deriving from it.
        if (currentKey == null || !password.equals(this.password)) {
            currentKey = deriveKey(password, longToBytes(0L));
            keyCache.clear();
            keyCache.put(0L, currentKey);
            this.password = password;
        }

        cipherEngine.init(false, currentKey);
        try {
            final byte[] verifyBlock = processBlock(decrypt(encryptedVerifier), null);
            final byte[] digest = decrypt(verifier);

            int verifyLength = this.verifyLength;
            boolean verified = false;

            // Both byte arrays must be at least verifyLength long, and their first verifyLength
            // bytes must match. A shorter array or a CryptoException counts as a wrong password.
            if (verifyBlock.length >= verifyLength && digest.length >= verifyLength) {
                verified = true;
                for (int i = 0; i < verifyLength; i++) {
                    if (verifyBlock[i] != digest[i]) {
                        verified = false;
                        break;
                    }
                }
            }

            if (verified) {
                this.password = password;
                return true;
            }
        } catch (CryptoException ignore) {
        }
        return false;
    }

    private byte[] decrypt(byte[] data) {
        byte[] plain = new byte[cipherEngine.getOutputSize(data.length)];
        cipherEngine.processBytes(data, 0, data.length, plain, 0);
        cipherEngine.doFinal(plain, 0);
        return plain;
    }

    private DocumentKey deriveKey(String password, byte[] blockBytes) {
        // Each char becomes two bytes with the low byte first. For example, "ab" becomes 61 00 62
        // 00.
        byte[] passBytes = new byte[password.length() * 2];
        int o = 0;
        for (int i = 0; i < password.length(); i++) {
            char ch = password.charAt(i);
            passBytes[o] = (byte) ch;
            passBytes[o + 1] = (byte) (ch >> 8);
            o += 2;
        }

        byte[] hash = processBlock(concat(salt, passBytes, null), null);
        byte[] temp = new byte[hash.length + 4];

        // Without compatibility, each of the 50000 rounds hashes the round number as four
        // little-endian bytes, followed by the previous hash. temp is sized hash.length + 4 so
        // that it fits both this 4 + hash layout and the hash + 4-byte block layout below.
        if (!compatMode) {
            byte[] step = new byte[4];
            for (int i = 0; i < 50000; i++) {
                step[0] = (byte) i;
                step[1] = (byte) (i >> 8);
                step[2] = (byte) (i >> 16);
                step[3] = (byte) (i >> 24);
                concat(step, hash, temp);
                processBlock(temp, hash);
            }
        }

        concat(hash, blockBytes, temp);
        processBlock(temp, hash);

        if (compatMode) {
            // Truncates to keyBits / 8 bytes, zero-padded to 16. With keyBits 0 the default of 40
            // gives 5 key bytes. keyBits must stay within both the digest length and 128, or the
            // copy throws.
            int keySize = keyBits > 0 ? keyBits : 40; // default 40 bit
            byte[] newHash = new byte[16];
            System.arraycopy(hash, 0, newHash, 0, keySize / 8);
            hash = newHash;
        } else {
            // The hash is XORed into the front of 64 bytes of 0x36, and the result is hashed again
            // back into hash.
            byte[] padding = new byte[64];
            Arrays.fill(padding, (byte) 0x36);
            for (int i = 0, n = hash.length; i < n; i++) {
                padding[i] ^= hash[i];
            }
            hash = processBlock(padding, hash);
        }

        // Every path ends with the first 16 bytes of hash as the key.
        byte[] newHash = new byte[16];
        System.arraycopy(hash, 0, newHash, 0, 16);
        hash = newHash;

        return new DocumentKey(hash);
    }

    final int getAlgorithm() {
        // Only these four combinations produce a nonzero id. For example, hasKeyInfo with
        // hasExtended, no padding and a stored algorithm of 0 yields 26126. With key info but no
        // extended or padding bits, a stored 0 yields 26625.
        if (!hasKeyInfo && !hasExtended && hasPadding) {
            if (algorithm == 0) {
                return 0;
            }
        }
        if (hasKeyInfo && !hasExtended && !hasPadding) {
            if (algorithm == 0 || algorithm == 26625) {
                return 26625;
            }
        }
        if (hasKeyInfo && hasExtended && !hasPadding) {
            if (algorithm == 0 || algorithm == 26126) {
                return 26126;
            }
        }
        if (hasKeyInfo && hasExtended && !hasPadding) {
            if (algorithm == 26127) {
                return 26127;
            }
        }
        if (hasKeyInfo && hasExtended && !hasPadding) {
            if (algorithm == 26128) {
                return 26128;
            }
        }
        return 0;
    }

    final int getHashAlgorithm() {
        // Only keyFlags of 0 or 32772 without padding selects 32772. Every other combination
        // returns 0, which setDigest rejects.
        if (keyFlags == 0 && hasPadding) {
            return 0;
        } else if ((keyFlags == 0 || keyFlags == 32772) && !hasPadding) {
            return 32772;
        } else {
            return 0;
        }
    }

    final CryptoKey getKey(long block) {
        // A cache miss derives the key from the stored password. Calling this before checkPassword
        // leaves password null, and the derivation fails.
        if (keyCache.containsKey(block)) {
            return keyCache.get(block);
        }
        CryptoKey key = deriveKey(password, longToBytes(block));
        keyCache.put(block, key);
        return key;
    }

    private static byte[] longToBytes(long v) {
        // Produces the low 32 bits in little-endian order and drops any higher bits. For example,
        // 1 becomes 01 00 00 00.
        byte[] b = new byte[4];
        b[3] = (byte) ((v >> 24) & 0xff);
        b[2] = (byte) ((v >> 16) & 0xff);
        b[1] = (byte) ((v >> 8) & 0xff);
        b[0] = (byte) ((v >> 0) & 0xff);
        return b;
    }

    final int getCipherMode() {
        // Both branches return 0x01000000, so setCipherEngine always takes its default branch for
        // the shared engine ids.
        return compatMode ? 0x01000000 : 0x01000000;
    }
}
