/*
 * Reads a spreadsheet package into the book. doFilter takes the context's bytes, or the session's
 * when the context gives none. If they are an OLE file holding an encrypted package, it decrypts
 * them with the context's password. It then wraps the bytes as a TfIoFile and runs the importer
 * that CCViewerFilter creates for the book. setFileFilterContext has to come before doFilter for
 * the context's bytes and password to be used.
 */
package com.tf.cvcalc.filter.xlsx;

import com.tf.common.filter.crypto.CryptoUtils;
import com.tf.common.util.PathUtils;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.exception.CVPasswordCheckException;
import com.tf.cvcalc.doc.exception.IllegalPasswordException;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvcalc.filter.facade.CCViewerFilter;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.dex.XlsxImporter;
import com.tf.spreadsheet.filter.ConversionException;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Loads an OOXML spreadsheet (.xlsx, .xlsm, .xltx) into the book: the package is read through
 * com.tf.io and its parts by the importer that CCViewerFilter makes. An encrypted package is
 * decrypted with the context's password first.
 */
public class CVXlsxLoader implements ImportFilter.Loader {

	private final Workbook book;

	private final BinarySource session;

	private FileFilterContext context;

	/**
	 * Null until doFilter reaches the importer, so it stays null when decryption or opening the
	 * package fails.
	 */
	private List<?> unSupportedList;

	public CVXlsxLoader(Workbook book, BinarySource session) {
		this.book = book;
		this.session = session;
		book.isXlsx = true;
	}

	@Override
	public void setFileFilterContext(FileFilterContext context) {
		this.context = context;
	}

	@Override
	public boolean doFilter() throws IOException {
		// With no context, or a context without bytes, the session's bytes are read instead.
		RoBinary bytes = context != null ? context.bytes : null;
		if (bytes == null) {
			bytes = session.getRoBinary();
		}
		if (isOle(bytes)) {
			// An encrypted package: an OLE file that holds the zip encrypted.
			if (!CryptoUtils.isEncryptedPackage(bytes, session)) {
				// An OLE file that is not an encrypted package can't be read here, so it fails at
				// once instead of reaching the zip reader.
				throw new ConversionException(2);
			}
			String password = context != null ? context.password : null;
			if (password == null) {
				// No password gives CVPasswordCheckException, while a wrong one (decrypt returning
				// null) gives IllegalPasswordException.
				throw new CVPasswordCheckException();
			}
			bytes = CryptoUtils.decrypt(session, password);
			if (bytes == null) {
				throw new IllegalPasswordException();
			}
		}
		// No zip package gives an IOException, which lets a candidate filter try the next format.
		TfIoFile file = TfIoFile.fromBinary(bytes);
		try {
			XlsxImporter importer = CCViewerFilter.getInstance().createCVXlsxImporter(book, file, session);
			boolean done = importer.doImport();
			// Stored before the done check, so the list is there even when ConversionException is
			// thrown.
			unSupportedList = importer.getUnSupportedList();
			if (!done) {
				throw new ConversionException(3);
			}
			return true;
		} catch (PartNotFoundException e) {
			// a zip that is no spreadsheet package
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The stream is closed in finally, even when isOleFormat throws.
	 */
	private static boolean isOle(RoBinary bytes) throws IOException {
		InputStream in = bytes.getInputStream();
		try {
			return PathUtils.isOleFormat(in);
		} finally {
			in.close();
		}
	}

	@Override
	public List<?> getUnSupportedList() {
		return unSupportedList;
	}

	/** @return 203, the id of the xlsx export */
	@Override
	public int getPreferredExportFilterID() {
		return 203;
	}

	@Override
	public Workbook getBook() {
		return book;
	}
}
