/*
 * Builds stringIndexes, which maps each shared string's position to its index in the book's string
 * table. Each si element's text is passed to addString, and the returned index is appended, so
 * positions follow the si order in the part. A worksheet reads this list by the number in an s
 * cell and skips any number past its size, so the list should be complete before sheets are read.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Workbook;
import com.seltatec.io.BinarySource;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the shared string part (xl/sharedStrings.xml) into the book's string table. The text of a
 * string item is its own &lt;t&gt; or the &lt;t&gt;s of its rich text runs; phonetic runs (&lt;rPh&gt;)
 * are left out.
 */
class CVSharedStringsImporter2 extends XMLPartImporter {

	private final Workbook book;

	/** the index in the book's string table of each shared string */
	final ArrayList<Integer> stringIndexes = new ArrayList<Integer>();

	private final StringBuilder text = new StringBuilder();

	CVSharedStringsImporter2(Workbook book, XMLPartImporter parent, TfIoFile file, String filepath,
			BinarySource session) throws PartNotFoundException {
		super(parent, file, filepath, session);
		this.book = book;
	}

	@Override
	public boolean doImport() {
		return parsePart();
	}

	@Override
	protected TagAction createTagAction(String start) {
		return null;
	}

	@Override
	protected void initTagActions() {
		putTagAction("si", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// Each si starts from an empty buffer, so the t runs of one item are joined
				// together.
				text.setLength(0);
			}

			@Override
			public void end(String name) {
				// An empty si still adds an entry, which keeps positions aligned with the part's
				// si order.
				stringIndexes.add(book.addString(text.toString()));
			}
		});
		putTagAction("t", new TagAction() { //$NON-NLS-1$
			@Override
			public void characters(char[] ch, int start, int length) {
				// Both the parent and the ancestor are checked, so t text is skipped when either
				// is rPh.
				if (!getParent().equals("rPh") && !getAncestor().equals("rPh")) { //$NON-NLS-1$ //$NON-NLS-2$
					text.append(ch, start, length);
				}
			}
		});
	}
}
