/*
 * Reads the encryption dictionary once in the constructor. authenticate then tries the owner
 * password, the user password and finally the empty password, and each try derives a candidate key
 * and checks it against /U. The first success stores the file key that the getters hand out. Owner
 * passwords go through ownerToUser, which recovers the padded user password from /O, so every path
 * ends in checkUser. An exception during hashing is logged and counts as a failure.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.security.MessageDigest;

/**
 * The standard (password) security handler of revisions 2 to 4: the file key is the MD5 of the
 * padded user password, /O, /P, the first file identifier (and, when metadata stays plain,
 * four 0xFF bytes), hashed 50 more times from revision 3. A user password is right when /U
 * is what the key makes of the padding; an owner password is turned into the user password by
 * decrypting /O with the key made from it. The crypt filter /AESV2 selects AES, others RC4.
 */
final class StandardSecurityHandler extends SecurityHandler {

	/**
	 * This fixed 32-byte filler is appended to short passwords and is also the plaintext behind
	 * /U.
	 */
	private static final byte[] PADDING = { 0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A,
			0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00,
			(byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE,
			0x64, 0x53, 0x69, 0x7A };

	private final int revision;
	private final int keyLength;
	private final int permissions;
	private final boolean encryptMetadata;
	private final int algorithm;
	private final byte[] ownerKey;
	private final byte[] userKey;
	private final byte[] fileId;
	/**
	 * Null until authenticate succeeds; getEncryptionKey returns it as it is.
	 */
	private byte[] fileKey;

	/**
	 * owner is the document being opened; the file identifier is read from the trailer of the
	 * table the encryption dictionary comes from.
	 */
	StandardSecurityHandler(Object owner, Object encryptObj) {
		PDFDict dict = (PDFDict) encryptObj;
		revision = intValue(dict.getResolved("/R"), 2);
		int version = intValue(dict.getResolved("/V"), 0);
		int bits = intValue(dict.getResolved("/Length"), 40);
		permissions = intValue(dict.getResolved("/P"), 0);
		Object em = dict.getResolved("/EncryptMetadata");
		// Only an explicit false turns metadata encryption off; a missing or non-boolean entry
		// leaves it on.
		encryptMetadata = !(em instanceof Boolean) || ((Boolean) em).booleanValue();
		ownerKey = bytes(dict.getResolved("/O"));
		userKey = bytes(dict.getResolved("/U"));
		int alg = PdfEncrypter.RC4;
		// Only version 4 dictionaries use crypt filters. The stream filter named by /StmF is
		// looked up in /CF, and RC4 is kept whenever any step of that lookup is missing.
		if (version == 4) {
			Object cf = dict.getResolved("/CF");
			Object name = dict.getResolved("/StmF");
			if (cf instanceof PDFDict && name instanceof String) {
				Object filter = ((PDFDict) cf).getResolved((String) name);
				if (filter instanceof PDFDict && "/AESV2".equals(((PDFDict) filter).getResolved("/CFM"))) {
					alg = PdfEncrypter.AES;
				}
			}
		}
		algorithm = alg;
		// the top-level /Length is for versions 2 and 3; an AESV2 crypt filter's key is 128 bits
		keyLength = alg == PdfEncrypter.AES ? 16 : revision == 2 ? 5 : Math.max(5, Math.min(16, bits / 8));
		// Without a trailer /ID the identifier is empty and adds nothing to the hash.
		Object ids = dict.xref != null && dict.xref.trailer != null ? dict.xref.trailer.getResolved("/ID") : null;
		fileId = ids instanceof PDFArray && ((PDFArray) ids).items.size() > 0
				? bytes(((PDFArray) ids).getResolved(0)) : new byte[0];
	}

	private static int intValue(Object o, int dflt) {
		return o instanceof Number ? ((Number) o).intValue() : dflt;
	}

	/** A PDF string's characters are its bytes. */
	private static byte[] bytes(Object o) {
		String s = o instanceof PDFString ? ((PDFString) o).value : o instanceof String ? (String) o : "";
		// Each char keeps only its low 8 bits.
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	private static byte[] pad(String password) {
		byte[] p = new byte[32];
		int n = 0;
		if (password != null) {
			byte[] b = bytes(password);
			// Passwords longer than 32 bytes are cut to 32. The rest of the 32 bytes is filled
			// from the start of the padding, so a 5-byte password takes the first 27 padding
			// bytes.
			n = Math.min(32, b.length);
			System.arraycopy(b, 0, p, 0, n);
		}
		System.arraycopy(PADDING, 0, p, n, 32 - n);
		return p;
	}

	boolean isOpenAccess() {
		return false;
	}

	Object toCredential(String userPassword, String ownerPassword) {
		return new String[] { userPassword, ownerPassword };
	}

	boolean authenticate(Object credential) {
		String user = null;
		String owner = null;
		if (credential instanceof String[]) {
			user = ((String[]) credential)[0];
			owner = ((String[]) credential)[1];
		}
		// Only revisions 2 to 4 are handled; any other revision fails before any hashing.
		if (revision < 2 || revision > 4) {
			return false;
		}
		try {
			// The owner password is tried first; if it does not open the document, the user
			// password still gets its chance.
			if (owner != null && checkUser(ownerToUser(owner))) {
				return true;
			}
			if (user != null && checkUser(pad(user))) {
				return true;
			}
			// The padded empty password is tried only when neither password was given.
			return user == null && owner == null && checkUser(pad(null));
		} catch (Exception e) {
			PdfLog.logError(-1, "Password check failed: " + e);
			return false;
		}
	}

	/** The key made from a padded user password; fileKey when /U matches it. */
	private boolean checkUser(byte[] padded) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(padded);
		// At most the first 32 bytes of /O take part in the hash.
		md5.update(ownerKey, 0, Math.min(32, ownerKey.length));
		// /P is hashed as four bytes, low byte first: -4 goes in as FC FF FF FF.
		md5.update(new byte[] { (byte) permissions, (byte) (permissions >> 8),
				(byte) (permissions >> 16), (byte) (permissions >> 24) });
		md5.update(fileId);
		if (revision >= 4 && !encryptMetadata) {
			md5.update(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		}
		// The digest is cut to the key length, for example 5 bytes for a 40-bit key.
		byte[] key = truncate(md5.digest(), keyLength);
		// From revision 3 the key is hashed again 50 times, and each result is cut back to the key
		// length.
		if (revision >= 3) {
			for (int i = 0; i < 50; i++) {
				key = truncate(MessageDigest.getInstance("MD5").digest(key), keyLength);
			}
		}
		byte[] u;
		int compare;
		// Revision 2 compares all 32 bytes of /U with the padding encrypted once under the key.
		if (revision == 2) {
			u = PdfEncrypter.rc4(key, PADDING);
			compare = 32;
		} else {
			// From revision 3, the hash of the padding and the identifier is encrypted 20 times,
			// with every key byte XORed with the pass number i, and only the first 16 bytes of /U
			// are compared.
			md5 = MessageDigest.getInstance("MD5");
			md5.update(PADDING);
			md5.update(fileId);
			u = PdfEncrypter.rc4(key, md5.digest());
			for (int i = 1; i <= 19; i++) {
				u = PdfEncrypter.rc4(xor(key, i), u);
			}
			compare = 16;
		}
		// A /U shorter than the comparison length counts as a mismatch, not an error.
		if (userKey.length < compare) {
			return false;
		}
		for (int i = 0; i < compare; i++) {
			if (u[i] != userKey[i]) {
				return false;
			}
		}
		// fileKey is set only on a match, so a failed attempt leaves any earlier key untouched.
		fileKey = key;
		return true;
	}

	/** The padded user password that /O holds for this owner password. */
	private byte[] ownerToUser(String owner) throws Exception {
		// The owner key is hashed from the padded owner password alone, with the same 50 extra
		// hashes from revision 3.
		byte[] key = truncate(MessageDigest.getInstance("MD5").digest(pad(owner)), keyLength);
		if (revision >= 3) {
			for (int i = 0; i < 50; i++) {
				key = truncate(MessageDigest.getInstance("MD5").digest(key), keyLength);
			}
		}
		byte[] o = truncate(ownerKey, 32);
		if (revision == 2) {
			return PdfEncrypter.rc4(key, o);
		}
		// The 20 passes of the user check are undone in reverse order, 19 down to 0, because RC4
		// with the same key both encrypts and decrypts.
		for (int i = 19; i >= 0; i--) {
			o = PdfEncrypter.rc4(xor(key, i), o);
		}
		return o;
	}

	private static byte[] xor(byte[] key, int v) {
		byte[] k = new byte[key.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = (byte) (key[i] ^ v);
		}
		return k;
	}

	/**
	 * Cuts the input to exactly n bytes, or pads it with zeros when it is shorter.
	 */
	private static byte[] truncate(byte[] b, int n) {
		byte[] r = new byte[n];
		System.arraycopy(b, 0, r, 0, Math.min(n, b.length));
		return r;
	}

	int getPermissions() {
		return permissions;
	}

	boolean isEncryptMetadata() {
		return encryptMetadata;
	}

	byte[] getEncryptionKey() {
		return fileKey;
	}

	int getKeyLength() {
		return keyLength;
	}

	int getRevision() {
		return revision;
	}

	int getAlgorithm() {
		return algorithm;
	}
}
