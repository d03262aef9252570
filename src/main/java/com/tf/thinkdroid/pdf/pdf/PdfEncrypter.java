/*
 * Runs one pass over the whole content of a PdfInput and keeps the result for getOutput, so
 * process() must come first and decrypt must be set before it. objectKey derives the per-object
 * key, and algorithm picks RC4 or AES-CBC; the AES form carries its 16-byte IV in front of the
 * ciphertext. A failure is logged and leaves the input bytes unchanged as the output.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts or decrypts the bytes of one object with the document's key (the standard security
 * handler's algorithms): RC4, or AES-128 in CBC mode with the IV in front (AES), keyed by the
 * MD5 of the file key, the object number and generation (and "sAlT" for AES).
 */
final class PdfEncrypter {
	static final int RC4 = 1;
	static final int AES = 2;

	boolean decrypt;
	private final PdfInput input;
	private final byte[] fileKey;
	private final int algorithm;
	private final int keyLength;
	private final int objNum;
	private final int gen;
	private byte[] output;

	PdfEncrypter(PdfInput input, byte[] fileKey, int algorithm, int keyLength, int objNum, int gen) {
		this.input = input;
		this.fileKey = fileKey;
		this.algorithm = algorithm;
		this.keyLength = keyLength;
		this.objNum = objNum;
		this.gen = gen;
	}

	void process() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The input is rewound first, so the whole stream is processed even when part of it was
		// already read.
		input.rewind();
		int c;
		while ((c = input.readByte()) != -1) {
			bos.write(c);
		}
		byte[] data = bos.toByteArray();
		try {
			byte[] key = objectKey();
			if (algorithm == AES) {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				if (decrypt) {
					// Data shorter than one IV holds no ciphertext, and the result is an empty
					// array rather than an error.
					if (data.length < 16) {
						output = new byte[0];
						return;
					}
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
							new IvParameterSpec(data, 0, 16));
					output = cipher.doFinal(data, 16, data.length - 16);
				} else {
					byte[] iv = new byte[16];
					// Each encryption draws a new random IV and stores it in the first 16 bytes,
					// which is where decryption reads it back.
					new java.security.SecureRandom().nextBytes(iv);
					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
					byte[] enc = cipher.doFinal(data);
					output = new byte[16 + enc.length];
					System.arraycopy(iv, 0, output, 0, 16);
					System.arraycopy(enc, 0, output, 16, enc.length);
				}
			} else {
				output = rc4(key, data);
			}
		} catch (Exception e) {
			PdfLog.logError(-1, "Decryption failed: " + e);
			// On any failure the output is the unprocessed data, so getOutput is never null after
			// process().
			output = data;
		}
	}

	byte[] getOutput() {
		return output;
	}

	private byte[] objectKey() throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// Only the first keyLength bytes of fileKey are hashed; then come the low three bytes of
		// the object number and the low two of the generation, low byte first. The AES variant
		// appends four more fixed bytes before the digest.
		md5.update(fileKey, 0, keyLength);
		md5.update(new byte[] { (byte) objNum, (byte) (objNum >> 8), (byte) (objNum >> 16),
				(byte) gen, (byte) (gen >> 8) });
		if (algorithm == AES) {
			md5.update(new byte[] { 0x73, 0x41, 0x6c, 0x54 });
		}
		byte[] digest = md5.digest();
		// The key is the file key's length plus five, capped at the 16 bytes of an MD5 digest: a
		// 5-byte file key gives a 10-byte object key, and a 16-byte file key gives 16.
		int n = Math.min(keyLength + 5, 16);
		byte[] key = new byte[n];
		System.arraycopy(digest, 0, key, 0, n);
		return key;
	}

	static byte[] rc4(byte[] key, byte[] data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key bytes repeat cyclically over the 256 steps, so the key must have at least one
			// byte.
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int k = 0, i = 0, j = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// Each output byte is the input XORed with the keystream, so the output has the
			// input's length and running rc4 twice with the same key restores the data; one method
			// serves both directions.
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
