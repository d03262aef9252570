/*
 * Imports an OOXML spreadsheet package into a Workbook in two stages. The constructor finds the
 * workbook part through the package relationships before the base importer opens it. doImport then
 * parses that part, whose tag actions only gather the sheet entries, the active tab, the 1904 flag
 * and the defined names into this object's lists. From those lists and the part's relationships it
 * runs the theme, style and shared-string importers, creates every sheet, compiles the names and
 * imports each worksheet with the shared-string indexes. Last, it computes formula results the
 * file does not hold.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvcalc.filter.facade.CCViewerFilter;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.DefinedName;
import com.tf.spreadsheet.doc.FormulaCell;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaException;
import com.tf.spreadsheet.dex.XlsxImporter;
import com.seltatec.io.BinarySource;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an OOXML spreadsheet package: the workbook part (sheets, active sheet, date system, defined
 * names), then
 * the parts it refers to: the theme, the styles, the shared strings and each worksheet.
 */
public class CVXlsxImporter extends XMLPartImporter implements XlsxImporter {

	/**
	 * Matched as a suffix of a relationship's Type, so whatever namespace text comes before it
	 * still matches.
	 */
	private static final String REL_OFFICE_DOCUMENT = "/officeDocument"; //$NON-NLS-1$

	private final Workbook book;

	/** relationship id of each sheet, in the order of the workbook */
	private final ArrayList<String> sheetRelIds = new ArrayList<String>();

	/**
	 * Kept parallel to sheetRelIds and sheetHidden: entry i of each list belongs to the i-th sheet
	 * element of the workbook part.
	 */
	private final ArrayList<String> sheetNames = new ArrayList<String>();

	private final ArrayList<Boolean> sheetHidden = new ArrayList<Boolean>();

	/**
	 * Index of the sheet to activate, from workbookView; it stays 0 when none is read, and
	 * doImport uses 0 when it is past the last sheet.
	 */
	private int activeTab;

	/** name, formula text, local sheet index and hidden flag of each defined name */
	private final ArrayList<String[]> definedNames = new ArrayList<String[]>();

	public CVXlsxImporter(Workbook book, TfIoFile inputFile, BinarySource session)
			throws PartNotFoundException {
		// findWorkbookPart is static because it runs as an argument of the super call, before the
		// instance exists.
		super(null, inputFile, findWorkbookPart(inputFile), session);
		this.book = book;
	}

	/** @return the name of the workbook part, which the package relationships name */
	private static String findWorkbookPart(TfIoFile file) {
		// A one-element array, so the anonymous handler can store its result.
		final String[] found = new String[1];
		if (file.exists("_rels/.rels")) { //$NON-NLS-1$
			InputStream in = null;
			try {
				in = file.getInputStream("_rels/.rels"); //$NON-NLS-1$
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(in, new DefaultHandler() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// Any external entity reads as empty text, so the parse loads no other
						// resource for it.
						return new InputSource(new StringReader("")); //$NON-NLS-1$
					}

					@Override
					public void startElement(String uri, String localName, String qName, Attributes a) {
						String type = a.getValue("Type"); //$NON-NLS-1$
						// Only the first officeDocument relationship is taken; later ones are
						// ignored.
						if (found[0] == null && type != null && type.endsWith(REL_OFFICE_DOCUMENT)) {
							found[0] = resolve("", a.getValue("Target")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				});
			} catch (Exception e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (java.io.IOException e) {
					// nothing more to do
				}
			}
		}
		// Falls back to xl/workbook.xml when _rels/.rels is absent, fails to parse or has no
		// officeDocument relationship.
		return found[0] != null ? found[0] : "xl/workbook.xml"; //$NON-NLS-1$
	}

	@Override
	public boolean doImport() {
		// A workbook part that fails to parse, or lists no sheet, imports nothing.
		if (!parsePart() || sheetRelIds.isEmpty()) {
			return false;
		}
		// rels maps a relationship id to its part name and gives each worksheet's part; byType
		// maps a relationship type to its part and gives the theme, styles and shared strings.
		HashMap<String, String> rels = getRelationships();
		HashMap<String, String> byType = getRelationshipTypes();

		// Theme, styles and shared strings are each optional; a part that cannot be found is
		// logged and the import goes on.
		String theme = byType.get("theme"); //$NON-NLS-1$
		if (theme != null) {
			try {
				CCViewerFilter.getInstance().createThemeImporter(file, theme, book, session).doImport();
			} catch (PartNotFoundException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
		String styles = byType.get("styles"); //$NON-NLS-1$
		if (styles != null) {
			try {
				new StyleImporter2(book, this, file, styles, session).doImport();
			} catch (PartNotFoundException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}

		// Stays an empty list when there is no shared-strings part, so the worksheet importers
		// always get a list.
		List<Integer> strings = Collections.emptyList();
		String sst = byType.get("sharedStrings"); //$NON-NLS-1$
		if (sst != null) {
			try {
				CVSharedStringsImporter2 importer = new CVSharedStringsImporter2(book, this, file, sst, session);
				importer.doImport();
				strings = importer.stringIndexes;
			} catch (PartNotFoundException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}

		// sheets and names first: the cells' formulas (and a chart's series) may refer to a later sheet
		for (int i = 0; i < sheetRelIds.size(); i++) {
			// The worksheet loop below reads part i into book.getSheet(i), so it relies on the
			// sheets being added here in this order.
			book.addSheet(sheetNames.get(i)).setHidden(sheetHidden.get(i));
		}
		addDefinedNames();
		for (int i = 0; i < sheetRelIds.size(); i++) {
			Sheet sheet = (Sheet) book.getSheet(i);
			String part = rels.get(sheetRelIds.get(i));
			try {
				new CVWorksheetImporter2(book, sheet, strings, this, file, part, session).doImport();
			} catch (PartNotFoundException e) {
				// a chart sheet or a missing part leaves the sheet empty
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
		// formulas that the file keeps no result for are computed, now that every cell is read
		for (int i = 0; i < book.getSheetCount(); i++) {
			Sheet sheet = (Sheet) book.getSheet(i);
			for (int row = sheet.getFirstRow(); row <= sheet.getLastRow(); row++) {
				for (Cell cell : sheet.getRowCells(row).values()) {
					if (cell instanceof FormulaCell) {
						((FormulaCell) cell).ensureResult(book);
					}
				}
			}
		}
		// An active tab past the last sheet falls back to the first sheet.
		book.setActiveSheetIndex(activeTab < book.getSheetCount() ? activeTab : 0);
		return true;
	}

	/**
	 * Compiles the defined names, now that their sheets are there, into the book's name table; all
	 * of them stand in the table first, so a name's formula may use a name that the file gives later.
	 */
	private void addDefinedNames() {
		// The table size before adding, so first + i is the table position of definedNames entry i
		// in the second loop.
		int first = book.getNameTable().size();
		for (String[] n : definedNames) {
			// A name without localSheetId gets -1, a workbook-wide name.
			int sheet = n[2] != null ? XlsxReadUtil.parseInt(n[2]) : -1;
			DefinedName name = new DefinedName(book, n[0], null, sheet);
			// option is 1 for a hidden name and 0 otherwise.
			name.option = XlsxReadUtil.isTrue(n[3]) ? 1 : 0;
			book.getNameTable().add(name);
			book.getNames().add(n[0]);
		}
		for (int i = 0; i < definedNames.size(); i++) {
			DefinedName name = book.getNameTable().get(first + i);
			try {
				// A workbook-wide name (sheet -1) is compiled against sheet 0 through Math.max.
				name.setFormula(book.getFormulaManager().getParser().compileFormula(definedNames.get(i)[1],
						Math.max(0, name.getSheetIndex()), false));
			} catch (FormulaException e) {
				// a name whose formula the compiler cannot read keeps its text only
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
	}

	@Override
	protected TagAction createTagAction(String start) {
		return null;
	}

	@Override
	protected void initTagActions() {
		putTagAction("sheet", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				// The relationship id is the attribute whose local name is id (r:id in the file);
				// if none matches, null is stored for that sheet.
				String id = null;
				for (int i = 0; i < a.getLength(); i++) {
					if (a.getLocalName(i).equals("id")) { //$NON-NLS-1$
						id = a.getValue(i);
					}
				}
				sheetRelIds.add(id);
				sheetNames.add(a.getValue("name")); //$NON-NLS-1$
				String state = a.getValue("state"); //$NON-NLS-1$
				// A sheet without state is visible; any value other than visible, such as hidden
				// or veryHidden, hides it.
				sheetHidden.add(Boolean.valueOf(state != null && !state.equals("visible"))); //$NON-NLS-1$
			}
		});
		putTagAction("workbookView", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				// If the part has several workbookView elements, the activeTab of the last one is
				// kept.
				activeTab = XlsxReadUtil.parseInt(a.getValue("activeTab")); //$NON-NLS-1$
			}
		});
		putTagAction("definedName", new TagAction() { //$NON-NLS-1$
			// name[1] starts empty and gathers the formula text, which the parser may deliver over
			// several characters calls.
			private String[] name;

			@Override
			public void start(String tag, Attributes a) {
				name = new String[] { a.getValue("name"), "", a.getValue("localSheetId"), a.getValue("hidden") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				name[1] += new String(ch, start, length);
			}

			@Override
			public void end(String tag) {
				// The entry is listed only at the end tag, when its text is complete; compiling
				// waits for addDefinedNames.
				definedNames.add(name);
			}
		});
		putTagAction("workbookPr", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				book.getCalcOptions().date1904 = XlsxReadUtil.isTrue(a.getValue("date1904")); //$NON-NLS-1$
			}
		});
	}
}
