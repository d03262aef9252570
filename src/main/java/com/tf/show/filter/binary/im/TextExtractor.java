/*
 * Builds one SimpleFilterItem per slide from a PersistDirectory. extract takes slide list 0 and
 * gathers each slide's placeholder texts through getOutlineRecords and toText. It then walks the
 * slide's own record tree with collectTexts. Each call to getDocument parses the document
 * container again, so it is re-read once per slide.
 */
package com.tf.show.filter.binary.im;

import com.tf.show.extra.simple.SimpleFilterItem;
import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.ShowFilterException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the text of a .ppt's slides: the text of its text boxes (in their drawing) and of its
 * placeholders (in the document's slide list), each text atom on its own.
 */
public final class TextExtractor {

	/** the OutlineTextRefAtom of a placeholder: the index of its text in the slide list */
	static final int OUTLINE_TEXT_REF_ATOM = 0x0F9E;

	private TextExtractor() {
	}

	/**
	 * Adds the text of each slide of the directory to result.
	 */
	public static void extract(PersistDirectory directory, SimpleFilterResult result) throws ShowFilterException {
		List<int[]> slides = directory.getSlideList(0);
		for (int i = 0; i < slides.size(); i++) {
			// Items are keyed by slide id; the slide list's texts go first, then the texts found
			// in the slide's drawing.
			SimpleFilterItem item = new SimpleFilterItem(slides.get(i)[1]);
			item.texts.addAll(getOutlineTexts(directory, 0, i));
			BinaryRecord slide = directory.getRecord(slides.get(i)[0]);
			// getRecord gives null when the persist id has no offset, and the item is then added
			// with its outline texts only.
			if (slide != null) {
				collectTexts(slide, item.texts);
			}
			result.add(item);
		}
	}

	/**
	 * @return the texts that a list of the document (0 slides, 2 notes) holds for its n-th slide,
	 *         in order
	 */
	static List<String> getOutlineTexts(PersistDirectory directory, int instance, int n) throws ShowFilterException {
		List<String> texts = new ArrayList<String>();
		for (List<BinaryRecord> records : getOutlineRecords(directory, instance, n)) {
			for (BinaryRecord record : records) {
				String text = toText(record);
				if (text != null) {
					texts.add(text);
				}
			}
		}
		return texts;
	}

	/**
	 * @return the texts that a list of the document (0 slides, 1 masters, 2 notes) holds for its
	 *         n-th slide, in order, each its records from its TextHeaderAtom on
	 */
	static List<List<BinaryRecord>> getOutlineRecords(PersistDirectory directory, int instance, int n) throws ShowFilterException {
		List<List<BinaryRecord>> texts = new ArrayList<List<BinaryRecord>>();
		// Counts SlidePersistAtoms starting from -1, so the first atom marks slide 0. The counter
		// is not reset between lists, so several lists of the same instance are numbered as one
		// run.
		int slide = -1;
		for (BinaryRecord record : directory.getDocument().children) {
			if (record.header.type != BinaryRecordType.SlideListWithText.value || record.header.instance != instance) {
				continue;
			}
			for (BinaryRecord child : ((BinaryContainer) record).children) {
				if (child.header.type == BinaryRecordType.SlidePersistAtom.value) {
					slide++;
				} else if (slide == n) {
					// A new group starts at each TextHeaderAtom, and records that come before any
					// header still open one, so they are kept.
					if (child.header.type == BinaryRecordType.TextHeaderAtom.value || texts.isEmpty()) {
						texts.add(new ArrayList<BinaryRecord>());
					}
					// With children [P0, H, C, P1, H, B], n=0 gives [[H, C]] and n=1 gives [[H,
					// B]].
					texts.get(texts.size() - 1).add(child);
				}
			}
		}
		return texts;
	}

	/**
	 * Adds the text atoms under a record, in order.
	 */
	static void collectTexts(BinaryRecord record, List<String> texts) {
		// A text atom yields its own text, and the search only goes down into containers.
		String text = toText(record);
		if (text != null) {
			texts.add(text);
		} else if (record instanceof BinaryContainer) {
			for (BinaryRecord child : ((BinaryContainer) record).children) {
				collectTexts(child, texts);
			}
		}
	}

	/**
	 * @return the text of a text atom (UTF-16 chars, or bytes of the low half of Unicode), a
	 *         paragraph a line; null for another record
	 */
	static String toText(BinaryRecord record) {
		// Records that are not atoms, and atoms without data, give null.
		if (!(record instanceof BinaryAtom) || ((BinaryAtom) record).data == null) {
			return null;
		}
		byte[] data = ((BinaryAtom) record).data;
		String text;
		if (record.header.type == BinaryRecordType.TextCharsAtom.value) {
			text = new String(data, StandardCharsets.UTF_16LE);
		} else if (record.header.type == BinaryRecordType.TextBytesAtom.value) {
			// Each byte becomes one character from U+0000 to U+00FF.
			text = new String(data, StandardCharsets.ISO_8859_1);
		} else {
			return null;
		}
		// Paragraphs are separated by carriage returns, which are turned into line feeds, so
		// "a\rb" becomes "a\nb".
		return text.replace('\r', '\n');
	}
}
