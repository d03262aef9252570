/*
 * Finds a keyword in slide text. find walks slide positions in a circle from a start slide, skips
 * those the target's quick filter rules out, and calls findIn on the rest. findIn loads the slide
 * if needed, flattens its shapes and table cells into parallel lists, and scans their texts in
 * order with indexOf or lastIndexOf. Both rely on matches for the case and whole-word rules taken
 * from options. Only the start slide resumes after a previous match; every other slide is scanned
 * from its first or last text.
 */
package com.tf.thinkdroid.show.findreplace;

import com.tf.drawing.IShape;
import com.tf.show.doc.Slide;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableCell;
import com.tf.show.doc.table.TableRow;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.thinkdroid.show.ShapeListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a keyword in the presentation's shapes' text (a table's in its cells), slide after slide, from a place on
 * (forward) or back from it, wrapping around the presentation once.
 */
public final class FindReplaceManager {

	/** Where a keyword stands: the slide's position, the shape, its text (a table's: a cell's) and the text's offsets. */
	public static final class Match {
		public final int slide;
		public final IShape shape;
		public final DefaultStyledDocument doc;
		public final int start;
		public final int end;

		Match(int slide, IShape shape, DefaultStyledDocument doc, int start, int end) {
			this.slide = slide;
			this.shape = shape;
			this.doc = doc;
			this.start = start;
			this.end = end;
		}
	}

	public final FindReplaceTarget target;
	public final FindReplaceOptions options;

	public FindReplaceManager(FindReplaceTarget target, FindReplaceOptions options) {
		this.target = target;
		this.options = options;
	}

	/**
	 * @param from the match to go on from, null to start at a slide's beginning (or end)
	 * @return the next (or previous) match, null for none in the whole presentation
	 */
	public Match find(String keyword, int slide, Match from, boolean forward) {
		int count = target.document.getSlideCount();
		if (keyword == null || keyword.length() == 0 || count == 0) {
			return null;
		}
		// step reaches count, so the start slide is visited again after the wrap, this time from
		// its edge with no previous match, which finds hits before the resume point; e.g. count 3
		// from slide 1 forward visits 1, 2, 0, 1.
		for (int step = 0; step <= count; step++) {
			// The double modulo keeps backward positions in range: slide 0 at step 1 gives (-1 % 3
			// + 3) % 3 = 2.
			int position = ((forward ? slide + step : slide - step) % count + count) % count;
			if (!target.mayHold(position, keyword, options.matchCase)) {
				continue;
			}
			Match m = findIn(position, keyword, step == 0 ? from : null, forward);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private Match findIn(int position, String keyword, Match from, boolean forward) {
		Slide slide = target.document.getSlide(position);
		if (slide.empty) {
			slide.load();
		}
		// Parallel lists: a table adds one entry per cell, each paired with the table shape, so
		// one index gives both the shape and its text.
		List<IShape> shapes = new ArrayList<IShape>();
		List<DefaultStyledDocument> docs = new ArrayList<DefaultStyledDocument>();
		for (IShape shape : ShapeListUtils.getShapes(slide, false)) {
			if (shape instanceof ShowTableShape) {
				for (TableRow row : ((ShowTableShape) shape).getTableRowList()) {
					for (TableCell cell : row.getTableCellList()) {
						shapes.add(shape);
						docs.add(cell.getTextBody().doc);
					}
				}
			} else {
				shapes.add(shape);
				docs.add(DocumentUtil.getDocument(shape));
			}
		}
		// Resumes at the previous match's document; if that document is no longer on the slide,
		// the scan restarts from the edge with no offset.
		int first = from == null ? (forward ? 0 : docs.size() - 1) : docs.indexOf(from.doc);
		if (first < 0) {
			from = null;
			first = forward ? 0 : docs.size() - 1;
		}
		for (int i = first; forward ? i < docs.size() : i >= 0; i += forward ? 1 : -1) {
			IShape shape = shapes.get(i);
			DefaultStyledDocument doc = docs.get(i);
			// Shapes without text keep their index but are passed over.
			if (doc == null) {
				continue;
			}
			String text = DocumentUtil.getPlainText(doc);
			int offset;
			if (from != null && i == first) {
				// Forward resumes one past the previous start, so overlapping hits are found: "aa"
				// in "aaa" matches at 0, then at 1. Backward resumes one before it.
				offset = forward ? indexOf(text, keyword, from.start + 1) : lastIndexOf(text, keyword, from.start - 1);
			} else {
				offset = forward ? indexOf(text, keyword, 0) : lastIndexOf(text, keyword, text.length());
			}
			if (offset >= 0) {
				// end is exclusive: start plus the keyword's length.
				return new Match(position, shape, doc, offset, offset + keyword.length());
			}
		}
		return null;
	}

	private int indexOf(String text, String keyword, int from) {
		// A negative from is clamped to 0; a keyword longer than the text gives -1 at once.
		for (int i = Math.max(0, from); i + keyword.length() <= text.length(); i++) {
			if (matches(text, keyword, i)) {
				return i;
			}
		}
		return -1;
	}

	private int lastIndexOf(String text, String keyword, int from) {
		// Starts at the last place the keyword still fits; a keyword longer than the text makes
		// that negative, so nothing is checked.
		for (int i = Math.min(from, text.length() - keyword.length()); i >= 0; i--) {
			if (matches(text, keyword, i)) {
				return i;
			}
		}
		return -1;
	}

	private boolean matches(String text, String keyword, int at) {
		// ignoreCase is the inverse of matchCase.
		if (!text.regionMatches(!options.matchCase, at, keyword, 0, keyword.length())) {
			return false;
		}
		if (!options.wholeWord) {
			return true;
		}
		int end = at + keyword.length();
		// Both neighbours must be a text edge or a character that is neither a letter nor a digit;
		// e.g. "cat" matches in "cat's" but not in "cats".
		return (at == 0 || !Character.isLetterOrDigit(text.charAt(at - 1)))
			&& (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)));
	}
}
