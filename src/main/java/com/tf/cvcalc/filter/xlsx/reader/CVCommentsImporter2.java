/*
 * Fills the sheet's comment list while parsePart walks the part. Each author's text is appended to
 * authors in document order, and each comment element makes a CellComment at its ref, with its
 * author looked up by authorId in that list. The text buffer and the comment field are shared by
 * the callbacks, so authors must precede the comments that use them. Only t text met while a
 * comment is open is kept.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.CellComment;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.seltatec.io.BinarySource;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the comments part of a worksheet (xl/commentsN.xml) into the sheet's comments: the cell,
 * the author and the text of each.
 */
class CVCommentsImporter2 extends XMLPartImporter {

	private final Sheet sheet;

	private final ArrayList<String> authors = new ArrayList<String>();

	private final StringBuilder text = new StringBuilder();

	private CellComment comment;

	CVCommentsImporter2(Sheet sheet, XMLPartImporter parent, TfIoFile file, String filepath,
			BinarySource session) throws PartNotFoundException {
		super(parent, file, filepath, session);
		this.sheet = sheet;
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
		putTagAction("author", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void end(String name) {
				authors.add(text.toString());
			}
		});
		putTagAction("comment", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				int[] rc = XlsxReadUtil.parseCellRef(a.getValue("ref")); //$NON-NLS-1$
				comment = new CellComment(rc[0], rc[1]);
				int author = XlsxReadUtil.parseInt(a.getValue("authorId")); //$NON-NLS-1$
				// An authorId past the authors read so far gives a null author; for example,
				// authorId 2 with two authors read gives null.
				comment.author = author < authors.size() ? authors.get(author) : null;
				// Reset here so the comment's text holds only its own t runs, appended in order.
				text.setLength(0);
			}

			@Override
			public void end(String name) {
				comment.text = text.toString();
				sheet.getComments().add(comment);
				// Cleared so that t text after this comment's end is ignored until the next
				// comment starts.
				comment = null;
			}
		});
		putTagAction("t", new TagAction() { //$NON-NLS-1$
			@Override
			public void characters(char[] ch, int start, int length) {
				// Text is skipped when getParent() is rPh.
				if (comment != null && !getParent().equals("rPh")) { //$NON-NLS-1$
					text.append(ch, start, length);
				}
			}
		});
	}
}
