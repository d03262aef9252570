/*
 * Fills one sheet while parsePart walks a worksheet part. Tag actions keep the current cell's
 * position, type, style index, value text and formula text in shared fields, and the end of each c
 * hands them to setCell. After parsing, doImport reads the drawing found by its relationship id
 * and the comments part found by its relationship type, then calls sheet.finish(). A shared
 * formula is compiled once at the cell that carries its text, then shifted for each later cell
 * naming the same si. sharedStrings turns an s cell's number into a book string index.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.FilterInfo;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.spreadsheet.doc.ColumnRange;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaException;
import com.tf.spreadsheet.doc.formula.FormulaShifter;
import com.tf.spreadsheet.doc.formula.LabelFormulaException;
import com.seltatec.io.BinarySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads a worksheet part (xl/worksheets/sheetN.xml) into its sheet: the cells with their values
 * and formats, row heights, column widths, merged ranges, the sheet view, the comments and the
 * charts of its drawing, the frozen panes, the auto filter and the conditional formats.
 */
public class CVWorksheetImporter2 extends XMLPartImporter {

	/**
	 * Attribute values by name, for a reader that collects the attributes of a tag itself. Cleared
	 * for each tag.
	 */
	public static class SimpleArrayMap {
		private final ArrayList<String> names = new ArrayList<String>();

		private final ArrayList<String> values = new ArrayList<String>();

		public void put(String name, String value) {
			// A repeated name replaces its value in place, so each name appears once. Lookup is a
			// linear indexOf.
			int i = names.indexOf(name);
			if (i >= 0) {
				values.set(i, value);
			} else {
				names.add(name);
				values.add(value);
			}
		}

		/** @return the value, or null when the tag has no such attribute */
		public String get(String name) {
			int i = names.indexOf(name);
			return i < 0 ? null : values.get(i);
		}

		public void clear() {
			names.clear();
			values.clear();
		}
	}

	/** A shared formula's tokens, as compiled at its first cell, and that cell. */
	private static final class SharedFormula {
		final byte[] tokens;

		final int row;

		final int col;

		SharedFormula(byte[] tokens, int row, int col) {
			this.tokens = tokens;
			this.row = row;
			this.col = col;
		}
	}

	private final Workbook book;

	private final Sheet sheet;

	/** the book's string index of each shared string */
	private final List<Integer> sharedStrings;

	// the cell being read
	private int row = -1;

	/**
	 * Set to -1 at each row start, so a c without r becomes column 0 and each further one the next
	 * column.
	 */
	private int col;

	private String type;

	private short xf;

	private final StringBuilder value = new StringBuilder();

	/**
	 * True once an f tag is seen, even an empty f that reuses a shared formula.
	 */
	private boolean hasFormula;

	/** the text of the cell's formula, without its "=" */
	private final StringBuilder formula = new StringBuilder();

	/** the shared formula index (si) of the cell's formula, or null for a formula of its own */
	private String sharedIndex;

	/** the shared formulas by their index */
	private final HashMap<String, SharedFormula> sharedFormulas = new HashMap<String, SharedFormula>();

	/** relationship id of the sheet's drawing part */
	private String drawingId;

	CVWorksheetImporter2(Workbook book, Sheet sheet, List<Integer> sharedStrings,
			XMLPartImporter parent, TfIoFile file, String filepath, BinarySource session)
			throws PartNotFoundException {
		super(parent, file, filepath, session);
		this.book = book;
		this.sheet = sheet;
		this.sharedStrings = sharedStrings;
	}

	@Override
	public boolean doImport() {
		boolean ok = parsePart();
		// getRelationships() maps the drawing's id to its part path. A missing part is only
		// logged, so the sheet still loads.
		if (drawingId != null) {
			String drawing = getRelationships().get(drawingId);
			try {
				new DrawingMLSpreadsheetImporter(book, sheet, this, file, drawing, session).doImport();
			} catch (PartNotFoundException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
		// Comments are found by relationship type, since the sheet XML names no id for them.
		String comments = getRelationshipTypes().get("comments"); //$NON-NLS-1$
		if (comments != null) {
			try {
				new CVCommentsImporter2(sheet, this, file, comments, session).doImport();
			} catch (PartNotFoundException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
		sheet.finish();
		return ok;
	}

	@Override
	protected TagAction createTagAction(String start) {
		return null;
	}

	@Override
	protected void initTagActions() {
		putTagAction("row", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				String r = a.getValue("r"); //$NON-NLS-1$
				// r is 1-based. Without r the row follows the previous one, so from the initial -1
				// the first row becomes 0.
				row = r != null ? Integer.parseInt(r) - 1 : row + 1;
				col = -1;
				String ht = a.getValue("ht"); //$NON-NLS-1$
				boolean hidden = XlsxReadUtil.isTrue(a.getValue("hidden")); //$NON-NLS-1$
				if (ht != null || hidden) {
					// ht is in points and times 20 gives twentieths; for example, ht 15 gives 300.
					// A hidden row without ht gets the sheet's default height.
					short height = ht != null ? (short) Math.round(Double.parseDouble(ht) * 20)
							: sheet.getDefaultRowHeight();
					sheet.setRowHeight(row, height, hidden);
				}
			}
		});
		putTagAction("c", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				String r = a.getValue("r"); //$NON-NLS-1$
				if (r != null) {
					// A cell's own ref sets both row and column, overriding the row tag's count.
					int[] rc = XlsxReadUtil.parseCellRef(r);
					row = rc[0];
					col = rc[1];
				} else {
					col++;
				}
				type = a.getValue("t"); //$NON-NLS-1$
				String s = a.getValue("s"); //$NON-NLS-1$
				// A cell without s gets style 0.
				xf = s != null ? (short) Integer.parseInt(s) : 0;
				// These buffers are shared by all cells, so they are reset here. sharedIndex is
				// not reset, but it is read only when hasFormula is set, and the f action always
				// sets it first.
				value.setLength(0);
				formula.setLength(0);
				hasFormula = false;
			}

			@Override
			public void end(String name) {
				setCell();
			}
		});
		TagAction text = new TagAction() {
			@Override
			public void characters(char[] ch, int start, int length) {
				// v and t share this action, so both cached values and inline string runs collect
				// into value, minus text under rPh.
				if (!getAncestor().equals("rPh") && !getParent().equals("rPh")) { //$NON-NLS-1$ //$NON-NLS-2$
					value.append(ch, start, length);
				}
			}
		};
		putTagAction("v", text); //$NON-NLS-1$
		putTagAction("t", text); //$NON-NLS-1$
		putTagAction("f", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				hasFormula = true;
				// Only a shared f keeps si; any other f sets it to null, so an earlier cell's
				// shared index can't carry over.
				sharedIndex = "shared".equals(a.getValue("t")) ? a.getValue("si") : null; //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				formula.append(ch, start, length);
			}
		});
		putTagAction("mergeCell", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				String ref = a.getValue("ref"); //$NON-NLS-1$
				// A null ref, or a ref without a colon, adds no merged area.
				int colon = ref == null ? -1 : ref.indexOf(':');
				if (colon > 0) {
					int[] from = XlsxReadUtil.parseCellRef(ref.substring(0, colon));
					int[] to = XlsxReadUtil.parseCellRef(ref.substring(colon + 1));
					sheet.addMergedArea(new CellArea(from[0], from[1], to[0], to[1]));
				}
			}
		});
		putTagAction("col", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				int min = Integer.parseInt(a.getValue("min")) - 1; //$NON-NLS-1$
				// min and max are 1-based, and max is capped at book.getMaxCol().
				int max = Math.min(Integer.parseInt(a.getValue("max")) - 1, book.getMaxCol()); //$NON-NLS-1$
				String width = a.getValue("width"); //$NON-NLS-1$
				String style = a.getValue("style"); //$NON-NLS-1$
				// The column table counts 8 pixels a character (ColumnWidthTable's unit).
				ColumnRange range = new ColumnRange(min, max,
						width != null ? (short) Math.round(Double.parseDouble(width) * 8) : sheet.getColumns().totalWidth,
						style != null ? (short) Integer.parseInt(style) : 0);
				// A column without width takes totalWidth and is flagged so it keeps using the
				// default width.
				range.useDefaultWidth = width == null;
				range.hidden = XlsxReadUtil.isTrue(a.getValue("hidden")); //$NON-NLS-1$
				sheet.getColumns().addRange(range);
			}
		});
		putTagAction("drawing", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				// The id is matched by local name, whatever its namespace prefix.
				for (int i = 0; i < a.getLength(); i++) {
					if (a.getLocalName(i).equals("id")) { //$NON-NLS-1$
						drawingId = a.getValue(i);
					}
				}
			}
		});
		putTagAction("sheetFormatPr", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				String ht = a.getValue("defaultRowHeight"); //$NON-NLS-1$
				if (ht != null) {
					// Uses the same times-20 scale as row heights.
					sheet.setDefaultRowHeight((short) Math.round(Double.parseDouble(ht) * 20));
				}
			}
		});
		putTagAction("pane", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				// a frozen pane keeps the rows above ySplit and the columns left of xSplit
				String state = a.getValue("state"); //$NON-NLS-1$
				if ("frozen".equals(state) || "frozenSplit".equals(state)) { //$NON-NLS-1$ //$NON-NLS-2$
					String x = a.getValue("xSplit"); //$NON-NLS-1$
					String y = a.getValue("ySplit"); //$NON-NLS-1$
					// Split values are parsed as doubles and truncated; for example, ySplit "2.0"
					// freezes 2 rows. setFrozenPanes takes rows first, then columns.
					sheet.setFrozenPanes(y != null ? (int) Double.parseDouble(y) : 0,
							x != null ? (int) Double.parseDouble(x) : 0);
				}
			}
		});
		putTagAction("autoFilter", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				String ref = a.getValue("ref"); //$NON-NLS-1$
				if (ref != null) {
					int colon = ref.indexOf(':');
					// A ref without a colon gives a one-cell range, with from and to the same.
					int[] from = XlsxReadUtil.parseCellRef(colon > 0 ? ref.substring(0, colon) : ref);
					int[] to = colon > 0 ? XlsxReadUtil.parseCellRef(ref.substring(colon + 1)) : from;
					// Each autoFilter replaces any earlier filterInfo on the sheet.
					sheet.filterInfo = new FilterInfo();
					sheet.filterInfo.range = new CellRange(from[0], from[1], to[0], to[1]);
				}
			}
		});
		putTagAction("filterColumn", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				// a column with a filter: the filter hides rows of its range
				if (sheet.filterInfo != null) {
					sheet.filterInfo.filtered = true;
				}
			}
		});
		putTagAction("sheetView", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				String zoom = a.getValue("zoomScale"); //$NON-NLS-1$
				if (zoom != null) {
					// zoomScale is a percent; for example, 150 gives 1.5f, and dividing by 100f
					// keeps the fraction.
					sheet.setZoom(Integer.parseInt(zoom) / 100f);
				}
			}
		});
		// Conditional format tags are handled by the util, which needs the book as the cvcalc
		// Workbook.
		ConditionalFormattingImporterUtil.putTagActions(this, (com.tf.cvcalc.doc.Workbook) book, sheet);
	}

	/** Stores the cell just read, by its type. */
	private void setCell() {
		String v = value.toString();
		Object result;
		if ("s".equals(type)) { //$NON-NLS-1$
			// The s branch returns before any formula is compiled. It drops an empty value and any
			// index outside sharedStrings.
			if (v.length() == 0) {
				return;
			}
			int i = Integer.parseInt(v.trim());
			if (i < 0 || i >= sharedStrings.size()) {
				return;
			}
			sheet.setText(row, col, sharedStrings.get(i), xf);
			return;
		} else if ("b".equals(type)) { //$NON-NLS-1$
			// "1" or "true" in any case is true; any other value is false.
			result = Boolean.valueOf(v.trim().equals("1") || v.trim().equalsIgnoreCase("true")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("e".equals(type)) { //$NON-NLS-1$
			byte code = ErrorValue.parseCode(v.trim());
			// Error text that parseCode doesn't recognise is kept as a plain string.
			result = code >= 0 ? ErrorValue.fromCode(code) : v;
		} else if ("str".equals(type) || "inlineStr".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			result = v;
		} else if (v.trim().length() > 0) {
			// A cell with no type or type n is parsed as a double, and a value that is not a
			// number throws NumberFormatException.
			result = Double.valueOf(v.trim());
		} else {
			result = null;
		}
		// Formulas are compiled only when an f tag was seen. Null tokens fall back to storing the
		// cached result alone.
		byte[] tokens = hasFormula ? compileFormula() : null;
		if (tokens != null) {
			// without a cached result the cell computes its formula when it is read
			sheet.setFormula(row, col, tokens, result, (byte) 0, xf);
			return;
		}
		if (result == null) {
			// A formula that failed to compile and has no cached result leaves no cell. A c with
			// no value and no f still becomes a blank cell.
			if (!hasFormula) {
				// a blank cell that keeps its format
				sheet.setCell(row, col, new Cell(), xf);
			}
			return;
		}
		if (result instanceof Double) {
			sheet.setValue(row, col, ((Double) result).doubleValue(), xf);
		} else if (result instanceof String) {
			// A str or inlineStr value is added to the book's string table, and setText takes the
			// returned index.
			sheet.setText(row, col, book.addString((String) result), xf);
		} else {
			// Booleans and error values are stored as objects.
			sheet.setCell(row, col, result, xf);
		}
	}

	/**
	 * The tokens of the cell's formula: its own text, or for a cell that shares a formula the
	 * tokens of the shared formula's first cell moved to this cell; null when the formula can't be
	 * compiled, so the cell keeps its cached value alone.
	 */
	private byte[] compileFormula() {
		try {
			// A cell with formula text compiles it. When it also starts a shared formula, its
			// tokens and position are saved under si for later cells.
			if (formula.length() > 0) {
				byte[] tokens = book.getFormulaManager().getParser().compileFormula("=" + formula, sheet.getIndex(), true); //$NON-NLS-1$
				if (sharedIndex != null) {
					sharedFormulas.put(sharedIndex, new SharedFormula(tokens, row, col));
				}
				return tokens;
			}
			// A cell with empty f text reuses the shared formula by si, and an si not seen before
			// gives null.
			SharedFormula shared = sharedIndex == null ? null : sharedFormulas.get(sharedIndex);
			if (shared == null) {
				return null;
			}
			// The tokens are cloned so that shifting leaves the stored ones unchanged for the next
			// cell.
			byte[] tokens = shared.tokens.clone();
			// Shifts by this cell's offset from the first cell, columns then rows. For example,
			// first cell B2 (1,1) and this cell D5 (4,3) give 2 columns and 3 rows.
			FormulaShifter.shift(book, tokens, shared.row, shared.col, col - shared.col, row - shared.row, false);
			return tokens;
		} catch (FormulaException e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			return null;
		} catch (LabelFormulaException e) {
			// the moved formula would reach past the sheet's edge
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			return null;
		}
	}
}
