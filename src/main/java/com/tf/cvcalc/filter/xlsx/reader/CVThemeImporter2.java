/*
 * Overwrites entries of a default colour table with the scheme colours found in a theme part, then
 * hands the table to the book. No actions are put in initTagActions, so all work goes through
 * createTagAction. That gives an action only for srgbClr and sysClr, which stores the colour when
 * getAncestor() is clrScheme. The position it writes is the one in SCHEME that matches
 * getParent().
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.dex.ThemeImporter;
import com.seltatec.io.BinarySource;

import org.xml.sax.Attributes;

/**
 * Reads the colour scheme of a theme part (xl/theme/theme1.xml): dk1, lt1, dk2, lt2, accent1 to
 * accent6, hlink and folHlink, as RGB.
 */
public class CVThemeImporter2 extends XMLPartImporter implements ThemeImporter {

	private static final String[] SCHEME = { "dk1", "lt1", "dk2", "lt2", "accent1", "accent2", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"accent3", "accent4", "accent5", "accent6", "hlink", "folHlink" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** the RGB of each scheme colour, in the order of SCHEME */
	private final int[] colors = { 0x000000, 0xFFFFFF, 0x1F497D, 0xEEECE1, 0x4F81BD, 0xC0504D, 0x9BBB59,
			0x8064A2, 0x4BACC6, 0xF79646, 0x0000FF, 0x800080 };

	private final Workbook book;

	public CVThemeImporter2(TfIoFile inputFile, String anchor, Workbook book, BinarySource session)
			throws PartNotFoundException {
		super(null, inputFile, anchor, session);
		this.book = book;
	}

	/** Reads the colour scheme into the book's theme. */
	@Override
	public boolean doImport() {
		// setTheme runs even when parsing fails, so the book gets the defaults plus whatever was
		// read before the failure.
		boolean ok = parsePart();
		book.setTheme(colors);
		return ok;
	}

	@Override
	protected TagAction createTagAction(String start) {
		if (!start.equals("srgbClr") && !start.equals("sysClr")) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		return new TagAction() {
			@Override
			public void start(String name, Attributes a) {
				// For sysClr the hex RGB comes from lastClr, and a sysClr without it is skipped,
				// which leaves that default in place.
				String value = name.equals("srgbClr") ? a.getValue("val") : a.getValue("lastClr"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (value == null || !getAncestor().equals("clrScheme")) { //$NON-NLS-1$
					return;
				}
				for (int i = 0; i < SCHEME.length; i++) {
					if (SCHEME[i].equals(getParent())) {
						// The value is parsed as hex and masked to 24 bits; for example, "FF0000"
						// gives 0xFF0000. A value that is not hex throws NumberFormatException.
						colors[i] = Integer.parseInt(value, 16) & 0xFFFFFF;
					}
				}
			}
		};
	}

	@Override
	protected void initTagActions() {
	}
}
