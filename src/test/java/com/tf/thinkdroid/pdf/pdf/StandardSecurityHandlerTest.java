/*
 * Opens RC4 and AES encrypted copies of sample.pdf and authenticates with the standard security
 * handler. Its key is installed in the XRefTable before any encrypted object is read. The first
 * test renders page 1 through ContentStreamInterpreter and compares pixels with the plain page.
 * The second encrypts bytes through the xref and decrypts them with PdfEncrypter, and both tests
 * pass the file name as each assertion message.
 */
package com.tf.thinkdroid.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Password-protected copies of sample.pdf (made with qpdf: user password user1, owner password
 * owner1; revision 3 RC4 and revision 4 AES): the standard security handler accepts the right
 * passwords, refuses a wrong one, and its key decrypts the page so that it draws as the plain one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardSecurityHandlerTest {

	/**
	 * A new handler is made for each authentication attempt, so no attempt sees state left by an
	 * earlier one. A null credential and a wrong pair must both fail.
	 */
	@Test
	public void rc4AndAesFilesOpenWithTheirPasswordsAndDrawDecrypted() throws Exception {
		for (String name : new String[] { "encrypted-rc4.pdf", "encrypted-aes.pdf" }) {
			RandomAccessFile raf = new RandomAccessFile("src/test/resources/pdf/" + name, "r");
			try {
				XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
				Object encrypt = xref.trailer.getResolved("/Encrypt");
				assertFalse(name, new StandardSecurityHandler(null, encrypt).authenticate(null));
				assertFalse(name, new StandardSecurityHandler(null, encrypt).authenticate(
						new StandardSecurityHandler(null, encrypt).toCredential("wrong", "wrong")));
				StandardSecurityHandler owner = new StandardSecurityHandler(null, encrypt);
				assertTrue(name, owner.authenticate(owner.toCredential(null, "owner1")));
				StandardSecurityHandler handler = new StandardSecurityHandler(null, encrypt);
				assertTrue(name, handler.authenticate(handler.toCredential("user1", null)));
				// The key is 16 bytes for both revisions.
				assertEquals(name, 16, handler.getKeyLength());
				// ISO-8859-1 maps each byte to one char, so comparing the strings compares the
				// keys byte for byte. The owner and user passwords must lead to the same key.
				assertEquals(name, new String(owner.getEncryptionKey(), "ISO-8859-1"),
						new String(handler.getEncryptionKey(), "ISO-8859-1"));
				// setEncryption must come before the page is fetched, so that objects read
				// afterwards are decrypted with this key.
				xref.setEncryption(handler.getPermissions(), handler.isEncryptMetadata(), handler.getEncryptionKey(),
						handler.getKeyLength(), handler.getRevision(), handler.getAlgorithm());

				PdfObject page = new Catalog(xref).getPage(1);
				page.ensureLoaded();
				Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
				ContentStreamInterpreter interp = new ContentStreamInterpreter(xref, new RenderTarget(bitmap),
						page.generation, page.pageInfo.pageResources, 72, 72, page.pageInfo.box, null, page.getRotation());
				interp.processPage(page.contents, false);
				// the blue rectangle of the plain sample's first page
				assertEquals(name, Color.BLUE, bitmap.getPixel(150, 140));
				assertEquals(name, Color.WHITE, bitmap.getPixel(50, 140));
			} finally {
				raf.close();
			}
		}
	}

	@Test
	public void bytesEncryptedForSavingDecryptBackWithTheObjectsKey() throws Exception {
		for (String name : new String[] { "encrypted-rc4.pdf", "encrypted-aes.pdf" }) {
			RandomAccessFile raf = new RandomAccessFile("src/test/resources/pdf/" + name, "r");
			try {
				XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
				StandardSecurityHandler handler = new StandardSecurityHandler(null, xref.trailer.getResolved("/Encrypt"));
				assertTrue(name, handler.authenticate(handler.toCredential("user1", null)));
				xref.setEncryption(handler.getPermissions(), handler.isEncryptMetadata(), handler.getEncryptionKey(),
						handler.getKeyLength(), handler.getRevision(), handler.getAlgorithm());
				byte[] plain = "a note on page 1".getBytes("ISO-8859-1");
				// Under the PDF standard security handler each object's key is derived from its
				// object and generation numbers. The reader must therefore get the same 12 and 0
				// that were used when encrypting.
				byte[] written = xref.encryptBytes(plain, 12, 0);
				PdfEncrypter reader = new PdfEncrypter(new ByteInput(written, 0, written.length, null),
						handler.getEncryptionKey(), handler.getAlgorithm(), handler.getKeyLength(), 12, 0);
				// decrypt is set before process, which fills the output that getOutput returns.
				reader.decrypt = true;
				reader.process();
				assertEquals(name, "a note on page 1", new String(reader.getOutput(), "ISO-8859-1"));
			} finally {
				raf.close();
			}
		}
	}
}
