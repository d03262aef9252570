/*
 * Groups the integer, char and string codes that the write layer uses for selections, formatting,
 * tables, styles, navigation and document-filter results into nested holder classes, most of them
 * plain constants. Only three nested classes add logic: KindOfGroupShape tests a bit mask of shape
 * kinds, SpecialCharacter recognises in-text control characters, and HighlightColor maps between
 * palette indices and 32-bit color values in both directions. Every method is static and keeps no
 * state, so call order never matters. Many groups reuse the same small integers, so a value only
 * means something together with the group it was taken from.
 */
package com.tf.thinkdroid.write.ni;

public class WriteConstants {

  /** Constant for integer type undefined */
  public static final int INT32_UNDEFINED = Integer.MIN_VALUE;
  /**
   * Integer.MIN_VALUE (-2147483648) marks a 32-bit field with no value, so a real value equal to
   * it cannot be told apart from "undefined"; the 16-bit marker is Short.MIN_VALUE, -32768,
   * widened into an int.
   */
  public static final int INT16_UNDEFINED = Short.MIN_VALUE;
  
  /**
   * TRUE and FALSE are the ints 1 and 0, not booleans, and RGB and AUTO reuse 0 and 1, so these
   * codes are distinguished only by the field that holds them, not by their value.
   */
  public static final int UNDEFINED = -1;
  public static final int TRUE = 1;
  public static final int FALSE = 0;
  public static final int RGB = 0;
  public static final int AUTO = 1;
  
  
  /** Key action related */
  public static class NavigationKey {
    /**
     * Direction and paging keys are numbered 0 through 7 with no gaps, so they can index an
     * eight-entry table.
     */
    public static final int UP = 0;
    public static final int LEFT = 1;
    public static final int DOWN = 2;
    public static final int RIGHT = 3;
    public static final int HOME = 4;
    public static final int END = 5;
    public static final int PAGEUP = 6;
    public static final int PAGEDOWN = 7;
  }
  
  public static class FontFormat {
	  /**
	   * Holds 24 sizes in ascending numeric order, as strings; compare them by parsed value, since
	   * string order would put "108" before "8". The last entry equals MAX_SIZE, while MIN_SIZE is
	   * below the first entry, so a typed size of 5 is in range but not in the list.
	   */
	  public static final String[] FONT_SIZE_LIST = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72", "96", "108", "120", "160", "200", "240", "280", "320"};
	  public static final float MIN_SIZE = 1.0f;
	  public static final float MAX_SIZE = 320.0f;
  }
  
  public static class ShapeType {
	  /**
	   * Shape type codes are not contiguous (0, 75, 20), so they must be matched by name and never
	   * used as array indices or ranges.
	   */
	  public static final int SHAPE_TYPE_NOT_PRIMITIVE = 0;
	  public static final int SHAPE_TYPE_IMAGE = 75;
	  public static final int SHAPE_TYPE_LINE = 20;
  }
  
  public static class SelectionEvent {
	  /**
	   * Start, move and end of a selection gesture are numbered 0, 1, 2 in the order the events
	   * arrive.
	   */
	  public static final int START = 0;
	  public static final int MOVE = 1;
	  public static final int END = 2;
	  
  }
  
  /** SelectTable Result related */
  public static class SelectTableResult {
    /**
     * Results run 0 to 4; NONE is 0 here while the separate MoveSelectionResult uses 0 for
     * NO_CHANGE.
     */
    public static final int NONE = 0;
    public static final int TABLE = 1;
    public static final int CELL = 2;
    public static final int INTO_CELL = 3;
    /** 테이블 내부 이동시 동일한 특징을 갖는 cell로 이동하여, 내부적으로 nochange가 리턴될수 있다.
     *  이때 no change를 리턴. 아무런 일도 하지 않아도 된다. */
    public static final int NO_CHANGE = 4;
  }
  
  /** MoveTableSelection Result related */
  public static class MoveSelectionResult {
    /**
     * Shares the value 0 with SelectTableResult.NONE, while SelectTableResult.NO_CHANGE is 4, so a
     * result must be checked against the constants of the group that produced it.
     */
    public static final int NO_CHANGE = 0;
    /** select가 옮겨진것이 table/cell이 아닌 경우도 있다. 따라서 아래 항목에서는 테이블문맥에 한해서만 다시 구성할 것
     *  예)table-nochange,left가 리턴되면 table은 no change 임. */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
  }
  
  /** Selection types */
  public static class SelectionType {
    /**
     * Selection kinds run 0 to 7, with NONE as 0 so a zeroed field reads as no selection.
     */
    public static final int NONE = 0;
    public static final int SHAPE = 1;
    public static final int TABLE = 2;
    public static final int ROWS = 3;
    public static final int COLUMNS = 4;
    public static final int CELLS = 5;
    public static final int TEXTS = 6;
    public static final int MULTI = 7;
  }
  /** ip 위치가 table handler의 좌표와 비교하여 어디에 있는지 mouse event 발생시 */
  public static class TableHandlerType {    
    /**
     * Zero means no handle is hit; codes 1 to 8 are the eight resize handles read row by row
     * around the table (NW, top, NE, left, right, SW, bottom, SE), and 9 to 13 are the move,
     * delete, row, column and cell-selection handles.
     */
    public static final int DEACTIVATED = 0;
    public static final int NW_RESIZE_HANDLER = 1;    
    public static final int TOP_RESIZE_HANDLER = 2;    
    public static final int NE_RESIZE_HANDLER = 3;   
    public static final int LEFT_RESIZE_HANDLER = 4;
    public static final int RIGHT_RESIZE_HANDLER = 5;
    public static final int SW_RESIZE_HANDLER = 6;
    public static final int BOTTOM_RESIZE_HANDLER = 7;
    public static final int SE_RESIZE_HANDLER = 8;
    public static final int MOVE_HANDLER = 9;
    public static final int DELETE_TABLE_HANDLER = 10;
    public static final int ROW_HEIHGT_RESIZE_HANDLER = 11;
    public static final int COLUMN_WIDTH_RESIZE_HANDLER = 12;
    /** using while cell selection */
    public static final int CELL_SELECTION_HANDLER = 13;
  }
  
  /**
   * Results run 0 to 13 with no gaps; three codes carry SUCCEEDED in their name (0, 9 and 10), so
   * a test for equality with FILTER_RESULT_SUCCEEDED alone treats a copy or PDF success as a
   * different outcome.
   */
  public static class FilterResult { 
	  /** Constants for filter operation result. */
    public static final int FILTER_RESULT_SUCCEEDED = 0;
    public static final int FILTER_RESULT_FILE_NOT_FOUND_ERROR = 1;
      public static final int FILTER_RESULT_READ_ERROR = 2;
      public static final int FILTER_RESULT_CORRUPTED_ERROR = 3;
      public static final int FILTER_RESULT_NEED_PASSWORD = 4;
      public static final int FILTER_RESULT_INVALID_PASSWORD = 5;
      public static final int FILTER_RESULT_ENCRYPTED_CONTENT_READ_ERROR = 6;
  public static final int FILTER_RESULT_UNSUPPORTED_DOC_VERSION = 7;
  public static final int FILTER_RESULT_UNSUPPORTED_FILE = 8;
  public static final int FILTER_RESULT_COPY_SUCCEEDED = 9;
  
  /**
   * The PDF outcomes take the consecutive codes 10 to 12, after every code used for reading a
   * document.
   */
  public static final int FILTER_RESULT_PDF_SUCCEEDED		= 10;
  public static final int FILTER_RESULT_PDF_FAILED			= 11;
  public static final int FILTER_RESULT_PDF_MEMORY_FAILED	= 12;
  
  /**
   * Thirteen is the highest filter result code.
   */
  public static final int FILTER_RESULT_FORCE_STOP = 13;
  }

  public static class Image{
    public static final int MAX_SIZE = 800;
  }
  
  public static class Style{
  	/**
  	 * Style kinds run 0 to 5; the first four share their numbers with the entries of
  	 * IStyleValue.StyleHeaders.
  	 */
  	public static final int TYPE_PARAGRAPH = 0;
	public static final int TYPE_CHARACTER = 1;
	public static final int TYPE_TABLE = 2;
	public static final int TYPE_LIST = 3;
	public static final int TYPE_BALLOON = 4;
	public static final int TYPE_DEFAULT = 5;
  }
  
  /**
   * Underline codes 0 to 17 are contiguous, and the undetermined state is -1, so a lookup array
   * indexed by these codes must handle -1 before indexing.
   */
  public static class Underline {
	/** No underline */
	public static final int UNDERLINE_NONE = 0;
	/** Underline words only*/	  
	public static final int UNDERLINE_WORDS = 1;
	/** Single-underline text*/	  
	public static final int UNDERLINE_SINGLE = 2;
	/** Double-underline text*/	  
	public static final int UNDERLINE_DOUBLE = 3;
	/** Thick (broken) underline text*/	  
	public static final int UNDERLINE_THICK = 4;
	/** Fine dotted underline text */  
	public static final int UNDERLINE_DOTTED = 5;
	/** Thick dotted underline text*/	
	public static final int UNDERLINE_DOTTED_HEAVY = 6;
    /** Dash underline text*/
	public static final int UNDERLINE_DASH = 7;
	/** Thick dashed underline text*/	  
	public static final int UNDERLINE_DASHED_HEAVY = 8;
	/** Line of long dashes */	  
	public static final int UNDERLINE_DASH_LONG = 9;
	/** Thick long dashed underline text */	  
	public static final int UNDERLINE_DASH_LONG_HEAVY = 10;
	/** Line of dots and dashes */	  
	public static final int UNDERLINE_DOT_DASH = 11;
	/** Line of thick dots and dashes */	  
	public static final int UNDERLINE_DASH_DOT_HEAVY = 12;
	/** Line of dots and double-dashes*/	  
	public static final int UNDERLINE_DOT_DOT_DASH = 13;
	/** Line of thick dots and double-dashes */	  
	public static final int UNDERLINE_DASH_DOT_DOT_HEAVY = 14;
	/** A single thin wavy line */	  
	public static final int UNDERLINE_WAVE = 15;
	/**  A single thick wavy line*/	  
	public static final int UNDERLINE_WAVY_HEAVY = 16;
	/** Two thin wavy lines */	  
	public static final int UNDERLINE_WAVY_DOUBLE = 17;
	  /**Undetermined underline style. Used to represent an undetermined underline state in a user interface. Should not be set explicitly.*/
	public static final int UNDERLINE_UNDEFINE = -1;
  }
 
  /**
   * Baseline positions: 0 is normal text, 1 raised, 2 lowered.
   */
  public static class VERTALIGN {
	  /** normal */	  
	  public final static int VERTALIGN_NORMAL = 0;
	  /** super */
	  public final static int VERTALIGN_SUPERSCRIPT = 1;
	  /** sub */
	  public final static int VERTALIGN_SUBSCRIPT = 2;
  }
 
  public static class IParaLineSpacingValue {
	  
	  /**
	   * Spacing multiples are scaled by 100: one line is 100, one and a half 150, and DOUBLE and
	   * TRIPLE are derived as 200 and 300; SPACING_DEFAULT, 115, lies between single and one and a
	   * half.
	   */
	  public static final int SPACING_SINGLE = 100;
	  public static final int SPACING_ONE_AND_HALF = 150;
	  public static final int SPACING_DOUBLE = SPACING_SINGLE * 2;
	  public static final int SPACING_TRIPLE = SPACING_SINGLE * 3;
	  
	  public static final int SPACING_DEFAULT = 115;
	  public static final int LINE_SPACING_100 = 240;
	  /**
	   * The three rule codes double as indices into LINE_RULE_NAMES, so
	   * LINE_RULE_NAMES[LINE_RULE_AT_LEAST] is "at-least"; a new rule needs both a code and a name
	   * at the same position.
	   */
	  public static final int LINE_RULE_AUTO = 0;
	  public static final int LINE_RULE_AT_LEAST = 1;
	  public static final int LINE_RULE_EXACT = 2;
	  public static final String[] LINE_RULE_NAMES = new String[] { "auto", "at-least", "exact" };
  }
  
  /**
   * Codes 0 to 7 are contiguous, then jump to 18 and 19 for the wave styles, so no loop or array
   * may assume one block of values.
   */
  public static class BorderStyle {
	  public static final int NONE = 0;
	  public static final int SINGLE = 1;
	  public static final int THICK = 2;
	  public static final int DOUBLE = 3;
	  public static final int DOTTED = 4;	  
	  public static final int DASHED = 5;
	  public static final int DOT_DASH = 6;
	  public static final int DOT_DOT_DASH = 7;
	  public static final int WAVE = 18;
	  public static final int DOUBLE_WAVE = 19;
  }
  
  public static class KindOfGroupShape {
	  /**
	   * The four kind numbers act as bit positions: each has-method tests the mask 1 shifted left
	   * by the kind, from AUTO_SHAPE 0 giving 0x01 to TEXTBOX 3 giving 0x08, so k is the OR of the
	   * kinds present in a group.
	   */
	  public static final int AUTO_SHAPE = 0;
	  public static final int PICTURE = 1;
	  public static final int CHART = 2;
	  public static final int TEXTBOX = 3;
	  
	  /**
	   * Each test looks at one bit and ignores all others; for k = 0x05 hasAutoShape and hasChart
	   * are true and hasPicture is false.
	   */
	  public static boolean hasAutoShape(int k) {return (k & 0x01)!=0;}
	  public static boolean hasPicture(int k) {return (k & 0x02)!=0;}
	  public static boolean hasChart(int k) {return (k & 0x04)!=0;}
	  public static boolean hasTextbox(int k) {return (k & 0x08)!=0;}
	  
	  /**
	   * These compare the whole mask for equality, so any extra bit fails them: k = 0x09 (auto
	   * shape plus text box) is not hasOnlyAutoShape. No matching method exists for text boxes.
	   */
	  public static boolean hasOnlyAutoShape(int k) {return k==0x01;}
	  public static boolean hasOnlyChart(int k) {return k==0x04;}
	  public static boolean hasOnlyPicture(int k) {return k==0x02;}
	  /**
	   * Needs the picture and auto-shape bits and no chart bit, and ignores the text-box bit: 0x03
	   * and 0x0B return true, while 0x07 (chart set) and 0x02 (no auto shape) return false.
	   */
	  public static boolean hasOnlyPictureAndAutoShape(int k) {return hasPicture(k) && hasAutoShape(k) && !hasChart(k);}
  }

  public static class SpecialCharacter {
	  /**
	   * Six control characters embedded in text: 0x01, 0x02 and 0x05 for references and the
	   * consecutive codes 19, 20, 21 for field begin, separator and end, in that order.
	   */
	  public static final char SHAPE_REF = 0x01;
	  public static final char FIELD_BEGIN = 19;
	  public static final char FIELD_SEPARATOR = 20;
	  public static final char FIELD_END = 21;
	  public static final char NOTE_REF = 0x02;
	  /** 주석(comment)의 anchor */
	  public static final char COMMENT_REF = 0x5;
	  
	  /**
	   * Returns true for exactly the six constants above and false for every other char, including
	   * '\0' and the tab character 9.
	   */
	  public static boolean isSpecialCharacter(char c) {
		  switch(c) {
		  case SHAPE_REF :
		  case NOTE_REF :
		  case FIELD_BEGIN :
		  case FIELD_SEPARATOR :
		  case FIELD_END :
		  case COMMENT_REF :
			  return true;
		  default :
			  return false;
		  }
	  }
  }

  public static class HighlightColor {
	  /**
	   * Maps each of the 15 palette indices 0 to 14 to its color value; Index.NONE and any number
	   * outside 0 to 14 fall through to 0, which equals Value.NONE. For example
	   * getColor(Index.RED), index 5, returns 0xFFFF0000.
	   */
	  public static int getColor(final int type) {
		  switch (type) {
		  case Index.YELLOW: return Value.YELLOW;
		  case Index.BLACK: return Value.BLACK;
		  case Index.BLUE: return Value.BLUE;
		  case Index.CYAN: return Value.CYAN;
		  case Index.DARK_BLUE: return Value.DARK_BLUE;
		  case Index.DARK_CYAN: return Value.DARK_CYAN;
		  case Index.DARK_GRAY: return Value.DARK_GRAY;
		  case Index.DARK_GREEN: return Value.DARK_GREEN;
		  case Index.DARK_MAGENTA: return Value.DARK_MAGENTA;
		  case Index.DARK_RED: return Value.DARK_RED;
		  case Index.DARK_YELLOW: return Value.DARK_YELLOW;
		  case Index.GREEN: return Value.GREEN;
		  case Index.LIGHT_GRAY: return Value.LIGHT_GRAY;
		  case Index.MAGENTA: return Value.MAGENTA;
		  case Index.RED: return Value.RED;
		  }
		  
		  return 0;
	  }
	  
	  /**
	   * Matches the full 32-bit value, top byte included, so 0x00FFFF00 is not YELLOW and yields
	   * Index.NONE; for each index i from 0 to 14, getIndex(getColor(i)) returns i, and any other
	   * input returns NONE.
	   */
	  public static int getIndex(final int color) {
		  switch (color) {
		  case Value.YELLOW:	return Index.YELLOW;
		  case Value.NONE:		return Index.NONE;		  
		  case Value.BLACK:		return Index.BLACK;
		  case Value.BLUE:		return Index.BLUE;
		  case Value.CYAN:		return Index.CYAN;
		  case Value.DARK_BLUE:	return Index.DARK_BLUE;
		  case Value.DARK_CYAN:	return Index.DARK_CYAN;
		  case Value.DARK_GRAY:	return Index.DARK_GRAY;
		  case Value.DARK_GREEN:return Index.DARK_GREEN;
		  case Value.DARK_MAGENTA:return Index.DARK_MAGENTA;
		  case Value.DARK_RED:	return Index.DARK_RED;
		  case Value.DARK_YELLOW:return Index.DARK_YELLOW;
		  case Value.GREEN:		return Index.GREEN;
		  case Value.LIGHT_GRAY:return Index.LIGHT_GRAY;
		  case Value.MAGENTA:	return Index.MAGENTA;
		  case Value.RED:		return Index.RED;
		  }
		  
		  return Index.NONE;
	  }
	  
	  /**
	   * Palette positions 0 to 14 carry no relation to the color values; NONE is -1, outside that
	   * range, so arrays indexed by these positions must test for NONE first.
	   */
	  public static class Index {
		  /** no highlight */
		  public static final int NONE = -1;
		  
		  public static final int YELLOW = 0;
		  public static final int GREEN = 1;
		  public static final int CYAN = 2;
		  public static final int MAGENTA = 3;
		  public static final int BLUE = 4;
		  public static final int RED = 5;
		  public static final int DARK_BLUE = 6;
		  public static final int DARK_CYAN = 7;
		  public static final int DARK_GREEN = 8;
		  public static final int DARK_MAGENTA = 9;
		  public static final int DARK_RED = 10;
		  public static final int DARK_YELLOW = 11;
		  public static final int DARK_GRAY = 12;
		  public static final int LIGHT_GRAY = 13;
		  public static final int BLACK = 14;
	  }
	  
	  /**
	   * The values are compile-time constants, which lets getIndex use them as case labels; all
	   * sixteen are distinct, as that switch requires, and every color except NONE has 0xFF in its
	   * top byte.
	   */
	  public class Value {
		  public static final int YELLOW = 0xFFFFFF00;
		  public static final int NONE = 0x0;
		  
		  public static final int GREEN = 0XFF00FF00;
		  public static final int CYAN = 0XFF00FFFF;
		  public static final int MAGENTA = 0XFFFF00FF;
		  public static final int BLUE = 0XFF0000FF;
		  public static final int RED = 0XFFFF0000;  
		  public static final int DARK_BLUE = 0XFF00008B;
		  public static final int DARK_CYAN = 0XFF008B8B;
		  public static final int DARK_GREEN = 0XFF006400;
		  public static final int DARK_MAGENTA = 0XFF800080;  
		  public static final int DARK_RED = 0XFF8B0000;
		  public static final int DARK_YELLOW = 0XFF808000;
		  public static final int DARK_GRAY =0XFFA9A9A9;	  
		  public static final int LIGHT_GRAY = 0XFFD3D3D3;
		  public static final int BLACK = 0xFF000000;
	  }
  }

   public static class Emphasis {
	  /**
	   * Emphasis marks are numbered 0 to 4, with NONE as 0.
	   */
	  public static final int NONE = 0;
	  public static final int DOT = 1;
	  public static final int COMMA = 2;
	  public static final int CIRCLE = 3;
	  public static final int UNDER_DOT = 4;
  }
  
   public static class Cols {
 	  /**
 	   * Column layouts are numbered 1 to 5 with no 0, the same values ColumnType uses, so a zeroed
 	   * field matches none of them.
 	   */
 	  public static final int SINGLE = 1;
	  public static final int TWINS = 2;
	  public static final int TRIPLETS = 3;
	  public static final int COLS_DOUBLE_LEFT = 4;
	  public static final int COLS_DOUBLE_RIGHT = 5;
  }

  public static class DropCap {
    /**
     * NONE is 0; the other two values place the dropped capital in the text body or in the margin.
     */
    public static final int NONE = 0;
    public static final int BODY = 1;
    public static final int MARGIN = 2;
  }

  public static class TextFlow {
	  /**
	   * Text direction codes run 0 to 5 with no gaps.
	   */
	  public static final int LR_TB = 0;
	  public static final int TB_RL = 1;
	  public static final int BT_LR = 2;
	  public static final int LR_TB_V = 3;
	  public static final int TB_RL_V = 4;
	  public static final int TB_LR_V = 5;
  }
  
  public static class FormattingMarks {
	  /**
	   * Each mark is one bit, so marks combine by OR and are tested with AND: PARAGRAPH_BREAK |
	   * TAB is 0x09, and (mask & MARK_TAB) != 0 tests for tabs. MARK_ALL is its own bit 0x40, not
	   * the union 0x3F of the others, so setting it sets no other bit.
	   */
	  public static final int MARK_NONE = 0x0;
	  public static final int MARK_PARAGRAPH_BREAK = 0x1;
	  public static final int MARK_SOFT_BREAK = 0x2;
	  public static final int MARK_SECTION_BREAK = 0x4;
	  public static final int MARK_TAB = 0x8;
	  public static final int MARK_WHITESPACE = 0x10;
	  public static final int MARK_SOFT_HYPHEN = 0x20;
	  public static final int MARK_ALL = 0x40;
  }
  
	public static class PageNumber {
		/**
		 * Numbering switch codes are not contiguous (2, 3, 4, 7, 44, 45), so they can only be
		 * matched by name.
		 */
		public static final int FILED_SWITCH_ALPHABETIC_UPPER = 2;
		public static final int FILED_SWITCH_ALPHABETIC_LOWER = 3;

		public static final int FILED_SWITCH_ARABIC = 4;
		public static final int FILED_SWITCH_ARABIC_DASH = 7;

		public static final int FILED_SWITCH_ROMAN_UPPER = 44;
		public static final int FILED_SWITCH_ROMAN_LOWER = 45;
	}

  public static class PrintRange
  {
          /**
           * Print scope: 0 prints everything, 1 the current page, 2 a chosen set of pages.
           */
          public static final int PRINT_ALL = 0;
          public static final int PRINT_CURRENT_PAGE = 1;
          public static final int PRINT_PAGES = 2;
  }

  /** goto constants */
  public static class GoToWhat {
    /**
     * Go-to targets run 0 to 6, pairing with a GoToMove code that gives the direction.
     */
    public static final int	PAGE = 0;
    public static final int	SECTION = 1;
    public static final int	LINE = 2;  
    public static final int	BOOKMARK = 3;
    public static final int	FOOT_NOTE = 4;
    public static final int	END_NOTE = 5;
    public static final int COMMENT = 6;
  }

  public static class GoToMove {
    /**
     * DEFAULT is 0, so an unset move code reads as the default move rather than a step forward or
     * back.
     */
    public static final int		DEFAULT = 0;
    public static final int		INCREASE = 1;
    public static final int		DECREASE = 2;
  }

  public static class FindDirection {
    /**
     * FORWARD and BACKWARD search one way from the current position; ENTIRE, 2, covers the whole
     * document.
     */
    public static final int FORWARD = 0;
    public static final int BACKWARD = 1;
    public static final int ENTIRE = 2;
  }
  
  public static class TabValueLead {
    /**
     * Tab leaders run 0 to 6 with no gaps, and 0 draws no leader.
     */
    public static final int	LEAD_NONE = 0;
    /** Set Tab leader as . */
    public static final int	LEAD_DOTS = 1;
    /** Set Tab leader as - */
    public static final int	LEAD_HYPHENS = 2;
    /** Set Tab leader as _ */
    public static final int	LEAD_UNDERLINE = 3;
    /** Set Tab leader as __ */
    public static final int	LEAD_THICKLINE = 4;
    /** Set Tab leader as = */
    public static final int	LEAD_EQUALS = 5;  
    /** Set Tab leader as ^ */
    public static final int	LEAD_UPDOTS = 6;   
  }
  
  public static class SpecialKey {
    /**
     * Keys handled specially are numbered 0 to 3; these codes are independent of NavigationKey,
     * which also starts at 0.
     */
    public static final int		TAB = 0;
    public static final int		ENTER = 1;
    public static final int		DEL = 2;
    public static final int		BACKSPACE = 3;   
  }

  public static class ApplyTo {
    /**
     * Scope codes run 0 to 4 with no gaps.
     */
    public static final int CURRENT_SECTION = 0;
    public static final int NEW_SECTION = 1;
    public static final int SELECTED_TEXT = 2;
    public static final int SELECTED_SECTION = 3;
    public static final int ALL_SECTION = 4;
  }
  
  /**
   * Codes 0 to 12 are distinct with no gaps, but TOP_BOTTOM, 9, is declared among the four sides
   * while its number follows the diagonals, so code order and declaration order differ.
   */
  public static class BorderType {
    public static final int NONE = 0;
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;
    public static final int TOP_BOTTOM = 9;   
    
    public static final int INSIDE_H = 5;
    public static final int INSIDE_V = 6;
    public static final int TL2BR = 7;
    public static final int TR2BL = 8;  
      
    public static final int INSIDE = 10;
    public static final int OUTSIDE = 11;
    public static final int ALL = 12;  
  }
  
  public static class PageBorderZOrder {
    public static final int FRONT = 0;
    public static final int BACK = 1;
  }

  public static class PageBorderOffsetFrom {
    public static final int PAGE = 0;
    public static final int TEXT = 1;
  }
  
  public static class HeaderFooterOption {
    /**
     * Both options are plain codes, not bit flags: DIFFERENT_FIRST_PAGE is 0 and has no bit set,
     * so OR-ing the two cannot hold both.
     */
    public static final int DIFFERENT_FIRST_PAGE = 0;
    public static final int DIFFERENT_EVEN_ODD_PAGE = 1;
  }

  public static class ColumnType {
    public static final int COLS_SINGLE = 1;
    public static final int COLS_TWINS = 2;
    public static final int COLS_TRIPLETS = 3;
    public static final int COLS_DOUBLE_LEFT = 4;
    public static final int COLS_DOUBLE_RIGHT = 5;
  }
  
  public static class WaterMarkRatio {
    /**
     * The values are positions 0 to 5, not the ratios in their names: RATIO_200 is 2 and RATIO_50
     * is 5, so the named ratio falls as the code rises.
     */
    public static final int RATIO_AUTO = 0;
    public static final int RATIO_500 = 1;
    public static final int RATIO_200 = 2;
    public static final int RATIO_150 = 3;
    public static final int RATIO_100 = 4;
    public static final int RATIO_50 = 5;
  }

  public static class MimeType {
    /**
     * Clipboard-style formats numbered 0 to 3, with INTERNAL as 0.
     */
    public static final int INTERNAL = 0;
    public static final int TEXT_PLAIN = 1;
    public static final int TEXT_HTML = 2;
    public static final int DOCX = 3;
  }
  
  public static class PageBorderDisplay {
    /**
     * Which pages get the border: 0 for all, 1 for only the first, 2 for all but the first.
     */
    public static final int ALL_PAGES = 0;
    public static final int FIRST_PAGE = 1;
    public static final int NOT_FIRST_PAGE = 2;
  }

  public static class AlignmentValue {
    /**
     * Horizontal alignments run 0 to 4, and -1 marks a value that is not specified.
     */
    public static final int SPEC_UNDEFINED = -1;
    public static final int X_ALIGN_LEFT = 0;
    public static final int X_ALIGN_CENTER = 1;
    public static final int X_ALIGN_RIGHT = 2;
    public static final int X_ALIGN_INSIDE = 3;
    public static final int X_ALIGN_OUTSIDE = 4;
  }

  public static class IJc {
    /**
     * JC_BOTH and JC_JUSTIFIED are both 3, and JC_DISTRIBUTE and JC_DISTRIBUTED are both 5, so a
     * switch may name only one of each pair, since a repeated case value does not compile.
     */
    public static final int JC_LEFT = 0;
    public static final int JC_CENTER = 1;
    public static final int JC_RIGHT = 2;
    public static final int JC_BOTH = 3;
    public static final int JC_JUSTIFIED = 3;
    public static final int JC_MEDIUM_KASHIDA = 4;
    public static final int JC_DISTRIBUTE = 5;
    public static final int JC_DISTRIBUTED = 5;
    public static final int JC_LIST_TAB = 6;
    public static final int JC_HIGH_KASHIDA = 7;
    public static final int JC_LOW_KASHIDA = 8;
    public static final int JC_THAI_DISTRIBUTE = 9;
  }

  //[s] Normal Styles
  public static class IStyleValue{
  	/**
  	 * Chooses between listing the styles that are available (0) and listing all styles (1).
  	 */
  	public static final int AVAILABLES = 0;
  	public static final int ALL = 1;
  	
  	/**
  	 * Entries sit in the order of Style.TYPE_PARAGRAPH to Style.TYPE_LIST, so
  	 * StyleHeaders[Style.TYPE_TABLE] is "table"; Style.TYPE_BALLOON and TYPE_DEFAULT (4 and 5)
  	 * have no entry and indexing with them throws ArrayIndexOutOfBoundsException.
  	 */
  	public static final String[] StyleHeaders = new String[]  {
  	  "paragraph",
  	  "character",
  	  "table",
  	  "list"};
  	
  	public static final String ParagraphHeader	  = "paragraph";
  	public static final String CharacterHeader	  = "character";
  	public static final String TableHeader			= "table";
  	public static final String ListHeader					  = "list";
  	
  	/**
  	 * BALLOON_TEXT_STYLE ("BalloonText") and NO_LIST_STYLE ("NoList") have no space, unlike
  	 * STYLE_NAME_BALLOON_TEXT and STYLE_NAME_NO_LIST below, so String.equals treats each pair as
  	 * different names and a lookup must use the spelling the name was stored with.
  	 */
  	public static final String NORMAL_STYLE				= "Normal";
  	public static final String TABLE_NORMAL_STYLE = "Normal Table";
  	public static final String DEFAULT_PARA_FONT_STYLE		= "Default Paragraph Font";
  	public static final String BALLOON_TEXT_STYLE = "BalloonText";
  	public static final String NO_LIST_STYLE      = "NoList";
  	
  	public static final String STYLE_NAME_NORMAL = "Normal";
  	/**
  	 * Ends with a space so a level number can be appended: "heading " + 2 gives "heading 2", equal
  	 * to STYLE_NAME_HEADING_2; STYLE_NAME_TOC has the same trailing space for the same kind of
  	 * concatenation.
  	 */
  	public static final String STYLE_NAME_HEADING = "heading ";
  	public static final String STYLE_NAME_HEADING_1 = "heading 1";
  	public static final String STYLE_NAME_HEADING_2 = "heading 2";
  	public static final String STYLE_NAME_HEADING_3 = "heading 3";
  	public static final String STYLE_NAME_CAPTION = "caption";
  	public static final String STYLE_NAME_HYPERLINK = "Hyperlink";
  	public static final String STYLE_NAME_FOOTNOTE_TEXT = "footnote text";
  	public static final String STYLE_NAME_FOOTER = "footer";
  	public static final String STYLE_NAME_FOOTNOTE_REFERENCE = "footnote reference";
  	public static final String STYLE_NAME_ENDNOTE_TEXT = "endnote text";
  	public static final String STYLE_NAME_ENDNOTE_REFERENCE = "endnote reference";
  	public static final String STYLE_NAME_PAGENUMBER = "page number";	
  	public static final String STYLE_NAME_SUBTITLE = "Subtitle";
  	public static final String STYLE_NAME_HEADER = "header";
  	public static final String STYLE_NAME_TITLE = "Title";
  	/**
  	 * Holds the same text as TABLE_NORMAL_STYLE, and STYLE_NAME_TABLE_GRID the same text as
  	 * TableStyles.TABLE_GRID, so String.equals matches either constant of each pair.
  	 */
  	public static final String STYLE_NAME_NORAML_TABLE = "Normal Table";
  	public static final String STYLE_NAME_TABLE_GRID = "Table Grid"; 
  	public static final String STYLE_NAME_ANNOTATION_REFERENCE = "annotation reference";
  	public static final String STYLE_NAME_ANNOTATION_TEXT = "annotation text";
	public static final String STYLE_NAME_LIST_PARAGRAPH = "List Paragraph";
	public static final String STYLE_NAME_BALLOON_TEXT = "Balloon Text";
	public static final String STYLE_NAME_DEFAULT_PARA_FONT  = "Default Paragraph Font";
	public static final String STYLE_NAME_TOC  = "toc ";
	public static final String STYLE_NAME_NO_LIST  = "No List";
	

  }  

  public static class TableStyles {
    /**
     * Each accent variant is its base name plus " Accent": LIGHT_SHADING + " Accent" equals
     * LIGHT_SHADING_ACCENT.
     */
    public static final String TABLE_GRID = "Table Grid";
    public static final String NO_GRID = "No Grid";
    public static final String BOX_TITLE = "Box Title";
    public static final String LIGHT_SHADING = "Light Shading";
    public static final String LIGHT_SHADING_ACCENT = "Light Shading Accent";
    public static final String LIGHT_LIST = "Light List";
    public static final String LIGHT_LIST_ACCENT = "Light List Accent";
    public static final String LIGHT_GRID = "Light Grid";
    public static final String LIGHT_GRID_ACCENT = "Light Grid Accent";
    public static final String MEDIUM_SHADING_1 = "Medium Shading 1";
    public static final String MEDIUM_SHADING_1_ACCENT = "Medium Shading 1 Accent";
    public static final String MEDIUM_GRID_2 = "Medium Grid 2";
    public static final String MEDIUM_GRID_2_ACCENT = "Medium Grid 2 Accent";
    public static final String MEDIUM_GRID_3 = "Medium Grid 3";
    public static final String MEDIUM_GRID_3_ACCENT = "Medium Grid 3 Accent";

    /** Table style look flags */
    public static final int LOOK_FIRST_ROW = 0x20;
    /**
     * The look flags are single bits from 0x20 to 0x400 and combine by OR: LOOK_FIRST_ROW |
     * LOOK_ROW_BAND is 0x220, and each is tested with (look & flag) != 0.
     */
    public static final int LOOK_LAST_ROW = 0x40;
    public static final int LOOK_FIRST_COLUMN = 0x80;
    public static final int LOOK_LAST_COLUMN = 0x100;
    public static final int LOOK_ROW_BAND = 0x200;
    public static final int LOOK_COLUMN_BAND = 0x400;
  }
    
  public static class MulitLevel{
	  //Base Number(번호매기기)
  	public static final int MULTILEVEL_LIST_BASE = 0xf0000000;

  	/**
  	 * The base 0xf0000000 is negative as an int (-268435456); the next two levels add 1 and 2,
  	 * giving 0xf0000001 and 0xf0000002, still negative, so a check for positive values excludes
  	 * all three.
  	 */
  	public static final int MULTILEVEL_LIST_1 = MULTILEVEL_LIST_BASE;
  	public static final int MULTILEVEL_LIST_2 = MULTILEVEL_LIST_1+1;
  	public static final int MULTILEVEL_LIST_3 = MULTILEVEL_LIST_1+2;
  }
  
   public static class Find{
	  public static final int ID_OPTION_MATCH	 = 0;
	  public static final int ID_OPTION_WORD_ONLY = 1;
  }
  
  public static class Bullet{
	  /**
	   * 0xfffffff0 is -16 as an int, one below Numbering.NUMBERING_CUSTOM (-15).
	   */
	  public static final int BULLET_CUSTOM = 0xfffffff0;	  
	  /**
	   * Each bullet code ORs the same high constant 0x04090000 with one character in the low bits,
	   * and the number in each name is that character's decimal value: 'l' is 108, so this
	   * constant is 0x0409006C.
	   */
	  public static final int BULLETED_WINGDINGS_108 = 'l' | 0x04090000;
	  public static final int BULLETED_WINGDINGS_110 = 'n' | 0x04090000;
	  public static final int BULLETED_WINGDINGS_117 = 'u' | 0x04090000;
	  public static final int BULLETED_WINGDINGS_118 = 'v' | 0x04090000;
	  public static final int BULLETED_WINGDINGS_161 = 0xa1 | 0x04090000;
	  public static final int BULLETED_WINGDINGS_178 = 0xb2 | 0x04090000;
	  public static final int BULLETED_WINGDINGS_216 = 0xd8 | 0x04090000;
	  public static final int BULLETED_WINGDINGS_252 = 0xfc | 0x04090000;
  }
  
  public static class Numbering{
	  /**
	   * The custom and the three Korean-style codes are negative (-15, -1, -2, -3) while the
	   * others are positive; -1 equals WriteConstants.UNDEFINED, so a field holding UNDEFINED
	   * matches NUMBERING_DECIMAL_ENCLOSED.
	   */
	  public static final int NUMBERING_CUSTOM = 0xfffffff1;
	  public static final int NUMBERING_DECIMAL_ENCLOSED = 0xffffffff;
	  public static final int NUMBERING_GANADA_BRACE = 0xfffffffe;
	  public static final int NUMBERING_CHOSUNG_BRACE = 0xfffffffd;
	  public static final int NUMBERING_ALPHA_UPPER_DOT = 67698713;
	  public static final int NUMBERING_DECIMAL_DOT = 67698703;
	  public static final int NUMBERING_ROMAN_UPPER_DOT = 67698707;
	  public static final int NUMBERING_ALPHA_LOWER_DOT = 1133675916;
	  public static final int NUMBERING_ROMAN_LOWER_DOT = 67698715;
	  public static final int NUMBERING_ALPHA_LOWER_BRACE = 1048498582;
	  public static final int NUMBERING_DECIMAL_BRACE = 1865863270;
  }
  
  public static class MouseEvent {
	  /**
	   * The three codes take the top of the int range, 2147483645 to 2147483647
	   * (Integer.MAX_VALUE), far from small event codes; adding 1 to RIGHT_UP overflows to
	   * Integer.MIN_VALUE, the same value as INT32_UNDEFINED.
	   */
	  public static final int WHELL_SCROLL = 0x7fffffff - 2;
  	public static final int RIGHT_DOWN = 0x7fffffff - 1;
  	public static final int RIGHT_UP = 0x7fffffff;
  }
  
  public static class Save {
	  /**
	   * String keys that name the save-as and exit actions; compare them with equals, not ==.
	   */
	  public static final String EXTRA_SAVEAS = "write.action.save.saveas";
	  public static final String EXTRA_EXIT = "write.action.save.exit";
  }

  public static class NativeAction {
    public static class Id {
      /**
       * Action ids are not contiguous: the shape actions sit below 200 and the table actions in
       * the 200000 range, so they can only be matched by name.
       */
      public static final int INSERT_AUTO_SHAPE = 57;
      public static final int ADD_TEXT_IN_SHAPE = 98;
      public static final int POSITION_SHAPE_WITH_TEXT_WRAPPING = 116;
      public static final int ALIGN_SHAPE = 117;
      public static final int DISTRIBUTE_SHAPE = 118;
      public static final int SPLIT_CELLS = 200018;
      public static final int DISTRIBUTE_TABLE_ROWS = 200049;
      public static final int DISTRIBUTE_TABLE_COLUMNS = 200050;
    }

    public static class ZIndexAction {
      /**
       * Stacking moves: 0 and 2 move one step forward or back, while 1 and 3 move to the front or
       * the back.
       */
      public static final int BRING_FORWARD = 0;
      public static final int BRING_TO_FRONT = 1;
      public static final int SEND_BACKWARD = 2;
      public static final int SEND_TO_BACK = 3;
    }

    public static class WrapTypeAction {
      /**
       * Wrap types run 0 to 7 with no gaps, starting with in-line placement at 0.
       */
      public static final int WRAP_TYPE_IN_LINE_WITH_TEXT = 0;
      public static final int WRAP_TYPE_SQUARE = 1;
      public static final int WRAP_TYPE_TIGHT = 2;
      public static final int WRAP_TYPE_TEXT_BEHIND = 3;
      public static final int WRAP_TYPE_TEXT_INFRONT = 4;
      public static final int WRAP_TYPE_THROUGH = 5;
      public static final int WRAP_TYPE_TOP_AND_BOTTOM = 6;
      public static final int WRAP_TYPE_TEXT_BEHIND_FRONT = 7;
    }

    public static class CellAlignmentAction {
      /**
       * Each code is row times 3 plus column, with rows top, center, bottom and columns left,
       * center, right counted from 0: BOTTOM_RIGHT is 2*3+2 = 8 and CENTER_LEFT is 1*3+0 = 3.
       */
      public static final int TOP_LEFT = 0;
      public static final int TOP_CENTER = 1;
      public static final int TOP_RIGHT = 2;
      public static final int CENTER_LEFT = 3;
      public static final int CENTER = 4;
      public static final int CENTER_RIGHT = 5;
      public static final int BOTTOM_LEFT = 6;
      public static final int BOTTOM_CENTER = 7;
      public static final int BOTTOM_RIGHT = 8;
    }

    public static class DeleteCells {
      /**
       * After deleting cells, 0 and 1 shift the remaining cells, while 2 and 3 remove whole rows
       * or columns.
       */
      public static final int SHIFT_LEFT = 0;
      public static final int SHIFT_UP = 1;
      public static final int ENTIRE_ROW = 2;
      public static final int ENTIRE_COLUMN = 3;
    }
  }

  public static class NodeType {
    /**
     * Composite nodes are 0 to 13 and runs are 14 to 32, but NODE_COMPOSITE_CONTENT (33) and
     * NODE_RUN_BINDATA (34) come after those blocks, so a range test such as type <=
     * NODE_COMPOSITE_PARAGRAPH misses a composite; NODE_NONE is the last value, 35.
     */
    public static final int NODE_COMPOSITE_BODY = 0;
    public static final int NODE_COMPOSITE_HEADER = 1;
    public static final int NODE_COMPOSITE_FOOTER = 2;
    public static final int NODE_COMPOSITE_TEXTBOX = 3;
    public static final int NODE_COMPOSITE_COMMENT = 4;
    public static final int NODE_COMPOSITE_FOOTNOTE = 5;
    public static final int NODE_COMPOSITE_ENDNOTE = 6;
    public static final int NODE_COMPOSITE_NUMBERING = 7;
    public static final int NODE_COMPOSITE_NUMBERING_SPACE = 8;
    public static final int NODE_COMPOSITE_SECTION = 9;
    public static final int NODE_COMPOSITE_TABLE = 10;
    public static final int NODE_COMPOSITE_ROW = 11;
    public static final int NODE_COMPOSITE_CELL = 12;
    public static final int NODE_COMPOSITE_PARAGRAPH = 13;
    public static final int NODE_RUN_TEXT = 14;
    public static final int NODE_RUN_SYMBOL = 15;
    public static final int NODE_RUN_TAB = 16;
    public static final int NODE_RUN_SHAPE = 17;
    public static final int NODE_RUN_SOFT_BREAK = 18;
    public static final int NODE_RUN_PARAGRAPH_BREAK = 19;
    public static final int NODE_RUN_COLUMN_BREAK = 20;
    public static final int NODE_RUN_SECTION_BREAK = 21;
    public static final int NODE_RUN_PAGE_BREAK = 22;
    public static final int NODE_RUN_BOOKMARK = 23;
    public static final int NODE_RUN_COMMENT = 24;
    public static final int NODE_RUN_FOOTNOTE = 25;
    public static final int NODE_RUN_ENDNOTE = 26;
    public static final int NODE_RUN_FOOTNOTE_REF = 27;
    public static final int NODE_RUN_ENDNOTE_REF = 28;
    public static final int NODE_RUN_BEGIN_FIELD = 29;
    public static final int NODE_RUN_SEPARATE_FIELD = 30;
    public static final int NODE_RUN_END_FIELD = 31;
    public static final int NODE_RUN_ROW_BREAK = 32;
    public static final int NODE_COMPOSITE_CONTENT = 33;
    public static final int NODE_RUN_BINDATA = 34;
    public static final int NODE_NONE = 35;
  }
}
