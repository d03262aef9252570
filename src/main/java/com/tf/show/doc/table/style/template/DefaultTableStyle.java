/*
 * Builds the styles of a table style's parts at construction. The constructor calls one init hook
 * per part in a fixed order, and the subclass templates override the hooks to put
 * TableStyleContext entries into the styles map. The Whole_Table hook runs first, so later hooks
 * can link their text styles to the whole table's through initTextStyleToWholeStyle. forStyleId
 * maps a style id to a template instance, and getStyle reads the map afterwards. The text helpers
 * build and adjust a five-level text style for each part, based on the master's styles for other
 * text.
 */
package com.tf.show.doc.table.style.template;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.table.style.TableStyleContext;
import com.tf.show.doc.table.style.TableStyleElement;
import com.tf.show.doc.table.style.template.light.TableStyle_Light1;
import com.tf.show.doc.table.style.template.light.TableStyle_Light2;
import com.tf.show.doc.table.style.template.light.TableStyle_Light3;
import com.tf.show.doc.table.style.template.medium.TableStyle_Medium1;
import com.tf.show.doc.table.style.template.medium.TableStyle_Medium2;
import com.tf.show.doc.table.style.template.medium.TableStyle_Medium3;
import com.tf.show.doc.table.style.template.medium.TableStyle_Medium4;
import com.tf.show.doc.table.style.template.theme.TableStyle_Theme1;
import com.tf.show.doc.table.style.template.theme.TableStyle_Theme1_Accent1;
import com.tf.show.doc.table.style.template.theme.TableStyle_Theme2;
import com.tf.show.doc.table.style.template.theme.TableStyle_Theme2_Accent1;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.LogicalStyle;
import com.tf.show.doc.text.MasterStyleContext;
import com.tf.show.doc.text.TextTypeMapper;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * A built-in table style: the style of each part of a table (the whole table, banded rows and
 * columns, first and last rows and columns, corner cells), which the templates fill. A part that
 * a template leaves alone has no style. The parts' colours are slots of the colour scheme, most
 * the style's main colour.
 */
public abstract class DefaultTableStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the outline levels that a part's text style has */
	private static final int LEVELS = 5;

	/**
	 * Filled only by the init hooks during construction. A part with no entry has no style, and
	 * getStyle returns null for it.
	 */
	protected final Map<TableStyleElement, TableStyleContext> styles = new EnumMap<TableStyleElement, TableStyleContext>(TableStyleElement.class);

	public DefaultTableStyle(MasterTextStyles textStyles) {
		// These hooks run inside this constructor, before a subclass's own field initializers and
		// constructor body, so an override must not depend on subclass instance fields. The styles
		// map is already built by this point.
		initWholeTableStyle(textStyles);
		initBand1HorizontalStyle(textStyles);
		initBand2HorizontalStyle(textStyles);
		initBand1VerticalStyle(textStyles);
		initBand2VerticalStyle(textStyles);
		initLastColumeStyle(textStyles);
		initFirstColumeStyle(textStyles);
		initLastRowStyle(textStyles);
		initFirstRowStyle(textStyles);
		initSouthEastCellStyle(textStyles);
		initSouthWestCellStyle(textStyles);
		initNorthEastCellStyle(textStyles);
	}

	/**
	 * @return the built-in style of a style id (a:tableStyleId); null when the id names none of
	 *         the templates
	 */
	public static DefaultTableStyle forStyleId(String styleId, MasterTextStyles textStyles) {
		if (styleId == null) {
			return null;
		}
		// The id is trimmed and upper-cased before matching, so a lower-case id or one with
		// surrounding spaces still finds its template.
		switch (styleId.trim().toUpperCase()) {
		case "{9D7B26C5-4107-4FEC-AEDC-1716B250EE53}":
			return new TableStyle_Light1(textStyles);
		case "{7E9639D4-E3E2-4D34-9284-5A2195B3D0D7}":
			return new TableStyle_Light2(textStyles);
		case "{616DA210-FB5B-4158-B5E0-FEB733F419BA}":
			return new TableStyle_Light3(textStyles);
		case "{793D81CF-94F2-401A-BA57-92F5A7B2D0C5}":
			return new TableStyle_Medium1(textStyles);
		case "{073A0DAA-6AF3-43AB-8588-CEC1D06C72B9}":
			return new TableStyle_Medium2(textStyles);
		case "{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}":
			// Medium Style 2 in the first accent colour
			return new TableStyle_Medium2(textStyles) {
				private static final long serialVersionUID = 1L;

				@Override
				protected ColorSchemeKey getMainColor() {
					return ColorSchemeKey.accent1;
				}
			};
		case "{8EC20E35-A176-4012-BC5E-935CFFF8708E}":
			return new TableStyle_Medium3(textStyles);
		case "{D7AC3CCA-C797-4891-BE02-D94E43425B78}":
			return new TableStyle_Medium4(textStyles);
		case "{2D5ABB26-0587-4C30-8999-92F81FD0307C}":
			return new TableStyle_Theme1(textStyles);
		case "{3C2FFA5D-87B4-456A-9821-1D502468CF0F}":
			return new TableStyle_Theme1_Accent1(textStyles);
		case "{5940675A-B579-460E-94D1-54222C63F5DA}":
			return new TableStyle_Theme2(textStyles);
		case "{D113A9D2-9D6B-4929-AA2D-F23B5EE8CBE7}":
			return new TableStyle_Theme2_Accent1(textStyles);
		// An unknown id gives null, as a null id does above.
		default:
			return null;
		}
	}

	/**
	 * @return the style of a part; null when the style leaves it alone
	 */
	public TableStyleContext getStyle(TableStyleElement element) {
		return styles.get(element);
	}

	/**
	 * @return the colour that the style's lines and fills take
	 */
	protected ColorSchemeKey getMainColor() {
		return ColorSchemeKey.tx1;
	}

	/**
	 * @return the theme fill style of the table's background; null for none
	 */
	public Integer getBackgroundFillRef() {
		// The background getters all return null here; a template that gives the table a
		// background overrides them.
		return null;
	}

	public MSOColor getBackgroundFillColor() {
		return null;
	}

	/**
	 * @return the theme effect style of the table's background; null for none
	 */
	public Integer getBackgroundEffectRef() {
		return null;
	}

	public MSOColor getBackgroundEffectColor() {
		return null;
	}

	/**
	 * Every hook is empty here, so a template that overrides none of them has an empty styles map.
	 */
	protected void initWholeTableStyle(MasterTextStyles textStyles) {
	}

	protected void initBand1HorizontalStyle(MasterTextStyles textStyles) {
	}

	protected void initBand2HorizontalStyle(MasterTextStyles textStyles) {
	}

	protected void initBand1VerticalStyle(MasterTextStyles textStyles) {
	}

	protected void initBand2VerticalStyle(MasterTextStyles textStyles) {
	}

	protected void initLastColumeStyle(MasterTextStyles textStyles) {
	}

	protected void initFirstColumeStyle(MasterTextStyles textStyles) {
	}

	protected void initLastRowStyle(MasterTextStyles textStyles) {
	}

	protected void initFirstRowStyle(MasterTextStyles textStyles) {
	}

	protected void initSouthEastCellStyle(MasterTextStyles textStyles) {
	}

	protected void initSouthWestCellStyle(MasterTextStyles textStyles) {
	}

	protected void initNorthEastCellStyle(MasterTextStyles textStyles) {
	}

	/**
	 * @return a text style for a part: a style for each outline level, on the master's styles of
	 *         other text (a table's)
	 */
	protected MasterStyleContext initTextStyle(MasterTextStyles textStyles) {
		// Each of the five levels gets a style keyed by keyOf(OTHER, level). Its parent is the
		// master's other-text style of the same level, or null when no master styles are given.
		MasterStyleContext context = new MasterStyleContext("table");
		for (int level = 0; level < LEVELS; level++) {
			LogicalStyle parent = textStyles == null ? null : textStyles.getMasterTextStyle(TextTypeMapper.OTHER, level);
			context.addStyle(MasterStyleContext.keyOf(TextTypeMapper.OTHER, level), parent);
		}
		return context;
	}

	protected void initTextColor(MasterStyleContext context, MSOColor color) {
		for (int level = 0; level < LEVELS; level++) {
			// Expects a context from initTextStyle, which holds all five level keys; the same
			// colour object is added to every level.
			context.getStyle(MasterStyleContext.keyOf(TextTypeMapper.OTHER, level)).addAttribute(AttributeUtil.FONT_COLOR, color);
		}
	}

	protected void initTextBoldStyle(MasterStyleContext context, boolean bold) {
		for (int level = 0; level < LEVELS; level++) {
			// Applies the same bold flag to all five levels of a context from initTextStyle.
			context.getStyle(MasterStyleContext.keyOf(TextTypeMapper.OTHER, level)).addAttribute(AttributeUtil.BOLD, Boolean.valueOf(bold));
		}
	}

	/**
	 * Has a part's text style take what it leaves unset from the whole table's.
	 */
	protected void initTextStyleToWholeStyle(MasterStyleContext context) {
		TableStyleContext whole = styles.get(TableStyleElement.Whole_Table);
		// If there is no whole-table style, or it has no text style, nothing is linked and the
		// part keeps its own parents. The constructor runs the Whole_Table hook first so that
		// later hooks can find it here.
		if (whole == null || whole.style == null) {
			return;
		}
		for (int level = 0; level < LEVELS; level++) {
			int key = MasterStyleContext.keyOf(TextTypeMapper.OTHER, level);
			// Links each level to the same level of the whole table's text style; for example,
			// level 2 of the first row resolves through level 2 of the whole table.
			context.getStyle(key).setResolveParent(whole.style.getStyle(key));
		}
	}
}
