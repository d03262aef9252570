/*
 * Static helpers over show text documents, each wrapping a Document2 or DefaultStyledDocument call
 * and mostly turning BadLocationException into an empty or partial result rather than throwing.
 * copyFragment and insertFragment work as a pair: copyFragment walks the character runs of a range
 * into a Fragment whose three lists run in parallel, and insertFragment replays those runs at a
 * new offset. The remaining helpers read a run's colour, a paragraph's type or a field's displayed
 * text, find a shape's text document, and point paragraphs at master text styles.
 */
package com.tf.show.doc.text;

import com.tf.drawing.ClientTextbox;
import com.tf.drawing.IShape;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.drawingmodel.ShowClientTextbox;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers over a show text document: its plain text, pieces of it copied with their attributes
 * and put back, and the text its fields show.
 */
public final class DocumentUtil {

	/**
	 * A piece of styled text: runs with their attributes, and the attributes of the paragraph
	 * each run is in.
	 */
	public static final class Fragment {
		/**
		 * The three lists run in parallel, so index i of texts, runAttributes and
		 * paragraphAttributes describes the same run; a paragraph entry may be null.
		 */
		public final List<String> texts = new ArrayList<String>();
		public final List<AttributeSet2> runAttributes = new ArrayList<AttributeSet2>();
		public final List<AttributeSet2> paragraphAttributes = new ArrayList<AttributeSet2>();
	}

	private DocumentUtil() {
	}

	/**
	 * @return the text of the document; paragraphs end in '\n'
	 */
	public static String getPlainText(Document2 doc) {
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * @return the text of a range of the document, "" for a range outside it
	 */
	public static String getPlainText(Document2 doc, int offset, int length) {
		try {
			return doc.getText(offset, length);
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * @return the colour of a run's text in its shape (black when the run sets none)
	 */
	public static java.awt.Color getTextColor(AttributeSet2 attr, com.tf.drawing.IShape shape) {
		Object color = attr.getAttribute(AttributeUtil.FONT_COLOR);
		// Any FONT_COLOR value that is not an MSOColor, including a missing one, gives black; an
		// MSOColor is resolved against the shape.
		return color instanceof com.tf.drawing.MSOColor ? ((com.tf.drawing.MSOColor) color).toColor(shape)
			: java.awt.Color.BLACK;
	}

	/**
	 * Copies length characters from offset with their run and paragraph attributes.
	 */
	public static Fragment copyFragment(Document2 doc, int offset, int length) {
		Fragment f = new Fragment();
		// end is exclusive, so a length of zero or less skips the loop and returns an empty
		// Fragment.
		int end = offset + length;
		int pos = offset;
		while (pos < end) {
			Element2 run = doc.getCharacterElement(pos);
			// Clips the run to the requested range, so a range that starts or ends mid-run copies
			// only its part; for example, offset 3 and length 4 over a run covering 0..5 copy 3..5
			// first and then continue at 5.
			int runEnd = Math.min(end, run.getEndOffset());
			// Stops on a run that would not move pos forward, which would otherwise loop forever.
			if (runEnd <= pos) {
				break;
			}
			try {
				f.texts.add(doc.getText(pos, runEnd - pos));
			} catch (BadLocationException e) {
				break;
			}
			f.runAttributes.add(run.getAttributes().copyAttributes());
			Element2 paragraph = run.getParentElement();
			// A run without a parent element records null, and insertFragment then skips paragraph
			// attributes for it.
			f.paragraphAttributes.add(paragraph == null ? null : paragraph.getAttributes().copyAttributes());
			pos = runEnd;
		}
		return f;
	}

	/**
	 * Inserts a copied piece at offset, each run in its attributes (and attrs over them when
	 * given), each paragraph in its attributes.
	 */
	public static void insertFragment(DefaultStyledDocument doc, int offset, Fragment fragment, AttributeSet2 attrs) {
		int pos = offset;
		for (int i = 0; i < fragment.texts.size(); i++) {
			String text = fragment.texts.get(i);
			SimpleAttributeSet a = new SimpleAttributeSet();
			// Run attributes are added first, so any key also present in attrs is overwritten by
			// attrs.
			a.addAttributes(fragment.runAttributes.get(i));
			if (attrs != null) {
				a.addAttributes(attrs);
			}
			try {
				doc.insertString(pos, text, a);
			} catch (BadLocationException e) {
				// A failed insert abandons the remaining runs, and runs already inserted stay in
				// the document.
				return;
			}
			AttributeSet2 para = fragment.paragraphAttributes.get(i);
			if (para != null) {
				// Paragraph attributes are applied after the insert, over exactly the text just
				// inserted.
				doc.setParagraphAttributes(pos, text.length(), para, false);
			}
			// pos follows the end of the inserted text, so the next run lands right after it.
			pos += text.length();
		}
	}

	/**
	 * Removes length characters at offset; nothing when the range is empty.
	 */
	public static void removeText(Document2 doc, int offset, int length) {
		// A zero or negative length returns before the document is touched.
		if (length <= 0) {
			return;
		}
		try {
			doc.remove(offset, length);
		} catch (BadLocationException e) {
			// An out-of-range remove is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * @return the type of the paragraph's text (AttributeUtil.PARAGRAPH_TYPE)
	 */
	public static int getParagraphType(Element2 paragraph) {
		Object v = paragraph.getAttributes().getAttribute(AttributeUtil.PARAGRAPH_TYPE);
		// A missing or non-numeric PARAGRAPH_TYPE counts as 0.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	/**
	 * @return the text a field shows: today's date for a date field, the slide's number for a
	 *         slide number field
	 */
	public static String getFieldText(DefaultStyledDocument doc, AttributeSet2 attr) {
		FieldData field = AttributeUtil.getFieldData(attr);
		if (field == null) {
			return "";
		}
		// A slide number field shows the 1-based slide index, so docIndex 0 shows "1"; outside a
		// slide it shows "#".
		if (field.type == FieldData.SLIDE_NUMBER) {
			com.tf.drawing.ShapeContainer container = doc.getContainer();
			if (container instanceof com.tf.show.doc.Slide) {
				return String.valueOf(((com.tf.show.doc.Slide) container).getDocIndex() + 1);
			}
			return "#";
		}
		// Every other field type shows the current date in the default locale's short date format.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
	}

	/**
	 * @return the text document of the shape; null when it has no text
	 */
	public static DefaultStyledDocument getDocument(IShape shape) {
		ClientTextbox textbox = shape == null ? null : shape.getClientTextbox();
		// Only a ShowClientTextbox carries a text document; a null shape, a missing textbox or
		// another textbox type gives null.
		return textbox instanceof ShowClientTextbox ? ((ShowClientTextbox) textbox).textDoc : null;
	}

	/**
	 * Gives each paragraph of the shape's text the style of its text type and level from
	 * otherMaster, else the default style from master.
	 */
	public static void setResolvers(IShape shape, MasterTextStyles otherMaster, MasterTextStyles master, boolean fireEvent) {
		DefaultStyledDocument doc = getDocument(shape);
		// Nothing happens without a text document or without otherMaster; master alone is not
		// enough.
		if (doc != null && otherMaster != null) {
			doc.setResolverStyle(doc.getTextType(), otherMaster, master, fireEvent);
		}
	}

	/**
	 * Sets the text type of a placeholder's text and lets its paragraphs follow the master's
	 * styles for that type.
	 */
	public static void applyMasterTextStyles(DefaultStyledDocument doc, MasterTextStyles master, ShowDoc showDoc, int placeholderType) {
		if (doc == null || master == null) {
			return;
		}
		// The text type is set first because the next call passes getTextType() to
		// setResolverStyle.
		doc.setTextType(TextTypeMapper.fromPlaceholderType(placeholderType));
		doc.setResolverStyle(doc.getTextType(), master, showDoc, false);
	}

	/**
	 * Adds to attr what the style (and its resolve parents) defines and attr does not.
	 *
	 * @param paragraph true for a paragraph's attributes, false for a run's
	 */
	public static void mergeStyle(DefaultStyledDocument doc, MutableAttributeSet attr, LogicalStyle style, boolean paragraph) {
		AttributeSet2 s = style;
		while (s != null) {
			// A key that attr already defines is kept, and because added keys count as defined,
			// the nearest style in the chain wins over its parents.
			for (int key : s.getAttributeNames()) {
				if (!attr.isDefined(key)) {
					attr.addAttribute(key, s.getLocalAttribute(key));
				}
			}
			// Walks up the resolve chain until a style has no parent.
			s = s.getResolveParent();
		}
	}
}
