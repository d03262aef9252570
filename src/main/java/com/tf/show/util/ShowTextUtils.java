/*
 * Provides static text helpers for slides. It resolves a run's font name from a theme font slot, a
 * font collection index or the show default, and builds list bullet labels as Roman numerals,
 * repeated letters, decimals or enclosed numbers, with punctuation placed before or after. It also
 * classifies a character by text type, creates a styled document seeded with the presentation's
 * default text style, and performs small character tests and normalization.
 * resolveFontNameWithStyle falls back to resolveShapeFontName on a scratch copy of the run style.
 * formatListLabel dispatches to private formatters that all build into a StringBuffer through
 * shared append helpers.
 */
package com.tf.show.util;

import com.tf.common.font.FontManager;
import com.tf.drawing.IShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ThemeFontType;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.binaryrecord.FontCollection;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeSetCache;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.MutableAttributeSet;
import com.tf.show.doc.text.SimpleAttributeSet;
import com.tf.show.doc.text.TextLanguage;
import com.tf.show.doc.text.TextTypeMapper;

import java.awt.Insets;

/**
 * This class is the util class of the text drawing 
 */
public final class ShowTextUtils {

	/** font sizes list for the default font size */
	public static final float[] FONT_SIZES = new float[] { 8, 9, 10, 12, 14, 16, 18, 20, 24, 28,
			32, 36, 40, 44, 48, 54, 60, 66, 72, 80, 88, 96 };

	/** Convert integer to roman digit **/
	private static final String[] ROMAN_DIGITS = new String[] { "", "I", "II", "III", "IV", "V",
			"VI", "VII", "VIII", "IX" };
	
	/** to set default paragraph inset value */
	public static Insets DEFAULT_INSETS = new Insets(10, 10, 10, 10);
	
	/**
	 * resolve run font name.
	 * @param attr run style
	 * @param fontCollection
	 * @param autoShape the shape that owns the run
	 * @return font name
	 */
	public static String resolveShapeFontName(AttributeSet2 attr, FontCollection fontCollection,
	        ShowAutoShape autoShape) {
		// The ASCII font index leads to one of four outcomes: a theme font slot is resolved
		// through the shape, 5000 keeps the default, -1 (unset) also keeps the default, and any
		// other index is looked up in fontCollection.
		int fontSlot = AttributeUtil.getAsciiFontIndex(attr);
		// Starting from the show default means every branch that resolves nothing still returns a
		// usable name.
		String fontName = FontManager.getDefaultFontNameForShow();
		if (ThemeFontType.isThemeFontType(fontSlot)) {
		    ThemeFontType fontFamily = ThemeFontType.fromSlot(fontSlot);
			int primaryLangID = AttributeUtil.getPrimaryLanguage(attr);
			int secondaryLangID = AttributeUtil.getSecondaryLanguage(attr);
			// A language ID of -1 means the run sets none, and each missing one is read from the
			// document's default text style. This path requires the shape's container layout model
			// to be a ShowDoc, or the cast fails.
			if (primaryLangID == -1 || secondaryLangID == -1) {
                ShowDoc document = (ShowDoc) autoShape.getContainer().getLayoutModel();
                MutableAttributeSet defaultAttr = document.getDefaultTextStyle();
                if (primaryLangID == -1) {
                    primaryLangID = AttributeUtil.getPrimaryLanguage(defaultAttr);
                }
                if (secondaryLangID == -1) {
                    secondaryLangID = AttributeUtil.getSecondaryLanguage(defaultAttr);
                }
            }
			// Both language IDs are turned into tags so the shape can pick the theme font name for
			// this font family and language pair.
			fontName = autoShape.getFontNameStyle(fontFamily, TextLanguage.getLanguageTag(primaryLangID), TextLanguage.getLanguageTag(secondaryLangID));
		} else if (fontSlot == 5000) { // use default font
		} else if (fontSlot != -1) {
			// A null collection leaves the default name in place instead of failing.
			if (fontCollection != null) {
				fontName = fontCollection.getFontName(fontSlot);
			}
		}
		return fontName;
	}
	
    /**
     * get font name for binary transition run
     * 
     * @param attr run style
     * @param fontCollection
     * @return font name
     */
    public static String resolveRunFontName(AttributeSet2 attr, FontCollection fontCollection) {
        // Unlike resolveShapeFontName, there is no theme, default or null handling here:
        // fontCollection must be non-null and the index is passed through as is, including -1.
        int fontSlot = AttributeUtil.getAsciiFontIndex(attr);
        return fontCollection.getFontName(fontSlot);
    }


	/**
	 * get font name with style for binary text box
	 * 
	 * @param createTextStyle
	 * @param runStyle
	 * @param fontCollection
	 * @param ownedShape
	 * @return font name
	 */
	public static String resolveFontNameWithStyle(AttributeSet2 createTextStyle,
			AttributeSet2 runStyle, FontCollection fontCollection, IShape ownedShape) {
		String fontName;
		// A font reference on the creation style takes precedence over the run style. Its ASCII
		// font index is read straight from the collection, so fontCollection must be non-null on
		// this path.
		if (AttributeUtil.hasFontReference(createTextStyle)) {
			int createCharFontOrn = AttributeUtil.getAsciiFontIndex(createTextStyle);
			fontName = fontCollection.getFontName(createCharFontOrn);
		} else {
		    // The run style is copied from the cache so that clearing its font flags does not
		    // change the caller's attributes. ownedShape must be a ShowAutoShape for the cast
		    // below.
		    SimpleAttributeSet copyRunStyle = AttributeSetCache.obtainCopy(runStyle);
		    AttributeUtil.setFontFlags(copyRunStyle, 0);
		    fontName = ShowTextUtils.resolveShapeFontName(copyRunStyle, fontCollection, (ShowAutoShape)ownedShape);
		    // The copy returns to the cache once the name is read and must not be touched
		    // afterwards.
		    AttributeSetCache.recycle(copyRunStyle);
		}
		return fontName;
	}
	
	/**
	 * format list label text.
	 * 
	 * @param listBodyNumberType
	 * @param listBodyNumberStart
	 * @param listBodyBefore
	 * @return the label text
	 */
	public static String formatListLabel(
			int listBodyNumberType, int listBodyNumberStart, 
			boolean listBodyBefore) {
		String formatedListLabel = null;

		// Each case value selects a numbering style, and any value not listed falls to the default
		// decimal label. For example, type 131073 with start 3 gives "(3" when listBodyBefore is
		// true and "3)" otherwise.
		switch (listBodyNumberType) {
		case 393217:
			// Lower-case Roman variant: the upper-case result is lowered with String.toLowerCase,
			// and the punctuation mark passes through unchanged.
			formatedListLabel = formatRomanNumeral(listBodyNumberStart, listBodyBefore).toLowerCase();
			break;
			
		case 458753:
			formatedListLabel = formatRomanNumeral(listBodyNumberStart, listBodyBefore);
			break;
			
		case 1:
			// Letters come out lower case, and the next case upper-cases the same output. For
			// example, start 3 gives ".c" or "c.".
			formatedListLabel = formatLetters(listBodyNumberStart, listBodyBefore);
			break;
			
		case 65537:
			formatedListLabel = formatLetters(listBodyNumberStart, listBodyBefore).toUpperCase();
			break;
			
		case 131073:
			StringBuffer sb2 = new StringBuffer();
										
			if (listBodyBefore) {
				sb2.append('(');
				appendDecimal(listBodyNumberStart, sb2);
			} else {
				appendDecimal(listBodyNumberStart, sb2);
				sb2.append(')');
			}
			
			formatedListLabel = sb2.toString();
			break;
			
		// Produces the same text as the first lower-case Roman case.
		case 1769473:
			formatedListLabel = formatRomanNumeral(listBodyNumberStart, listBodyBefore).toLowerCase();
			break;
			
		case 589825:
			// Letter label with a parenthesis: start 2 gives "(b" when listBodyBefore is true and
			// "b)" otherwise.
			StringBuffer sb3 = new StringBuffer();
										
			if (listBodyBefore) {
				sb3.append('(');
				appendLetters(listBodyNumberStart, sb3);
			} else {
				appendLetters(listBodyNumberStart, sb3);
				sb3.append(')');
			}
			
			formatedListLabel = sb3.toString();
			break;								
							
        case 1179649:

            StringBuffer sb6 = new StringBuffer();
            // Ten characters in order, indexed by the number minus one, so start 1 takes the first
            // entry and start 10 the last.
            final char[] circleNum = new char[]{'\u2460','\u2461','\u2462','\u2463','\u2464',
                    '\u2465','\u2466','\u2467','\u2468','\u2469'};
            
            // Numbers of 11 and above become plain decimals with no punctuation, and this style
            // ignores listBodyBefore.
            if (listBodyNumberStart < 11) {
                sb6.append(circleNum[listBodyNumberStart-1]); 
            } else {
                appendDecimal(listBodyNumberStart, sb6);
            }
            
            
            formatedListLabel = sb6.toString();
            
            break;
		default:
			// Default decimal label with a period: start 12 gives ".12" when listBodyBefore is
			// true and "12." otherwise.
			StringBuffer sb1 = new StringBuffer();
										
			if (listBodyBefore) {
				sb1.append('.');
				appendDecimal(listBodyNumberStart, sb1);
			} else {
				appendDecimal(listBodyNumberStart, sb1);
				sb1.append('.');
			}
			
			formatedListLabel = sb1.toString();
		}
		
		return formatedListLabel;
	}
	

	// only upper case
	private static String formatRomanNumeral(int value, boolean listBodyBefore) {
		StringBuffer buf = new StringBuffer();

		// Each full thousand adds one 'M', so 2014 starts with "MM" and the remaining 14 goes
		// through the digit calls below.
		for (int i = 0; i < (value / 1000); i++)
			buf.append('M');

		// Hundreds, tens and ones.
		if(listBodyBefore){			
			buf.append('.');
			// Each decimal digit is passed with its own one, five and ten symbols. Hundreds use
			// ASCII letters, while tens and ones use separate single code points. Tracing 14: the
			// hundreds digit 0 maps to the empty pattern and adds nothing, the tens digit 1 adds
			// the tens one-symbol, and the ones digit 4 adds one fixed character.
			appendRomanDigit(((value / 100) % 10), 'C', 'D', 'M', buf);
			appendRomanDigit(((value / 10) % 10), '\u2169', 'L', 'C', buf);
			appendRomanDigit(((value / 1) % 10), '\u2160', '\u2164', '\u2169', buf);
		}else{			
			appendRomanDigit(((value / 100) % 10), 'C', 'D', 'M', buf);
			appendRomanDigit(((value / 10) % 10), '\u2169', 'L', 'C', buf);
			appendRomanDigit(((value / 1) % 10), '\u2160', '\u2164', '\u2169', buf);
			buf.append('.');
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Builds a letter label with a period placed before or after it; for example, value 28 gives
	 * "bb." when the period goes last.
	 */
	private static String formatLetters(int value, boolean listBodyBefore) {
		StringBuffer buf = new StringBuffer();
		if(listBodyBefore){			
			buf.append('.');	
			appendLetters(value, buf);
		}else{
			appendLetters(value, buf);
			buf.append('.');
		}
		
		return buf.toString();
	}

	/** Emulates the MS strange way to render letters. */
	private static String appendLetters(int value, StringBuffer buf) {
		// Letters repeat once per started cycle of 26 rather than counting in base 26, with n
		// being value/26 rounded up. Value 28 gives n = 2 and letter 'a' + 27 % 26 = 'b', so "bb".
		// Value 26 gives a single 'z', and value 0 gives n = 0 and appends nothing.
		int n = (value / 26) + ((value % 26 == 0) ? 0 : 1);
		char letter = (char) ('a' + (value - 1) % 26);
		for (int i = 0; i < n; i++) {
			buf.append(letter);
		}
		return buf.toString();
	}

	/**
	 * value is used as an index into ROMAN_DIGITS, so it must be a single digit from 0 to 9;
	 * anything else throws ArrayIndexOutOfBoundsException.
	 */
	private static void appendRomanDigit(int value, char i, char v, char x, StringBuffer buf) {
		String digitStr = ROMAN_DIGITS[value];
		int len = digitStr.length();

		// Single-letter patterns (digits 1 and 5) are mapped through the i, v and x parameters, so
		// the same pattern yields a different symbol in each position.
		if (len == 1) {
			for (int k = 0; k < len; k++) {
				char c = digitStr.charAt(k);
				switch (c) {
				case 'I':
					buf.append(i);
					break;
				case 'V':
					buf.append(v);
					break;
				case 'X':
					buf.append(x);
					break;
				}
			}
		} else if (len == 2) {
			// Patterns of two, three or four letters are not assembled from i, v and x. Each such
			// digit value appends one fixed character, whichever position is being written.
			switch (value) {
			case 2:
				buf.append('\u2161');
				break;
			case 4:
				buf.append('\u2163');
				break;
			case 6:
				buf.append('\u2165');
				break;
			case 9:
				buf.append('\u2168');
				break;
			}
		} else if (len == 3){
			switch (value) {
			case 3:
				buf.append('\u2162');
				break;
			case 7:
				buf.append('\u2166');
				break;
		}
		} else if (len == 4) {
			if (value == 8)
				buf.append('\u2167');
		}
	}

	private static void appendDecimal(int n, StringBuffer buf) {
		// Copies the decimal text digit by digit. Any other character, such as the minus sign of a
		// negative number, is dropped, so -5 appends "5".
		String v = String.valueOf(n);
		for (int i = 0; i < v.length(); i++) {
			switch (v.charAt(i)) {
				case '0': buf.append('0'); break;
				case '1': buf.append('1'); break;
				case '2': buf.append('2'); break;
				case '3': buf.append('3'); break;
				case '4': buf.append('4'); break;
				case '5': buf.append('5'); break;
				case '6': buf.append('6'); break;
				case '7': buf.append('7'); break;
				case '8': buf.append('8'); break;
				case '9': buf.append('9'); break;
			}
		}
	}
	
	/**
     * Gets Character Class
     * 
     * @param text the text
     * @param index an index into the text
     * @param type text type
     * @param ignoreEarlyPunctuation an ignoring early punctuation flag
     * @return Character Class
     */
    public static int getCharacterClass(String text, int index, int type, boolean ignoreEarlyPunctuation) {
        // index must lie inside text, because charAt throws otherwise.
        char c = text.charAt(index);
        int result = 0;

        // 0 : Letter
        // 1 : Symbol
        // 4 : Digit
        
        if (type == 1 || type == 4 || type == 9) {
            // Checks are literal UTF-16 code-unit ranges, and a character in any of them yields
            // class 1 for text types 1, 4 and 9.
            if ( (0x00A7 == c ) ||
                 (0x00F7 == c ) ||
                 (0x2013 <= c && c <= 0x2017) ||
                 (0x2020 <= c && c <= 0x2022) ||
                 (0x2030 <= c && c <= 0x2031) ||
                 (0x2035 <= c && c <= 0x2044) ||
                 (0x2460 <= c && c <= 0x24E9) ||
                 (0x25A0 <= c && c <= 0x266D) ||
                 (0x3001 <= c && c <= 0x3003 ) ||
                 (0x3013 == c ) ||
                 (0x3041 <= c && c <= 0x30FB ) ||
                 (0x30fd <= c && c <= 0xfa08) ||
                 (0xFF01 <= c && c <= 0xFF07) ||
                 (0xFF0A <= c && c <= 0xFF19) ||
                 (0xFF1C <= c && c <= 0xFF3A) ||
                 (0xFF3C == c) ||
                 (0xFF3E <= c && c <= 0xFF5A ) ||
                 (0xFF5C == c ) ||
                 (0xFF5E <= c && c <= 0xFF61 ) ||
                 (0xFFe0 <= c && c <= 0xFFe2) ||
                 (0xFFe4 <= c && c <= 0xFFe8)
                ) {
                result = 1;
            }
            else if (ignoreEarlyPunctuation && Character.isDigit(c)) {
                // Digits are reported as class 4 only when ignoreEarlyPunctuation is true;
                // otherwise they stay class 0 like letters.
                result = 4;
            }
            
        }
        else if (type == 6) {
            // These text types map to a fixed class whatever the character: 6 to 5, 8 to 6 and 10
            // to 7. Every type not tested returns 0.
            result = 5;
        }
        else if (type == 8) {
            result = 6;
        }
        else if (type == 10) {
            result = 7;
        }

        return result;
    }
    
    /**
     * create the styled document and applies the document defaults, optionally.
     * @param doc the slideshow
     * @param applyDefaults if true the document defaults applied onto the current styled document. 
     * @return the styled document.
     */
    public static DefaultStyledDocument createStyledDocument(ShowDoc doc, boolean applyDefaults) {
        DefaultStyledDocument document = new DefaultStyledDocument();
        
        if(applyDefaults) {
            // The presentation's default text style is applied over the range 0 to 1 as both
            // paragraph and character attributes. The ShowDoc is then set as both resolvers, tying
            // the new document to it for style lookup.
            document.setTextType(TextTypeMapper.OTHER);
            document.setParagraphAttributes1(0, 1, doc.getDefaultTextStyle(), false);
            document.setCharacterAttributes1(0, 1, doc.getDefaultTextStyle(), false);

            document.setResolverStyle(TextTypeMapper.DEFAULT, doc, doc);
        }
            
        // Without applyDefaults, the document is returned with no text type, attributes or
        // resolvers set by this method.
        return document;
    }
    
    /**
     * check if the char is BOM or not.  
     * 
     * @param c char to check
     * @return true if char is BOM, otherwise false.
     */
    public static boolean isByteOrderMark(char c){
        if(c ==  0xfeff){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Checks if the character is in surrogate area or not.
     * 
     * @param c The checking character.
     * @return true if the character is in the surrogate area
     */
    public static boolean isSurrogate(char c) {
    	if (c >= 0xD800 && c < 0xDFFF) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Normalize the Arabic harakat(diacritic figures) in presentation forms to character forms. 
     */
    public static char normalizeArabicHarakat(char c) {
        // Each listed presentation-form code point, mostly in pairs, maps to one base code point,
        // and 0xFE7B alone maps to 0x0650. Any other character, including 0xFE7A, is returned
        // unchanged.
        switch (c) {
        case 0xFE70:
        case 0xFE71:
            c = 0x064b;
            break;
        case 0xFE76:
        case 0xFE77:
            c = 0x064e;
            break;
        case 0xFE78:
        case 0xFE79:
            c = 0x064f;
            break;
        case 0xFE7B:
            c = 0x0650;
            break;
        case 0xFE7C:
        case 0xFE7D:
            c = 0x0651;
            break;
        case 0xFE7E:
        case 0xFE7F:
            c = 0x0652;
            break;
        }
        
        return c;
    }
}
