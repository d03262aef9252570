/*
 * create reads the FILEPASS data, derives a base key from the password and checks it against the
 * verifier stored there, returning a decryptor only on a match. decrypt then walks the records
 * after FILEPASS and XORs each encrypted range in place. The key stream depends on the absolute
 * stream offset: every 1024-byte block has its own key, hashed from the base key and the block
 * number, and a range that starts mid-block first discards the key stream up to its offset in the
 * block.
 */
package com.tf.cvcalc.filter.xls;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Decrypts a workbook stream that a FILEPASS record protects with RC4: the BIFF8 RC4 scheme (MD5
 * keys) or RC4 CryptoAPI (SHA-1 keys). The key changes every 1024 bytes of the stream; record
 * headers are not encrypted, nor are BOF, FILEPASS, INTERFACEHDR and the stream offset of each
 * BOUNDSHEET.
 */
final class BiffDecryptor {

	private final boolean cryptoApi;

	/** the key that each block key is made from */
	private final byte[] baseKey;

	/** the length in bytes of a block key */
	private final int keyLength;

	private BiffDecryptor(boolean cryptoApi, byte[] baseKey, int keyLength) {
		this.cryptoApi = cryptoApi;
		this.baseKey = baseKey;
		this.keyLength = keyLength;
	}

	/**
	 * @param filepass the data of the FILEPASS record
	 * @return the decryptor for the password, or null when the password is wrong
	 * @throws IllegalArgumentException when the record names no RC4 encryption
	 */
	static BiffDecryptor create(byte[] filepass, String password) {
		int type = u16(filepass, 0);
		int major = u16(filepass, 2);
		// Only type 1 (RC4) is read; any other type is refused with an IllegalArgumentException.
		if (type != 1) {
			throw new IllegalArgumentException("XOR obfuscation"); //$NON-NLS-1$
		}
		byte[] pwd = password.getBytes(StandardCharsets.UTF_16LE);
		// Major version 1 is the plain RC4 layout: the salt at 6, the encrypted verifier at 22 and
		// its encrypted MD5 hash at 38, 16 bytes each.
		if (major == 1) {
			byte[] salt = Arrays.copyOfRange(filepass, 6, 22);
			byte[] verifier = Arrays.copyOfRange(filepass, 22, 38);
			byte[] verifierHash = Arrays.copyOfRange(filepass, 38, 54);
			byte[] h0 = digest("MD5", pwd); //$NON-NLS-1$
			// The buffer is 16 copies of the password hash's first 5 bytes followed by the salt,
			// 21 bytes each and 336 in all; its MD5 cut to 5 bytes is the base key.
			byte[] buf = new byte[16 * 21];
			for (int i = 0; i < 16; i++) {
				System.arraycopy(h0, 0, buf, i * 21, 5);
				System.arraycopy(salt, 0, buf, i * 21 + 5, 16);
			}
			BiffDecryptor d = new BiffDecryptor(false, Arrays.copyOf(digest("MD5", buf), 5), 16); //$NON-NLS-1$
			byte[] check = new byte[32];
			System.arraycopy(verifier, 0, check, 0, 16);
			System.arraycopy(verifierHash, 0, check, 16, 16);
			// The verifier and its hash are decrypted as one 32-byte run of block 0's key stream,
			// so the hash uses key bytes 16-31. The password is right when the MD5 of the
			// decrypted verifier equals the decrypted hash.
			rc4(d.blockKey(0), check, 0, 32, 0);
			byte[] hash = digest("MD5", Arrays.copyOf(check, 16)); //$NON-NLS-1$
			return Arrays.equals(hash, Arrays.copyOfRange(check, 16, 32)) ? d : null;
		}
		// RC4 CryptoAPI: flags(4), header size(4), header, then the verifier.
		int headerSize = (int) u32(filepass, 10);
		// The header starts at offset 14, after the version, flags and header size fields; its key
		// size in bits sits 16 bytes into it, and the verifier part starts right after the header.
		int h = 14;
		int keyBits = (int) u32(filepass, h + 16);
		int v = h + headerSize;
		int saltSize = (int) u32(filepass, v);
		byte[] salt = Arrays.copyOfRange(filepass, v + 4, v + 4 + saltSize);
		int p = v + 4 + saltSize;
		byte[] verifier = Arrays.copyOfRange(filepass, p, p + 16);
		int hashSize = (int) u32(filepass, p + 16);
		byte[] verifierHash = Arrays.copyOfRange(filepass, p + 20, p + 20 + hashSize);
		byte[] saltPwd = new byte[salt.length + pwd.length];
		System.arraycopy(salt, 0, saltPwd, 0, salt.length);
		System.arraycopy(pwd, 0, saltPwd, salt.length, pwd.length);
		// A key size of 0 is taken as 40 bits; 128 bits gives a 16-byte key and 40 gives 5.
		int keyLength = keyBits == 0 ? 5 : keyBits / 8;
		// Here the base key is the whole SHA-1 of salt then password, not cut to 5 bytes as in the
		// MD5 scheme.
		BiffDecryptor d = new BiffDecryptor(true, digest("SHA-1", saltPwd), keyLength); //$NON-NLS-1$
		byte[] check = new byte[16 + verifierHash.length];
		System.arraycopy(verifier, 0, check, 0, 16);
		System.arraycopy(verifierHash, 0, check, 16, verifierHash.length);
		rc4(d.blockKey(0), check, 0, check.length, 0);
		byte[] hash = digest("SHA-1", Arrays.copyOf(check, 16)); //$NON-NLS-1$
		// The 20-byte SHA-1 of the decrypted verifier is compared with the first 20 bytes of the
		// decrypted hash.
		return Arrays.equals(hash, Arrays.copyOfRange(check, 16, 16 + hash.length)) ? d : null;
	}

	/** @return the RC4 key of a 1024-byte block */
	private byte[] blockKey(int block) {
		// The block number is appended to the base key in little-endian order and hashed with the
		// scheme's algorithm; for block 2 and a 5-byte base key, 9 bytes ending 02 00 00 00 are
		// hashed.
		byte[] buf = new byte[baseKey.length + 4];
		System.arraycopy(baseKey, 0, buf, 0, baseKey.length);
		buf[baseKey.length] = (byte) block;
		buf[baseKey.length + 1] = (byte) (block >> 8);
		buf[baseKey.length + 2] = (byte) (block >> 16);
		buf[baseKey.length + 3] = (byte) (block >> 24);
		byte[] key = digest(cryptoApi ? "SHA-1" : "MD5", buf); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyLength == 5) {
			// A 40-bit key is used as 128 bits whose last 11 bytes are 0.
			byte[] k = new byte[16];
			System.arraycopy(key, 0, k, 0, 5);
			return k;
		}
		return Arrays.copyOf(key, keyLength);
	}

	/**
	 * Decrypts the records of the stream that follow the FILEPASS record, in place.
	 *
	 * @param stream the workbook stream
	 * @param start where the record after FILEPASS starts
	 */
	void decrypt(byte[] stream, int start) {
		int pos = start;
		// Stops when fewer than 4 bytes remain for a header; a record length that runs past the
		// array is cut to what the array holds.
		while (pos + 4 <= stream.length) {
			int id = u16(stream, pos);
			int len = Math.min(u16(stream, pos + 2), stream.length - pos - 4);
			int data = pos + 4;
			// BOF, FILEPASS and INTERFACEHDR records stay as they are.
			if (id == 0x0809 || id == 0x002F || id == 0x00E1) {
				// not encrypted
			} else if (id == 0x0085) {
				// BOUNDSHEET keeps its first 4 bytes, the sheet's stream offset, in the clear; the
				// rest is decrypted at its own offset so the key stream still lines up.
				decryptRange(stream, data + 4, len - 4);
			} else {
				decryptRange(stream, data, len);
			}
			pos = data + len;
		}
	}

	/** Decrypts len bytes at stream offset off, with the key stream of that offset. */
	private void decryptRange(byte[] stream, int off, int len) {
		int end = off + len;
		while (off < end) {
			// Ranges are split at 1024-byte boundaries. For example a range at 1000 of length 100
			// takes 24 bytes with block 0's key after skipping 1000 key bytes, then 76 bytes with
			// block 1's key from its start.
			int block = off / 1024;
			int n = Math.min(end, (block + 1) * 1024) - off;
			rc4(blockKey(block), stream, off, n, off % 1024);
			off += n;
		}
	}

	/** RC4 over len bytes at off, skipping the first skip bytes of the key stream. */
	private static void rc4(byte[] key, byte[] b, int off, int len, int skip) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling repeats the key over the 256 state bytes.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		int i = 0;
		int j = 0;
		// Produces skip + len key bytes and XORs only those after the first skip into b, so the
		// same call both encrypts and decrypts.
		for (int k = 0; k < skip + len; k++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			if (k >= skip) {
				b[off + k - skip] ^= (byte) s[(s[i] + s[j]) & 0xFF];
			}
		}
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int u16(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
	}

	/**
	 * Masked to unsigned, so values of 2^31 and above stay positive in the long.
	 */
	private static long u32(byte[] b, int p) {
		return (u16(b, p) | (long) u16(b, p + 2) << 16) & 0xFFFFFFFFL;
	}
}
