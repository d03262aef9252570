/*
 * Declares what the document loader needs from an encryption handler. toCredential and
 * authenticate come first, and the key getters describe the outcome of a successful authenticate.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * Opens an encrypted document: PdfDocument2.load asks it whether a password is needed, turns the
 * passwords into a credential, authenticates it, and hands the resulting file key and its
 * parameters to the XRefTable, which decrypts every string and stream with them.
 */
abstract class SecurityHandler {

	/** True when the document can be read without any key. */
	abstract boolean isOpenAccess();

	/** The passwords in the form authenticate takes. */
	abstract Object toCredential(String userPassword, String ownerPassword);

	/** Checks the credential (null: no password given) and computes the file key on success. */
	abstract boolean authenticate(Object credential);

	/** The /P permission bits. */
	abstract int getPermissions();

	/**
	 * Whether /EncryptMetadata leaves metadata encrypted; in the standard handler this flag also
	 * changes how the file key is hashed.
	 */
	abstract boolean isEncryptMetadata();

	/** The file key computed by authenticate. */
	abstract byte[] getEncryptionKey();

	/** The file key's length in bytes. */
	abstract int getKeyLength();

	/** The handler's /R revision. */
	abstract int getRevision();

	/** PdfEncrypter.RC4 or PdfEncrypter.AES. */
	abstract int getAlgorithm();
}
