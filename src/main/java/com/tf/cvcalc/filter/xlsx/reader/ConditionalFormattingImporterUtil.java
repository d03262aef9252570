/*
 * Static helpers for reading OOXML conditional formatting and some style values. putTagActions
 * registers one stateful RuleReader for the conditionalFormatting, cfRule and formula elements of
 * a worksheet. Each region start adds a Region to the sheet, a ConditionalFormat to the workbook
 * table and a CellConditionRef that links the two. Each cfRule builds a FormattingRule tied to
 * that region, its formula texts compile relative to the region's first area, and the rule joins
 * the sheet at its end tag. parseUnderline and parseCVColor turn attribute values of the u and
 * colour elements into ColumnFormat constants and ColorValue objects.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.CellConditionRef;
import com.tf.cvcalc.doc.ConditionalFormats;
import com.tf.cvcalc.doc.FormattingRule;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.ConditionalFormat;
import com.tf.spreadsheet.doc.formula.FormulaException;
import com.tf.spreadsheet.doc.util.ColorValue;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Values of the style and conditional format parts of an OOXML package, and the reading of a
 * worksheet's conditional formats.
 */
final class ConditionalFormattingImporterUtil {

	/** The operators of a cellIs rule, in the order of ConditionalRule.operator. */
	private static final List<String> OPERATORS = Arrays.asList("between", "notBetween", "equal", "notEqual", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"greaterThan", "lessThan", "greaterThanOrEqual", "lessThanOrEqual"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The rule types whose condition is their formula (the others than cellIs that a dxf formats). */
	private static final List<String> FORMULA_TYPES = Arrays.asList("expression", "containsText", "notContainsText", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"beginsWith", "endsWith", "containsBlanks", "notContainsBlanks", "containsErrors", "notContainsErrors", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"timePeriod"); //$NON-NLS-1$

	private ConditionalFormattingImporterUtil() {
	}

	/**
	 * Puts into a worksheet's importer the reading of its conditional formats into the sheet's, as
	 * the .xls CONDFMT and CF records fill them: each conditionalFormatting is a region of its
	 * sqref's areas with a conditional format of the workbook, and its cfRule elements are its
	 * cell-value (cellIs) and formula rules with their differential formats (dxfId).
	 */
	static void putTagActions(XMLPartImporter importer, Workbook book, Sheet sheet) {
		// One reader serves all three elements, so its fields carry the current region and rule
		// from one element to the next; each sheet gets its own reader.
		RuleReader reader = new RuleReader(book, sheet);
		importer.putTagAction("conditionalFormatting", reader); //$NON-NLS-1$
		importer.putTagAction("cfRule", reader); //$NON-NLS-1$
		importer.putTagAction("formula", reader); //$NON-NLS-1$
	}

	/** Reads conditionalFormatting, cfRule and formula elements of a worksheet. */
	private static final class RuleReader extends TagAction {
		private final Workbook book;
		private final Sheet sheet;
		/** the region being read, -1 outside one (or in one of another form, such as x14's) */
		private int regionIndex = -1;
		/** the first cell of the region, from which its formulas' relative references count */
		private CellArea first;
		/**
		 * The rule being built. It is null outside a cfRule, for a rule type that is not read, and
		 * after a formula fails; a null rule is never added to the sheet.
		 */
		private FormattingRule rule;
		/**
		 * Text of the current formula element, emptied when the element starts.
		 */
		private final StringBuilder text = new StringBuilder();

		RuleReader(Workbook book, Sheet sheet) {
			this.book = book;
			this.sheet = sheet;
		}

		@Override
		public void start(String name, Attributes a) {
			if (name.equals("conditionalFormatting")) { //$NON-NLS-1$
				startRegion(a.getValue("sqref")); //$NON-NLS-1$
			} else if (name.equals("cfRule")) { //$NON-NLS-1$
				startRule(a);
			} else {
				// Any other registered element is a formula element, and its text starts over
				// here.
				text.setLength(0);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void end(String name) {
			if (name.equals("conditionalFormatting")) { //$NON-NLS-1$
				// Rules that come after this end tag and before the next region's start tag have
				// no region and are not read.
				regionIndex = -1;
			} else if (name.equals("cfRule")) { //$NON-NLS-1$
				if (rule != null) {
					sheet.conditionalFormats.addRule(rule, true);
				}
				rule = null;
			} else if (rule != null) {
				try {
					byte[] formula = book.getFormulaManager().getParser().compileSharedFormula(text.toString(), first.firstRow,
							first.firstCol, false);
					// A rule's first formula goes to formula1 and its second (the other bound of
					// between or notBetween) to formula2; any further formula overwrites formula2.
					if (rule.formula1 == null) {
						rule.formula1 = formula;
					} else {
						rule.formula2 = formula;
					}
				} catch (FormulaException e) {
					// a rule whose formula does not compile is left out
					TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
					// Dropping the rule here makes the cfRule end tag add nothing, even when an
					// earlier formula of the rule compiled.
					rule = null;
				}
			}
		}

		/** A region of the areas of an sqref ("B1:B3 D5"), as readCondFmt makes one from CONDFMT. */
		private void startRegion(String sqref) {
			// Reset first, so a region with an empty sqref leaves its rules unread.
			regionIndex = -1;
			if (sqref == null || sqref.trim().length() == 0) {
				return;
			}
			ConditionalFormats.Region region = new ConditionalFormats.Region();
			// Areas are split on whitespace, and a ref without a colon is a one-cell area: "B1:B3
			// D5" gives the two areas B1:B3 and D5:D5.
			for (String ref : sqref.trim().split("\\s+")) { //$NON-NLS-1$
				int colon = ref.indexOf(':');
				int[] from = XlsxReadUtil.parseCellRef(colon > 0 ? ref.substring(0, colon) : ref);
				int[] to = colon > 0 ? XlsxReadUtil.parseCellRef(ref.substring(colon + 1)) : from;
				region.areas.add(new CellArea(from[0], from[1], to[0], to[1]));
			}
			// The first listed area anchors the compiled formulas of all the region's rules.
			first = region.areas.get(0);
			ConditionalFormats formats = sheet.conditionalFormats;
			if (formats.ranges == null) {
				formats.ranges = new java.util.ArrayList<ConditionalFormats.Region>();
			}
			formats.ranges.add(region);
			// Each region gets a new ConditionalFormat appended to the workbook table, and the
			// CellConditionRef points at it: its index is the table size less one.
			region.format = new ConditionalFormat();
			book.conditionalFormatTable.add(region.format);
			CellConditionRef ref = new CellConditionRef();
			ref.formatIndex = book.conditionalFormatTable.size() - 1;
			formats.addCondition(ref, region.areas);
			// The rules of this region store this index into sheet.conditionalFormats.ranges.
			regionIndex = formats.ranges.size() - 1;
		}

		/** A cell-value or formula rule of the region; the other types are not read. */
		private void startRule(Attributes a) {
			rule = null;
			String type = a.getValue("type"); //$NON-NLS-1$
			// Outside a region, or for a rule without a type, rule stays null.
			if (regionIndex < 0 || type == null) {
				return;
			}
			if (type.equals("cellIs")) { //$NON-NLS-1$
				// An absent operator, or one not in OPERATORS, drops the rule; greaterThan gives
				// operator 4.
				int operator = OPERATORS.indexOf(a.getValue("operator")); //$NON-NLS-1$
				if (operator < 0) {
					return;
				}
				// cellIs rules are built with type byte 0, and the formula types below with 1.
				rule = new FormattingRule((byte) 0, regionIndex);
				rule.operator = (byte) operator;
			} else if (FORMULA_TYPES.contains(type)) {
				rule = new FormattingRule((byte) 1, regionIndex);
			} else {
				return;
			}
			String dxf = a.getValue("dxfId"); //$NON-NLS-1$
			// Without dxfId the format index is -1; without priority the priority is 0.
			rule.formatIndex = dxf != null ? XlsxReadUtil.parseInt(dxf) : -1;
			String priority = a.getValue("priority"); //$NON-NLS-1$
			rule.priority = priority != null ? XlsxReadUtil.parseInt(priority) : 0;
			rule.stopIfTrue = XlsxReadUtil.isTrue(a.getValue("stopIfTrue")); //$NON-NLS-1$
		}
	}

	/** @return the underline of a u element's val (single when it has none) */
	static byte parseUnderline(String val) {
		// An absent val counts as single; a value these branches do not match, such as none, gives
		// no underline.
		if (val == null || val.equals("single") || val.equals("singleAccounting")) { //$NON-NLS-1$ //$NON-NLS-2$
			return ColumnFormat.UNDERLINE_SINGLE;
		}
		if (val.equals("double") || val.equals("doubleAccounting")) { //$NON-NLS-1$ //$NON-NLS-2$
			return ColumnFormat.UNDERLINE_DOUBLE;
		}
		return ColumnFormat.UNDERLINE_NONE;
	}

	/**
	 * @param theme the RGB of the workbook's theme colours, or null
	 * @return the colour of a colour element: its rgb, its theme colour with its tint, or its
	 *         indexed colour
	 */
	static ColorValue parseCVColor(int[] theme, CVWorksheetImporter2.SimpleArrayMap attrs) {
		// An rgb or theme colour, as getRgb finds it, comes first; indexed is read only when
		// getRgb gives none.
		Integer rgb = XlsxReadUtil.getRgb(attrs, theme);
		if (rgb != null) {
			return new ColorValue(ColorValue.TYPE_RGB, rgb.intValue());
		}
		String indexed = attrs.get("indexed"); //$NON-NLS-1$
		// An absent indexed counts as 0x40. The mapping keeps 0 to 7 as they are, turns anything
		// above 0x41 into 0x38 and subtracts 8 from the rest: 10 gives 2, 0x40 gives 0x38, 0x50
		// gives 0x38.
		int icv = indexed != null ? XlsxReadUtil.parseInt(indexed) : 0x40;
		return new ColorValue(ColorValue.TYPE_INDEX, icv < 8 ? icv : icv > 0x41 ? 0x38 : icv - 8);
	}
}
