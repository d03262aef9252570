/*
 * Imports the styles part into the Workbook: fonts into book.formatTable, xfs into
 * book.cellFormats, dxfs into book.dxfTable, number formats into book.numberFormats and indexed
 * colors into the color table. parse decodes the part into readBuffer and walks it with a
 * hand-written character state machine. getTag maps each element's local name to a TAG_ id, and
 * processStartTag/processEndTag dispatch on it while keeping tagStack in step, so handlers can
 * test the parent element. Fields such as cellFont, fill, border and cellFormat hold the element
 * being built while it is open. Fills and borders are looked up by position when each xf is read,
 * so they must precede cellXfs.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.common.framework.context.ImportErrorInfo;
import com.tf.common.i18n.LocaleProvider;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.BorderProperty;
import com.tf.spreadsheet.doc.format.ByteProperty;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.CellFormatTable;
import com.tf.spreadsheet.doc.format.ColorPalette;
import com.tf.spreadsheet.doc.format.ColorProperty;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.doc.format.FormatException;
import com.tf.spreadsheet.doc.format.FormatList;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.spreadsheet.doc.format.GradientFill;
import com.tf.spreadsheet.doc.format.GradientFillProperty;
import com.tf.spreadsheet.doc.format.GradientStop;
import com.tf.spreadsheet.doc.format.GradientStopListProperty;
import com.tf.spreadsheet.doc.format.IntProperty;
import com.tf.spreadsheet.doc.format.NumberFormat2;
import com.tf.spreadsheet.doc.format.ShortProperty;
import com.tf.spreadsheet.doc.format.StringProperty;
import com.tf.spreadsheet.doc.util.ColorValue;
import com.tf.spreadsheet.filter.BiffPalette;
import com.tf.spreadsheet.filter.BiffUtil;
import com.seltatec.io.BinarySource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.xml.sax.SAXException;

/**
 * xl\styles.xml Part의 Sax파서
 */
public class StyleImporter2 extends XMLPartImporter implements ColorPalette {

    // Tags
    protected static final int TAG_STYLESHEET = 0;

    /**
     * Element ids returned by getTag and switched on in processStartTag and processEndTag. Any
     * name not listed here maps to -1, which is still pushed and popped on tagStack so the stack
     * stays balanced.
     */
    protected static final int TAG_FONTS = 1;

    protected static final int TAG_FONT = 2;

    protected static final int TAG_SZ = 3;

    protected static final int TAG_COLOR = 4;

    protected static final int TAG_NAME = 5;

    protected static final int TAG_FAMILY = 6;

    protected static final int TAG_SCHEME = 7;

    protected static final int TAG_FILLS = 8;

    protected static final int TAG_FILL = 9;

    protected static final int TAG_PATTERNFILL = 10;

    protected static final int TAG_BORDERS = 11;

    protected static final int TAG_BORDER = 12;

    protected static final int TAG_LEFT = 13;

    protected static final int TAG_RIGHT = 14;

    protected static final int TAG_TOP = 15;

    protected static final int TAG_BOTTOM = 16;

    protected static final int TAG_DIAGONAL = 17;

    protected static final int TAG_XF = 18;

    protected static final int TAG_ALIGNMENT = 19;

    protected static final int TAG_CELLXFS = 20;

    protected static final int TAG_PROTECTION = 21;

    protected static final int TAG_DXF = 22;

    protected static final int TAG_NUMFMTS = 23;

    protected static final int TAG_NUMFMT = 24;

    protected static final int TAG_B = 25;

    protected static final int TAG_I = 26;

    protected static final int TAG_U = 27;

    protected static final int TAG_STRIKE = 28;

    protected static final int TAG_FGCOLOR = 29;

    protected static final int TAG_BGCOLOR = 30;

    protected static final int TAG_VERTALIGN = 31;

    protected static final int TAG_INDEXEDCOLORS = 32;

    protected static final int TAG_RGBCOLOR = 33;

    protected static final int TAG_GRADIENTFILL = 34;

    protected static final int TAG_STOP = 35;

    protected static final int TAG_FALLBACK = 36;

    protected static final int TAG_CELLSTYLES = 37;

    protected static final int TAG_CELLSTYLEXFS = 38;

    // Sax States
    protected static final byte STATE_CONTENTS = 0;

    /**
     * States of the character loop in parse. Each state decides what the next character of
     * readBuffer means, such as part of a tag name, part of an attribute value or plain content.
     */
    protected static final byte STATE_TAG = 1;

    protected static final byte STATE_TAG_NAME = 2;

    protected static final byte STATE_ATTR = 3;

    protected static final byte STATE_ATTR_NAME = 4;

    protected static final byte STATE_ATTR_SPACE = 5;

    protected static final byte STATE_ATTR_EQUAL = 6;

    protected static final byte STATE_ATTR_VALUE = 7;

    protected static final byte STATE_ATTR_VALUE_ENDING = 8;

    protected static final byte STATE_TAG_EMPTY_ELEMENT_ENDING = 9;

    protected static final byte STATE_TAG_ENDING = 10;

    protected static final byte STATE_TAG_ENDING_NAME = 11;

    protected static final byte STATE_TAG_ENDING_SPACE = 12;

    protected static final byte STATE_ESCAPING = 13;

    protected static final byte STATE_DECLARATION = 14;

    protected static final byte STATE_COMMENT = 15;
    /**
     * Entered on whitespace after an attribute's closing quote. A letter starts the next attribute
     * name, and '/' or '>' ends the start tag.
     */
    protected static final byte STATE_ATTR_VALUE_ENDING_SPACE = 16;

    // Char arrays in tags, attributes to compare
    protected static final char[] CHAR_ARRAY_TAG_STYLESHEET = "styleSheet".toCharArray();

    /**
     * Each array is compared only against the local name, the characters after any "prefix:", so
     * both "font" and "x:font" match. The comparison is case-sensitive, so "Fallback" matches only
     * with a capital F.
     */
    protected static final char[] CHAR_ARRAY_TAG_FONTS = "fonts".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_FONT = "font".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_SZ = "sz".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_COLOR = "color".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_NAME = "name".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_FAMILY = "family".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_SCHEME = "scheme".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_FILLS = "fills".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_FILL = "fill".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_PATTERNFILL = "patternFill".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_BORDERS = "borders".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_BORDER = "border".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_LEFT = "left".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_RIGHT = "right".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_TOP = "top".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_BOTTOM = "bottom".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_DIAGONAL = "diagonal".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_XF = "xf".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_ALIGNMENT = "alignment".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_CELLXFS = "cellXfs".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_PROTECTION = "protection".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_DXF = "dxf".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_NUMFMTS = "numFmts".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_NUMFMT = "numFmt".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_B = "b".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_I = "i".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_U = "u".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_VERTALIGN = "vertAlign".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_STRIKE = "strike".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_FGCOLOR = "fgColor".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_BGCOLOR = "bgColor".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_INDEXEDCOLORS = "indexedColors".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_RGBCOLOR = "rgbColor".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_GRADIENTFILL = "gradientFill".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_STOP = "stop".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_FALLBACK = "Fallback".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_CELLSTYLES = "cellStyles".toCharArray();

    protected static final char[] CHAR_ARRAY_TAG_CELLSTYLEXFS = "cellStyleXfs".toCharArray();

    /**
     * Buffer increase size
     */
    protected static final int BUFFER_INCREASE_SIZE = 10240;

    protected static final int READ_BUFFER_SIZE = 8388608;

    /**
     * Points at book.cellFormats while cellXfs is open, and is written back and cleared when
     * cellXfs ends. Each finished xf is added to it.
     */
    private CellFormatTable cellFormatMgr;

    /**
     * Set from book.formatTable when fonts starts, with its count reset to 0 so the part's fonts
     * replace the existing ones. Every finished font directly under fonts or Fallback is added to
     * it.
     */
    private FormatTable cellFontMgr;
    /**
     * Set to book.numberFormats on numFmts start and cleared at the end of cellXfs. While it is
     * null, setNumFmts drops formats that are outside a dxf.
     */
    private FormatList formatStrMgr;
    private Workbook book;

    /** cellFontMgr에 저장될 CellFont */
    private ColumnFormat cellFont;

    /** cellFromatMgr에 저장될 CellFormat */
    private CellFormat cellFormat;

    /**
     * Non-null only between a dxf start tag and its end tag. While it is set, the font, fill,
     * border and number-format handlers write dxf properties instead of filling cellFont, fill or
     * the number format list.
     */
    private DifferentialCellFormat differentialCellFormat;

    /**
     * Fills in document order; setCellFormat picks one by the xf's fillId position. A new list is
     * created at fills start and again at dxf start, and it is set to null when cellXfs ends.
     */
    private List<Fill> fills;

    private Fill fill;

    /**
     * Borders in document order, indexed by the xf's borderId. A dxf start tag replaces this list,
     * so borders inside a dxf never reach the list the xfs index into.
     */
    private List<Border> borders;

    private Border border;

    private GradientFill gradient;

    /**
     * rgbColor values inside indexedColors, keyed by their zero-based position written as a
     * decimal string. For example, the ninth rgbColor is stored under "8".
     */
    HashMap<String, String> indexedColorMap = null;

    /**
     * Position of the next rgbColor. It is advanced on each rgbColor end tag, even one with no rgb
     * attribute, so later entries keep their positions. It is reset only when indexedColors ends.
     */
    private int indexedColorCount = 0;

    /**
     * Start of the local name inside buffer. It is the index just past the last ':' of the tag
     * name, or 0 when there is no prefix.
     */
    protected int localNameOffset;

    /**
     * Scratch area for the current tag name, attribute name, attribute value or content text.
     * index is its fill count, and it grows through checkBufferSize.
     */
    protected char[] buffer = new char[BUFFER_INCREASE_SIZE];

    protected char[] characterBuffer = new char[BUFFER_INCREASE_SIZE];

    protected int characterBufferIndex;

    /**
     * Attributes of the current start tag. They are cleared whenever a '<' opens a new tag, so
     * values never carry over to the next element.
     */
    protected CVWorksheetImporter2.SimpleArrayMap attrs = new CVWorksheetImporter2.SimpleArrayMap();

    /**
     * Read position in readBuffer. It is advanced by the main loop, by look-ahead in comment and
     * entity handling, and by the cellStyles and cellStyleXfs skip in processStartTag.
     */
    protected int bufferIndex;

    protected int index;

    protected int[][] indexTable;

    /**
     * The whole decoded part. Handlers that skip elements read it directly, and it is released
     * when parse finishes.
     */
    protected char[] readBuffer; // 파일시작부터 끝까지 쫙 펼치는것이다.

    /**
     * Id of the tag just named, from getTag. It is -1 for names not in the table, which makes
     * processStartTag and processEndTag return false.
     */
    protected int currentTag = -1;

    /**
     * Ids of the open elements, with the innermost on top. Start handlers run after the push, so
     * the parent sits at size-2. End handlers run after the pop, so the parent is on top.
     */
    protected Stack<Integer> tagStack = new Stack<Integer>();

    private BiffUtil formatMgr;

    /**
     * Stops of the gradient being read, in document order. The list is handed to the dxf as an
     * extension property when the gradient ends.
     */
    private ArrayList<GradientStop> gradientStops;

    /**
     * Position of the current stop. It keeps the previous stop's value if a stop has no position
     * attribute.
     */
    private double position;

    /**
     * Color parsed from the color child of the current stop. It is used when the stop ends and is
     * not reset between stops.
     */
    private ColorValue gradientColor;

    /**
     * Keeps the workbook that every handler writes into. The part location and binary source go to
     * the base importer, which supplies getInputStream.
     */
    public StyleImporter2(Workbook book, XMLPartImporter parent, TfIoFile workbookPart,
            String filepath, BinarySource _binarySource) throws PartNotFoundException {
        super(parent, workbookPart, filepath, _binarySource);
        this.book = book;
        formatMgr = new BiffUtil(true);
    }

    @Override
    public boolean doImport() {

        // Only SAXException and IOException turn the result to false. Unchecked exceptions, such
        // as a NumberFormatException from a malformed number attribute, propagate to the caller.
        boolean isSuccess = true;
        InputStream inputStream = null;
        try {
            inputStream = getInputStream();
            parse(inputStream);
        } catch (SAXException e1) {
            TFLog.trace(TFLog.Category.CALC, e1.getMessage(), e1);
            isSuccess = false;
        } catch (IOException e1) {
            TFLog.trace(TFLog.Category.CALC, e1.getMessage(), e1);
            isSuccess = false;
        } finally {
            // The stream is closed whether parsing succeeded or not. A failure to close is ignored
            // and does not change the result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                // too many warnings
            }
        }
        return isSuccess;
    }

    /*
     * *****************************************************************************************
     * *********************** 여기서부터는 SAX 파서
     * *************************************************
     * ************************************************************************************
     */

    private void parse(InputStream is) throws SAXException {

        // index is the fill count of buffer and is reset here so nothing is left over from an
        // earlier import.
        int cch = 0;
        index = 0;
        tagStack.clear();
        InputStreamReader reader = null;
        try {
            // available() sizes the char array. UTF-8 decoding never yields more chars than bytes,
            // so the array is large enough when available() reports the whole part. A size of zero
            // or less returns with nothing imported, and doImport still reports success.
            cch = is.available();
            if (cch <= 0) {
                return;
            }
            reader = new InputStreamReader(is, "utf8");
            readBuffer = new char[cch];

            // cch is replaced by the number of chars actually decoded. It bounds the loop below,
            // so spare slots from multi-byte characters are never scanned.
            cch = reader.read(readBuffer);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            return;
        }

        // sax.
        bufferIndex = 0;
        String namestr = null;
        int state = STATE_CONTENTS;

        // One pass over the chars. Each character moves the state machine, and handlers fire when
        // a start or end tag closes with '>' or '/>'.
        while (bufferIndex < cch) {

            char ch = readBuffer[bufferIndex++];

            switch (state) {
            // Text between tags is gathered into buffer, with '&' switching to entity decoding,
            // and a '<' opens a tag.
            case STATE_CONTENTS:
                // Start/End of tag or content
                if (ch == '<') {
                    state = STATE_TAG;
                } else if (ch == '&') {
                    state = STATE_ESCAPING;
                } else {
                    // Content is only collected here. It is overwritten when the next tag name
                    // begins at buffer[0].
                    checkBufferSize();
                    buffer[index++] = ch;
                    break;
                }
                break;
            case STATE_TAG:
                // Every tag, start or end, clears attrs. The attributes read later therefore
                // always belong to the tag being processed.
                attrs.clear();
                // A tag name must start with an ASCII letter. It is copied from buffer[0] with no
                // prefix assumed until a ':' appears.
                if (isLetter(ch)) {
                    buffer[0] = ch;
                    index = 1;
                    localNameOffset = 0;
                    state = STATE_TAG_NAME;
                } else if (ch == '/') {
                    state = STATE_TAG_ENDING;
                } else if (ch == '?') {
                    state = STATE_DECLARATION;
                } else if (ch == '!') { // <!-- 인 경우
                    // Looks two chars ahead for "<!--". Any other "<!" form stays in this state,
                    // and the following characters are read as a tag start.
                    if (readBuffer[bufferIndex] == '-' && readBuffer[bufferIndex + 1] == '-') {
                        state = STATE_COMMENT;
                        bufferIndex += 2;
                    } // don't care instruction (ex.<![CDATA[ or <!（blanks）
                      // blank >)
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            case STATE_COMMENT:
                // instruction tags, comment tags
                if (ch == '-') { // end of comment must be "-->"
                    if (readBuffer[bufferIndex] != '-' || readBuffer[bufferIndex + 1] != '>') {
                        throw new SAXException("Illegal comment.");
                    }
                    index = 0;
                    bufferIndex += 2;
                    state = STATE_CONTENTS;
                }
                break;
            case STATE_DECLARATION:
                // Everything up to "?>" is skipped, so the XML declaration and processing
                // instructions have no effect.
                if (ch == '?' && readBuffer[bufferIndex] == '>') {
                    bufferIndex += 1;
                    state = STATE_CONTENTS;
                }
                break;
            case STATE_ESCAPING:
                // ch is the first character after '&'. Known entities write one decoded char. A
                // near miss writes '&' and ch back, and the remaining characters are then read as
                // content.
                checkBufferSize();

                if (ch == 'l') {
                    if (readBuffer[bufferIndex] == 't' && readBuffer[bufferIndex + 1] == ';') {
                        buffer[index++] = '<';
                        bufferIndex += 2;
                    } else {
                        buffer[index++] = '&';
                        buffer[index++] = ch;
                    }
                } else if (ch == 'g') {
                    if (readBuffer[bufferIndex] == 't' && readBuffer[bufferIndex + 1] == ';') {
                        buffer[index++] = '>';
                        bufferIndex += 2;
                    } else {
                        buffer[index++] = '&';
                        buffer[index++] = ch;
                    }
                } else if (ch == 'q') {
                    if (readBuffer[bufferIndex] == 'u' && readBuffer[bufferIndex + 1] == 'o'
                            && readBuffer[bufferIndex + 2] == 't' && readBuffer[bufferIndex + 3] == ';') {
                        buffer[index++] = '"';
                        bufferIndex += 4;
                    } else {
                        buffer[index++] = '&';
                        buffer[index++] = ch;
                    }
                } else if (ch == 'a') {
                    // Both "&amp;" and "&apos;" start with 'a', so the following char picks the
                    // branch. Any other follower drops the 'a' and tries the next char as an
                    // entity start.
                    if (readBuffer[bufferIndex] == 'm') {
                        if (readBuffer[bufferIndex + 1] == 'p' && readBuffer[bufferIndex + 2] == ';') {
                            buffer[index++] = '&';
                            bufferIndex += 3;
                        } else {
                            buffer[index++] = '&';
                            buffer[index++] = ch;
                        }
                    } else if (readBuffer[bufferIndex] == 'p') {
                        if (readBuffer[bufferIndex + 1] == 'o' && readBuffer[bufferIndex + 2] == 's'
                                && readBuffer[bufferIndex + 3] == ';') {
                            buffer[index++] = '\'';
                            bufferIndex += 4;
                        } else {
                            buffer[index++] = '&';
                            buffer[index++] = ch;
                        }
                    } else {
                        // stays in the escaping state
                        break;
                    }
                } else if (ch == '#') {
                    // numeric character reference
                    int cnt = 0;
                    // Handles "&#65;" and "&#x41;". For example, digits 4 and 1 in base 16 give
                    // 4*16+1 = 65, which is 'A'. Letters are taken as hex digits in either case.
                    int x = 10; // digit
                    int pre = bufferIndex;

                    if (readBuffer[bufferIndex] == 'x') {
                        x = 16;
                        bufferIndex++;
                    }

                    int result = 0;
                    // Reads digits up to ';'. At most seven characters are consumed before the
                    // attempt counts as malformed.
                    while (readBuffer[bufferIndex] != ';' && bufferIndex < cch && cnt <= 6) {
                        if (isDigit(readBuffer[bufferIndex])) {
                            result = result * x + (readBuffer[bufferIndex] - '0');
                        } else if (isLetter(readBuffer[bufferIndex])) {
                            if (readBuffer[bufferIndex] >= 'A' && readBuffer[bufferIndex] <= 'F') {
                                result = result * x + (readBuffer[bufferIndex] - 'A' + 10);
                            } else {
                                result = result * x + (readBuffer[bufferIndex] - 'a' + 10);
                            }
                        }
                        bufferIndex++;
                        cnt++;
                    }
                    // On success the ';' is skipped. Otherwise '&' and '#' are written literally
                    // and bufferIndex is rewound, so the digits come back as ordinary content.
                    if (cnt <= 6 && bufferIndex < cch) {
                        buffer[index++] = (char) result;
                        bufferIndex++;
                    } else { // 문법이 틀린경우 그냥 넘어간다.
                        buffer[index++] = '&';
                        buffer[index++] = ch;
                        bufferIndex = pre;
                    }
                } else {
                    // stays in the escaping state
                    break;
                }

                // Only a handled entity reaches this point. The cases that break out early remain
                // in the escaping state.
                state = STATE_CONTENTS;
                break;
            case STATE_TAG_NAME:
                // Tag name
                if (isLetter(ch) || isDigit(ch) || ch == ':') {
                    buffer[index++] = ch;
                    // localNameOffset moves past each ':', so for "x:numFmt" it is 2 and getTag
                    // sees the 6 chars "numFmt".
                    if (ch == ':') {
                        localNameOffset = index;
                    }
                } else if (ch == '/') {
                    // A '/' right after the name, as in "<b/>", resolves the tag now. Both
                    // handlers run once the '>' arrives.
                    currentTag = getTag();
                    state = STATE_TAG_EMPTY_ELEMENT_ENDING;
                } else if (isWhiteSpace(ch)) {
                    currentTag = getTag();
                    state = STATE_ATTR;
                } else if (ch == '>') {
                    // A start tag without attributes is dispatched at once, and buffer is reset
                    // for content.
                    currentTag = getTag();
                    processStartTag();
                    index = 0;
                    state = STATE_CONTENTS;
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            case STATE_TAG_ENDING:
                // An end tag name must start with a letter. Its prefix handling matches the
                // start-tag path, so "</x:font>" resolves to the same id as "<x:font>".
                if (isLetter(ch)) {// 시작문자는 날려진다.
                    buffer[0] = ch;
                    index = 1;
                    localNameOffset = 0;
                    state = STATE_TAG_ENDING_NAME;
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            case STATE_TAG_ENDING_NAME:
                if (isLetter(ch) || isDigit(ch) || ch == ':') {
                    buffer[index++] = ch;
                    if (ch == ':') {
                        localNameOffset = index;
                    }
                } else if (ch == '>') {
                    // The end handler relies on currentTag for its switch. The tag stack is popped
                    // regardless of whether the name matches the open element.
                    currentTag = getTag();
                    processEndTag();
                    index = 0;
                    state = STATE_CONTENTS;
                } else if (isWhiteSpace(ch)) {
                    currentTag = getTag();
                    state = STATE_TAG_ENDING_SPACE;
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            // Whitespace is allowed between an end tag's name and '>'. getTag runs again on the
            // unchanged buffer and gives the same id.
            case STATE_TAG_ENDING_SPACE:
                if (ch == '>') {
                    currentTag = getTag();
                    processEndTag();
                    index = 0;
                    state = STATE_CONTENTS;
                } else if (isWhiteSpace(ch)) {
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            case STATE_TAG_EMPTY_ELEMENT_ENDING:
                // An empty element such as "<sz val="11"/>" calls processStartTag and then
                // processEndTag with the same currentTag. Its push and pop therefore cancel out.
                if (ch == '>') {
                    processStartTag();
                    processEndTag();
                    index = 0;
                    state = STATE_CONTENTS;
                } else if (isWhiteSpace(ch)) {
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            // Between attributes, a letter begins a new name, and '/' or '>' ends the tag. An
            // attribute name can't start with a digit, ':' or '_'.
            case STATE_ATTR:
                if (isLetter(ch)) {
                    buffer[0] = ch;
                    index = 1;
                    state = STATE_ATTR_NAME;
                } else if (ch == '/') {
                    state = STATE_TAG_EMPTY_ELEMENT_ENDING;
                } else if (ch == '>') {
                    processStartTag();
                    index = 0;
                    state = STATE_CONTENTS;
                } else if (isWhiteSpace(ch)) {
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            case STATE_ATTR_NAME:
                if (isLetter(ch) || isDigit(ch) || ch == ':') {
                    buffer[index++] = ch;
                } else if (isWhiteSpace(ch)) {
                    // The attribute name is kept in namestr until its value's closing quote. The
                    // full name, including any "prefix:", is used as the key.
                    namestr = new String(buffer, 0, index);
                    state = STATE_ATTR_SPACE;
                } else if (ch == '=') {
                    namestr = new String(buffer, 0, index);
                    state = STATE_ATTR_EQUAL;
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            case STATE_ATTR_SPACE:
                if (isWhiteSpace(ch)) {
                    state = STATE_ATTR_SPACE;
                } else if (ch == '=') {
                    state = STATE_ATTR_EQUAL;
                } else {
                    throw new SAXException("Illegal tag name.");
                }
                break;
            // Only a double quote opens a value. Every other character, including a single quote,
            // is skipped in this state.
            case STATE_ATTR_EQUAL:
                if (ch == '"') {
                    index = 0;
                    state = STATE_ATTR_VALUE;
                }
                break;
            case STATE_ATTR_VALUE:
                // The value is entity-decoded by decodeEntities before being stored under namestr.
                // Raw '&' sequences are copied into buffer unchanged while the value is read.
                if (ch == '"') {
                    if (namestr != null) {
                        attrs.put(namestr, decodeEntities(new String(buffer, 0, index)));
                    }
                    state = STATE_ATTR_VALUE_ENDING;
                } else {
                    checkBufferSize();
                    buffer[index++] = ch;
                }
                break;
            // After a value, whitespace leads to the next attribute, and '/' or '>' closes the
            // tag. Any other char is ignored.
            case STATE_ATTR_VALUE_ENDING:
                if (isWhiteSpace(ch)) {
                    state = STATE_ATTR_VALUE_ENDING_SPACE;
                } else if (ch == '/') {
                    state = STATE_TAG_EMPTY_ELEMENT_ENDING;
                } else if (ch == '>') {
                    processStartTag();
                    index = 0;
                    state = STATE_CONTENTS;
                }
                break;
            case STATE_ATTR_VALUE_ENDING_SPACE:
                if (isLetter(ch)) {
                    buffer[0] = ch;
                    index = 1;
                    state = STATE_ATTR_NAME;
                } else if (ch == '/') {
                    state = STATE_TAG_EMPTY_ELEMENT_ENDING;
                } else if (ch == '>') {
                    processStartTag();
                    index = 0;
                    state = STATE_CONTENTS;
                }
                break;
            default:
                throw new SAXException("Illegal state.");

            }
        }

        // The decoded text is dropped so it is not held after import.
        readBuffer = null;
    }

    /**
     * Switches on the local name length (index - localNameOffset) so only names of that length are
     * compared. For example, "x:numFmts" gives 9 - 2 = 7, which matches numFmts in the 7 case.
     * Returns -1 for names that are not in the table.
     */
    protected int getTag() {
        switch (index - localNameOffset) {
        case 4:
            if (match(buffer, CHAR_ARRAY_TAG_FONT, index, localNameOffset)) {
                return TAG_FONT;
            } else if (match(buffer, CHAR_ARRAY_TAG_NAME, index, localNameOffset)) {
                return TAG_NAME;
            } else if (match(buffer, CHAR_ARRAY_TAG_FILL, index, localNameOffset)) {
                return TAG_FILL;
            } else if (match(buffer, CHAR_ARRAY_TAG_LEFT, index, localNameOffset)) {
                return TAG_LEFT;
            } else if (match(buffer, CHAR_ARRAY_TAG_STOP, index, localNameOffset)) {
                return TAG_STOP;
            }
            break;
        case 5:
            if (match(buffer, CHAR_ARRAY_TAG_RIGHT, index, localNameOffset)) {
                return TAG_RIGHT;
            } else if (match(buffer, CHAR_ARRAY_TAG_FONTS, index, localNameOffset)) {
                return TAG_FONTS;
            } else if (match(buffer, CHAR_ARRAY_TAG_COLOR, index, localNameOffset)) {
                return TAG_COLOR;
            } else if (match(buffer, CHAR_ARRAY_TAG_FILLS, index, localNameOffset)) {
                return TAG_FILLS;
            }
            break;
        case 3:
            if (match(buffer, CHAR_ARRAY_TAG_TOP, index, localNameOffset)) {
                return TAG_TOP;
            } else if (match(buffer, CHAR_ARRAY_TAG_DXF, index, localNameOffset)) {
                return TAG_DXF;
            }
            break;
        case 9:
            if (match(buffer, CHAR_ARRAY_TAG_ALIGNMENT, index, localNameOffset)) {
                return TAG_ALIGNMENT;
            } else if (match(buffer, CHAR_ARRAY_TAG_VERTALIGN, index, localNameOffset)) {
                return TAG_VERTALIGN;
            }
            break;
        case 10:
            if (match(buffer, CHAR_ARRAY_TAG_STYLESHEET, index, localNameOffset)) {
                return TAG_STYLESHEET;
            } else if (match(buffer, CHAR_ARRAY_TAG_PROTECTION, index, localNameOffset)) {
                return TAG_PROTECTION;
            } else if (match(buffer, CHAR_ARRAY_TAG_CELLSTYLES, index, localNameOffset)) {
                return TAG_CELLSTYLES;
            }

            break;
        case 6:
            if (match(buffer, CHAR_ARRAY_TAG_SCHEME, index, localNameOffset)) {
                return TAG_SCHEME;
            } else if (match(buffer, CHAR_ARRAY_TAG_NUMFMT, index, localNameOffset)) {
                return TAG_NUMFMT;
            } else if (match(buffer, CHAR_ARRAY_TAG_STRIKE, index, localNameOffset)) {
                return TAG_STRIKE;
            } else if (match(buffer, CHAR_ARRAY_TAG_BORDER, index, localNameOffset)) {
                return TAG_BORDER;
            } else if (match(buffer, CHAR_ARRAY_TAG_BOTTOM, index, localNameOffset)) {
                return TAG_BOTTOM;
            } else if (match(buffer, CHAR_ARRAY_TAG_FAMILY, index, localNameOffset)) {
                return TAG_FAMILY;
            }
            break;
        case 7:
            if (match(buffer, CHAR_ARRAY_TAG_BORDERS, index, localNameOffset)) {
                return TAG_BORDERS;
            } else if (match(buffer, CHAR_ARRAY_TAG_NUMFMTS, index, localNameOffset)) {
                return TAG_NUMFMTS;
            } else if (match(buffer, CHAR_ARRAY_TAG_CELLXFS, index, localNameOffset)) {
                return TAG_CELLXFS;
            } else if (match(buffer, CHAR_ARRAY_TAG_FGCOLOR, index, localNameOffset)) {
                return TAG_FGCOLOR;
            } else if (match(buffer, CHAR_ARRAY_TAG_BGCOLOR, index, localNameOffset)) {
                return TAG_BGCOLOR;
            }
            break;
        case 8:
            if (match(buffer, CHAR_ARRAY_TAG_DIAGONAL, index, localNameOffset)) {
                return TAG_DIAGONAL;
            } else if (match(buffer, CHAR_ARRAY_TAG_RGBCOLOR, index, localNameOffset)) {
                return TAG_RGBCOLOR;
            } else if (match(buffer, CHAR_ARRAY_TAG_FALLBACK, index, localNameOffset)) {
                return TAG_FALLBACK;
            }
            break;
        case 1:
            if (match(buffer, CHAR_ARRAY_TAG_B, index, localNameOffset)) {
                return TAG_B;
            } else if (match(buffer, CHAR_ARRAY_TAG_I, index, localNameOffset)) {
                return TAG_I;
            } else if (match(buffer, CHAR_ARRAY_TAG_U, index, localNameOffset)) {
                return TAG_U;
            }
            break;
        case 2:
            if (match(buffer, CHAR_ARRAY_TAG_SZ, index, localNameOffset)) {
                return TAG_SZ;
            } else if (match(buffer, CHAR_ARRAY_TAG_XF, index, localNameOffset)) {
                return TAG_XF;
            }
            break;
        case 11:
            if (match(buffer, CHAR_ARRAY_TAG_PATTERNFILL, index, localNameOffset)) {
                return TAG_PATTERNFILL;
            }
            // falls through
        case 12:
            if (match(buffer, CHAR_ARRAY_TAG_GRADIENTFILL, index, localNameOffset)) {
                return TAG_GRADIENTFILL;
            } else if (match(buffer, CHAR_ARRAY_TAG_CELLSTYLEXFS, index, localNameOffset)) {
                return TAG_CELLSTYLEXFS;
            }
            // falls through
        case 13:
            if (match(buffer, CHAR_ARRAY_TAG_INDEXEDCOLORS, index, localNameOffset)) {
                return TAG_INDEXEDCOLORS;
            }
            break;

        }
        return -1;
    }

    /**
     * Compares readBuffer[offset..max-1] with tmp from its start. Callers make sure the range
     * length fits tmp, for example through getTag's length switch.
     */
    protected boolean match(char[] readBuffer, char[] tmp, int max, int offset) {

        for (int i = offset, j = 0; i < max; i++, j++) {
            if (readBuffer[i] != tmp[j]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the parent of the element just pushed, the entry below the top. Returns -1 when the
     * element is the root or the stack holds only one entry.
     */
    private int getParentInStartTag() {
        if (tagStack.size() >= 2) {
            return tagStack.get(tagStack.size() - 2).intValue();
        } else {
            return -1;
        }

    }

    /**
     * Handles a start tag after pushing its id, using attrs for its attributes. Returns false for
     * unrecognized ids, which still stay on the stack until their end tag.
     */
    protected boolean processStartTag() {
        tagStack.push(currentTag);
        switch (currentTag) {
        case TAG_STYLESHEET:
            // Resets the cell format count to 0, so the xfs read from this part replace any
            // existing ones.
            book.cellFormats.setCount(0);
            break;
        case TAG_FONTS:
            cellFontMgr = book.formatTable;
            cellFontMgr.setCount(0);
            break;
        case TAG_FONT:
            // Starts a font with the default values given here: size 11, color index 0x38 and no
            // bold, italic or strikeout. Child elements then override these defaults one attribute
            // at a time.
            cellFont = new ColumnFormat(cellFontMgr.owner, 11f, (byte) 0x38, false, false,
                    (byte) 0, false, (byte) 0, (byte) 2);
            break;
        case TAG_SZ:
            String sz = attrs.get("val");
            if (sz != null) {
                // In a dxf the size is truncated to an int, so val="10.5" is stored as 10. Outside
                // a dxf, cellFont must already exist, which means the element sits inside font.
                double size = Double.parseDouble(sz);
                if (differentialCellFormat == null) {
                    cellFont.setSize((float) size);
                } else {
                    differentialCellFormat.setProperty(new IntProperty((byte) 0x24, (int) size));
                }
            }
            break;
        case TAG_COLOR:
            processColorStart();
            break;
        case TAG_NAME:
            String name = attrs.get("val");
            if (name != null) {
                if (differentialCellFormat == null) {
                    cellFont.setName(name);
                } else {
                    // The dxf font name is stored as a string property. Outside a dxf it goes
                    // straight to the current font.
                    differentialCellFormat.setProperty(new StringProperty((byte) 0x18, name));
                }
            }
            break;
        case TAG_FAMILY:
            if (getParentInStartTag() == TAG_FONTS) {
                String ff = attrs.get("val");
                if (ff != null) {
                    byte family = Byte.parseByte(ff);
                    cellFont.family = family;
                }
            }
            break;
        case TAG_SCHEME:
            if (getParentInStartTag() == TAG_DXF) {
                String scheme = attrs.get("val");
                if (scheme != null) {
                    // Only "none", "major" and "minor" produce a property, with codes 0, 1 and 2.
                    // Any other value breaks out without adding anything.
                    byte schemeProperty = 2;
                    if (scheme.equals("none")) {
                        schemeProperty = 0;
                    } else if (scheme.equals("major")) {
                        schemeProperty = 1;
                    } else if (!scheme.equals("minor")) {
                        break;
                    }
                    differentialCellFormat.addExtProperty(new ByteProperty((byte) 0x25,
                            schemeProperty));
                }
            }
            break;
        case TAG_FILLS:
            fills = new LinkedList<Fill>();
            break;
        case TAG_FILL:
            // Each fill starts with fillColor 0x39, patternType 0 and patternColor 0x38. Children
            // such as patternFill, fgColor and bgColor then overwrite these values.
            fill = new Fill((byte) 0x39, (byte) 0x0, (byte) 0x38);
            break;
        case TAG_PATTERNFILL:
            String patterns = attrs.get("patternType");
            if (patterns != null && fill != null) {
                // patternTypeSpecified records that the attribute was present. bgColor uses it to
                // tell a pattern type left at its default apart from one set explicitly.
                fill.patternTypeSpecified = true;
                fill.patternType = XlsxReadUtil.getPatternFillType(patterns);
                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new ByteProperty((byte) 0,
                            fill.patternType));
                }
            }
            break;
        case TAG_BORDERS:
            borders = new LinkedList<Border>();
            break;
        case TAG_BORDER:
            String diagonalUp = attrs.get("diagonalUp");
            // Only the literal "1" sets a bit: diagonalUp adds 0x2 and diagonalDown adds 0x1, so
            // both together give 0x3. All style and color fields start at 0.
            byte diagGrbit = 0;
            if (diagonalUp != null && diagonalUp.equals("1")) {
                diagGrbit |= 0x2;
            }
            String diagonalDown = attrs.get("diagonalDown");
            if (diagonalDown != null && diagonalDown.equals("1")) {
                diagGrbit |= 0x1;
            }
            border = new Border((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0, diagGrbit);
            break;
        case TAG_LEFT:
            // The side handlers expect border to be non-null, meaning they sit inside border. A
            // missing style attribute leaves the side at 0.
            String left = attrs.get("style");
            if (left != null) {
                border.leftStyle = XlsxReadUtil.getBorderIndex(left);
            }
            break;
        case TAG_RIGHT:
            String right = attrs.get("style");
            if (right != null) {
                border.rightStyle = XlsxReadUtil.getBorderIndex(right);
            }
            break;
        case TAG_TOP:
            String top = attrs.get("style");
            if (top != null) {
                border.topStyle = XlsxReadUtil.getBorderIndex(top);
            }
            break;
        case TAG_BOTTOM:
            String bottom = attrs.get("style");
            if (bottom != null) {
                border.bottomStyle = XlsxReadUtil.getBorderIndex(bottom);
            }
            break;
        case TAG_DIAGONAL:
            String diagonal = attrs.get("style");
            if (diagonal != null) {
                border.diagStyle = XlsxReadUtil.getBorderIndex(diagonal);
            }
            break;
        case TAG_XF:
            processXfStart();
            break;

        case TAG_ALIGNMENT:
            processAlignmentStart();
            break;
        case TAG_CELLXFS:
            // Only links the manager here. Each xf inside cellXfs is created in processXfStart and
            // added when its end tag arrives.
            cellFormatMgr = book.cellFormats;
            break;
        case TAG_PROTECTION:
            processProtectionStart();
            break;
        case TAG_DXF:
            // Opens a differential format. Fresh fill and border lists are created for its
            // children so they do not grow the lists that cellXfs indexes into.
            differentialCellFormat = new DifferentialCellFormat();
            fills = new LinkedList<Fill>();
            borders = new LinkedList<Border>();
            break;
        case TAG_NUMFMTS:
            formatStrMgr = book.numberFormats;
            break;
        case TAG_NUMFMT:
            setNumFmts(attrs);
            break;
        case TAG_B:
            String ts = attrs.get("val");
            // An element without val means true, as with "<b/>". In a dxf the bold flag becomes a
            // weight of 700 or 400.
            boolean isbold = true;
            if (ts != null) {
                isbold = XlsxReadUtil.isTrue(ts);
            }
            if (differentialCellFormat == null) {
                cellFont.setBold(isbold);
            } else {
                differentialCellFormat.setProperty(new ShortProperty((byte) 0x19, (short) (isbold ? 700
                        : 400)));
            }
            break;
        case TAG_I:
            String tt = attrs.get("val");
            boolean isItaric = true;
            if (tt != null) {
                isItaric = XlsxReadUtil.isTrue(tt);
            }
            if (differentialCellFormat == null) {
                cellFont.setItalic(isItaric);
            } else {
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x1c,
                        (byte) (isItaric ? 1 : 0)));
            }
            break;
        case TAG_U:
            String tu = attrs.get("val");
            // The raw val, which may be null, is passed to parseUnderline. The returned byte is
            // used for both the font and the dxf.
            byte u = ConditionalFormattingImporterUtil.parseUnderline(tu);
            if (differentialCellFormat == null) {
                cellFont.setUnderline(u);
            } else {
                differentialCellFormat.setProperty(new ShortProperty((byte) 0x1a, u));
            }
            break;
        case TAG_STRIKE:
            String s = attrs.get("val");
            boolean isStrike = true;
            if (s != null) {
                isStrike = XlsxReadUtil.isTrue(s);
            }
            if (differentialCellFormat == null) {
                cellFont.setStrikeout(isStrike);
            } else {
                if (isStrike) {
                    differentialCellFormat.setProperty(new ByteProperty((byte) 0x1d,
                            (byte) 1));
                } else {
                    differentialCellFormat.setProperty(new ByteProperty((byte) 0x1d,
                            (byte) 0));
                }
            }
            break;
        case TAG_FGCOLOR:
            if (fill != null) {
                // A color index of 0x38 is stored as 0x39 in the fill, while the dxf property
                // keeps the index as returned.
                byte pc = XlsxReadUtil.getColorIndex(attrs, book);
                if (pc != (byte) 0x38) {
                    fill.patternColor = pc;
                } else {
                    fill.patternColor = (byte) 0x39;// bgc라인 참고, 디폴트 백그라운드 색
                }

                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new ColorProperty((byte) 1,
                            new ColorValue(1, pc)));
                }
            }
            break;
        case TAG_BGCOLOR:
            if (fill != null) {
                // bgColor is ignored only when patternFill explicitly set a pattern type that
                // getPatternFillType maps to 0. Without a patternType attribute the color is
                // always applied.
                if (!fill.patternTypeSpecified || fill.patternType != 0) {
                    byte pc = XlsxReadUtil.getColorIndex(attrs, book);
                    fill.fillColor = pc;
                    if (differentialCellFormat != null) {
                        differentialCellFormat.setProperty(new ColorProperty((byte) 2,
                                new ColorValue(1, pc)));
                    }
                }
            }
            break;
        case TAG_VERTALIGN:
            String v = attrs.get("val");
            // In a dxf, subscript becomes 2, superscript 1 and any other value 0. Outside a dxf
            // the flag is set on the font and some stays unused.
            int some = 0;
            if (v != null) {
                if (v.equals("subscript")) {
                    some = 2;
                    if (differentialCellFormat == null) {
                        cellFont.setSubscript(true);
                        some = 0;
                    }
                } else if (v.equals("superscript")) {
                    some = 2;
                    if (differentialCellFormat == null) {
                        cellFont.setSuperscript(true);
                        some = 0;
                    } else {
                        some = 1;
                    }
                }

                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new ShortProperty((byte) 0x1b, (short) some));
                }
            }
            break;
        case TAG_INDEXEDCOLORS:
            // Starts a fresh map for this palette. indexedColorCount is not reset here; it is
            // reset when indexedColors ends.
            indexedColorMap = new HashMap<String, String>();
            break;
        case TAG_RGBCOLOR:
            String rgb = attrs.get("rgb");
            if (rgb != null) {
                // Stores the raw rgb string under its position. It is parsed as hex only when
                // indexedColors ends.
                indexedColorMap.put(indexedColorCount + "", rgb);
            }
            break;
        case TAG_GRADIENTFILL:
            // Starts a linear gradient with zero angle and edges. parseGradient then applies the
            // attributes, and a fresh stop list is opened.
            gradient = new GradientFill(true, 0d, 0d, 0d, 0d, 0d);
            parseGradient(attrs);
            gradientStops = new ArrayList<GradientStop>();
            break;
        case TAG_STOP:
            String pos = attrs.get("position");
            if (pos != null) {
                position = Double.parseDouble(pos);
            }
            break;
        case TAG_CELLSTYLES:
            String cellStylesCount = attrs.get("count");
            // With a positive count, bufferIndex jumps ahead to the matching "</cellStyles>", so
            // its children never reach the handlers. The main loop then reads that end tag
            // normally and pops the entry.
            if (cellStylesCount != null && Integer.parseInt(cellStylesCount) > 0) {
                // skip ahead to the closing tag of this element
                while (true) {
                    // The end tag is found by position: with no prefix '>' is at bufferIndex+12,
                    // which is 2 for "</" plus 10 for the name. localNameOffset still holds the
                    // start tag's prefix length, so the end tag must use the same prefix.
                    if (readBuffer[bufferIndex] == '<'
                            && readBuffer[bufferIndex + 1] == '/'
                            && readBuffer[bufferIndex + 10 + localNameOffset + 2] == '>'
                            && match(readBuffer, CHAR_ARRAY_TAG_CELLSTYLES, bufferIndex + 10
                                            + localNameOffset, bufferIndex + localNameOffset
                                            + 2)) {
                        break;
                    }
                    // quotation 처리
                    if (readBuffer[bufferIndex] == '"') {
                        bufferIndex++;
                        while (readBuffer[bufferIndex++] == '"') {
                        }
                    } else {
                        bufferIndex++;
                    }

                }
            }

            break;
        case TAG_CELLSTYLEXFS:
            String cellStyleXfsCount = attrs.get("count");
            // Skips the style xfs in the same way as cellStyles, using the 12-character name. Even
            // without the skip, processXfStart ignores xfs whose parent is not cellXfs.
            if (cellStyleXfsCount != null && Integer.parseInt(cellStyleXfsCount) > 0) {
                // skip ahead to the closing tag of this element
                while (true) {
                    if (readBuffer[bufferIndex] == '<'
                            && readBuffer[bufferIndex + 1] == '/'
                            && readBuffer[bufferIndex + 12 + localNameOffset + 2] == '>'
                            && match(readBuffer, CHAR_ARRAY_TAG_CELLSTYLEXFS, bufferIndex + 12
                                            + localNameOffset, bufferIndex + localNameOffset + 2)) {
                        break;
                    }
                    // quotation 처리
                    if (readBuffer[bufferIndex] == '"') {
                        bufferIndex++;
                        while (readBuffer[bufferIndex++] == '"') {
                        }
                    } else {
                        bufferIndex++;
                    }

                }
            }

            break;
        default:
            return false;
        }

        return true;
    }

    /**
     * Routes a color element by its parent. Under font it sets the font color or dxf property 5,
     * and under stop it sets gradientColor. Under a border side it sets that side's color, and in
     * a dxf the side's style, already read from its style attribute, goes into the same property.
     * Under any other parent it sets the diagonal color when a border is open. The root has no
     * parent and returns at once.
     */
    private void processColorStart() {
        int pt = getParentInStartTag();
        if (pt == -1) {
            return;
        }

        if (pt == TAG_FONT) {
            byte c = XlsxReadUtil.getColorIndex(attrs, book);
            if (differentialCellFormat != null) {
                differentialCellFormat.setProperty(new ColorProperty((byte) 5, new ColorValue(
                        1, c)));
            } else {
                cellFont.color = c;
            }
        } else if (pt == TAG_STOP) {
            if (gradientStops != null) {

                // color of the current gradient stop; the stop is added when its tag ends
                gradientColor = ConditionalFormattingImporterUtil.parseCVColor(book.getTheme(),
                        attrs);
            }
        } else if (border != null) {
            if (pt == TAG_LEFT) {
                border.leftColor = XlsxReadUtil.getColorIndex(attrs, book);
                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new BorderProperty((byte) 8, new ColorValue(
                            1, border.leftColor), border.leftStyle));
                }
            } else if (pt == TAG_RIGHT) {
                border.rightColor = XlsxReadUtil.getColorIndex(attrs, book);
                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new BorderProperty((byte) 9, new ColorValue(
                            1, border.rightColor), border.rightStyle));
                }
            } else if (pt == TAG_TOP) {
                border.topColor = XlsxReadUtil.getColorIndex(attrs, book);
                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new BorderProperty((byte) 6, new ColorValue(
                            1, border.topColor), border.topStyle));
                }

            } else if (pt == TAG_BOTTOM) {
                border.bottomColor = XlsxReadUtil.getColorIndex(attrs, book);
                if (differentialCellFormat != null) {
                    differentialCellFormat.setProperty(new BorderProperty((byte) 7, new ColorValue(
                            1, border.bottomColor), border.bottomStyle));
                }

            } else {
                border.diagColor = XlsxReadUtil.getColorIndex(attrs, book);
            }
        }
    }

    /**
     * Applies alignment attributes to the open xf's flags, or to dxf properties. Nothing happens
     * while cellFormat is null. When the parent is neither xf nor dxf, the method returns at the
     * first attribute it finds.
     */
    private void processAlignmentStart() {
        if (cellFormat == null) {
            return;
        }

        int ptt = getParentInStartTag();
        String fa = attrs.get("horizontal");
        if (fa != null) {
            int ret = XlsxReadUtil.getAlignmentValue(fa, true);
            switch (ptt) {
            case TAG_XF:
                // Mask 0xc07fffff clears bits 23 to 29 and keeps bits 30, 31 and the low 23 bits.
                // The value from getAlignmentValue is then ORed in.
                cellFormat.flags = (ret | (cellFormat.flags & 0xc07fffff));
                break;
            case TAG_DXF:
                differentialCellFormat.setProperty(new ByteProperty((byte) 0xf,
                        (byte) BiffUtil.toDxfHorizontalAlignment(ret)));
                break;
            default:
                return;

            }
        }

        String ia = attrs.get("indent");
        if (ia != null) {
            int idt = Integer.parseInt(ia);
            switch (ptt) {
            case TAG_XF:
                // indent level is kept in the low 5 bits
                if (idt >= 0 && idt <= 15) {
                    if ((cellFormat.flags & 0x2000000) == 0x2000000) {
                        cellFormat.flags = idt | (((cellFormat.flags & 0xc07fffff) | 0x2000000) & ~0x1f);
                    } else {
                        cellFormat.flags = idt | (((cellFormat.flags & 0xc07fffff) | 0x800000) & ~0x1f);
                    }
                }
                break;
            case TAG_DXF:
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x12, (byte) idt));
                break;
            default:
                return;

            }
        }

        String tra = attrs.get("textRotation");
        if (tra != null) {
            int tr = Integer.parseInt(tra);
            switch (ptt) {
            case TAG_XF:
                // The rotation is stored in bits 5 to 12, and mask 0xffffe01f clears them first.
                // For example, textRotation 90 becomes 90 << 5 = 0xB40. A value above 255 would
                // spill into higher bits.
                cellFormat.flags = ((tr << 5) | (cellFormat.flags & 0xffffe01f));
                break;
            case TAG_DXF:
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x11, (byte) tr));
                break;
            default:
                return;

            }
        }

        String va = attrs.get("vertical");
        if (va != null) {
            int ret = XlsxReadUtil.getAlignmentValue(va, false);
            switch (ptt) {
            case TAG_XF:
                cellFormat.setVerticalAlignment(ret);
                break;

            case TAG_DXF:
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x10,
                        (byte) BiffUtil.toDxfVerticalAlignment(ret)));
                break;
            default:
                return;

            }
        }
        String wt = attrs.get("wrapText");
        if (wt != null) {
            // The attribute's presence alone sets bit 0x40000. Its value is not read.
            int ret = 0x40000;
            switch (ptt) {
            case TAG_XF:
                cellFormat.flags = (cellFormat.flags | ret);
                break;
            case TAG_DXF:
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x14, (byte) 20));
                break;
            default:
                return;

            }

        }

        // justifyLastLine and shrinkToFit are read only when the parent is a dxf. shrinkToFit also
        // sets bit 0x20000 on the open xf's flags.
        if (ptt == TAG_DXF) {
            String jl = attrs.get("justifyLastLine");
            if (jl != null) {
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x15,
                        (byte) 20));
            }
            String shrink = attrs.get("shrinkToFit");
            if (shrink != null) {
                int ret = 0x20000;
                cellFormat.flags = (cellFormat.flags | ret);
                differentialCellFormat.setProperty(new ByteProperty((byte) 0x16,
                        (byte) 20));
            }

        }
    }

    /**
     * Only applies to xfs. In a dxf, or with no open xf, the attributes are ignored. locked sets
     * or clears 0x8000, and hidden sets or clears 0x4000.
     */
    private void processProtectionStart() {
        if (cellFormat == null) {
            return;
        }
        String pl = attrs.get("locked");
        if (pl != null && differentialCellFormat == null) {
            if (XlsxReadUtil.isTrue(pl)) {
                cellFormat.flags |= 0x8000;
            } else {
                cellFormat.flags &= ~0x8000;
            }
        }
        String ph = attrs.get("hidden");
        if (ph != null && differentialCellFormat == null) {
            if (XlsxReadUtil.isTrue(ph)) {
                cellFormat.flags |= 0x4000;
            } else {
                cellFormat.flags &= ~0x4000;
            }
        }
    }

    private void processXfStart() {
        int p = getParentInStartTag();
        // Accepts an xf directly under cellXfs, or one under Fallback with exactly one element
        // between Fallback and cellXfs. That makes cellXfs sit four entries from the top of the
        // stack.
        if (p == TAG_CELLXFS || (tagStack.size() >= 4 && tagStack.get(tagStack.size() - 4) == TAG_CELLXFS && p == TAG_FALLBACK)) {
            // A new format gets its ids, fill and border from setCellFormat and defaults to bottom
            // vertical alignment. A later alignment child can override that default.
            cellFormat = CellFormat.create();
            setCellFormat(attrs);
            // 수직정렬 셋팅한다.
            cellFormat.setVerticalAlignment(XlsxReadUtil.getAlignmentValue("bottom", false));
        }
    }

    /**
     * Copies type, degree and the four edge offsets into the gradient, leaving fields without an
     * attribute at their start values. It then replaces gradient with a new GradientFill built
     * from those fields. Numbers must parse as doubles.
     */
    private void parseGradient(CVWorksheetImporter2.SimpleArrayMap attrs2) {
        String type = attrs2.get("type");
        if (type != null && gradient != null) {
            gradient.linear = XlsxReadUtil.isLinearGradient(type);

        }
        String degree = attrs2.get("degree");
        if (degree != null) {
            gradient.degree = Double.parseDouble(degree);
        }
        String right = attrs2.get("right");
        if (right != null) {
            gradient.right = Double.parseDouble(right);
        }
        String left = attrs2.get("left");
        if (left != null) {
            gradient.left = Double.parseDouble(left);
        }
        String bottom = attrs2.get("bottom");
        if (bottom != null) {
            gradient.bottom = Double.parseDouble(bottom);
        }
        String top = attrs2.get("top");
        if (top != null) {
            gradient.top = Double.parseDouble(top);
        }
        gradient = new GradientFill(gradient.linear, gradient.degree, gradient.left, gradient.right, gradient.top,
                gradient.bottom);
    }

    /**
     * Handles an end tag after popping its id, so tagStack.peek() gives the parent of the closing
     * element. Returns false for ids with no end action.
     */
    protected boolean processEndTag() {

        if (!tagStack.isEmpty()) {
            tagStack.pop();
        }

        switch (currentTag) {
        case TAG_STYLESHEET:
            cellFontMgr = null;
            break;
        case TAG_FONTS:
            // Hands the font table back to the book once all fonts are read.
            book.formatTable = cellFontMgr;
            break;
        case TAG_FONT:
            // Only fonts under fonts or Fallback are stored. A dxf font's values went into
            // properties, and cellFont is dropped in every case.
            int p = tagStack.peek();
            if (p == TAG_FONTS || p == TAG_FALLBACK) {
                cellFontMgr.add(cellFont);
            }
            cellFont = null;

            break;
        case TAG_FILL:
        	// fill and border are added to whichever list is current, which is the dxf's own list
        	// inside a dxf. They are then cleared so color and pattern handlers stop writing to
        	// them.
        	fills.add(fill);
        	fill = null;
        	break;
        case TAG_BORDER:
        	borders.add(border);
        	border = null;
        	break;
        case TAG_CELLXFS:
        	// Ends the cell format pass. Number format entries outside a dxf are then ignored, and
        	// fills are dropped.
        	book.cellFormats = cellFormatMgr;
            formatStrMgr = null;
            cellFormatMgr = null;
            fills = null;
            break;

        case TAG_XF:
            p = tagStack.peek();
            // This check mirrors processXfStart. After the pop the stack is one shorter, so
            // cellXfs is checked at size-3 instead of size-4.
            if (p == TAG_CELLXFS || (tagStack.size() >= 4 &&
                    tagStack.get(tagStack.size() - 3) == TAG_CELLXFS && p == TAG_FALLBACK)) {
                cellFormatMgr.add(cellFormat);
                cellFormat = null;
            }
        	break;
        case TAG_DXF:
            // The finished dxf is appended to the book's table in document order. Clearing the
            // field sends later handlers back to their non-dxf paths.
            book.dxfTable.add(differentialCellFormat);
            differentialCellFormat = null;
             break;
        case TAG_INDEXEDCOLORS:
            if (indexedColorMap != null) {
                ColorTable colorPalatte = book.getColorTable();

                // Only positions 8 to 63 are applied, each mapped through
                // BiffPalette.paletteIndex[i - 8]. Positions 0 to 7 are not applied. An entry that
                // fails to parse as hex is logged, and the loop continues.
                for (byte i = 8; i <= 63; i++) {
                    try {
                        String rgbString = indexedColorMap.get(i+"");
                        if (rgbString != null) {
                            colorPalatte.setColor((byte)
                                    BiffPalette.paletteIndex[i - 8], Integer.parseInt(rgbString, 16));
                        }
                    } catch (Exception e) {
                        TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
                    }
                }
                colorPalatte.customized = true;
                indexedColorCount = 0;
            }
            break;

        case TAG_RGBCOLOR:
            indexedColorCount++;
            break;

        case TAG_GRADIENTFILL:
            // In a dxf the gradient and its stop list become properties. Otherwise the gradient is
            // attached to the open fill, and setCellFormat copies it to the xf.
            if (differentialCellFormat != null) {
                differentialCellFormat.setProperty(new GradientFillProperty((byte) 0x3, gradient));
                differentialCellFormat.addExtProperty(new GradientFillProperty((byte) 0x3, gradient));
                differentialCellFormat.addExtProperty(new GradientStopListProperty((byte) 4, gradientStops));
            } else if (fill != null) {
                fill.gradientFill = gradient;
            }
            break;

        case TAG_STOP:

            // Each stop uses the last position and color read, and is added both to the gradient
            // and to the list used for dxf properties.
            GradientStop stop = new GradientStop(position, gradientColor);
            gradient.addStop(stop);

            gradientStops.add(stop);

            break;

        default:
            return false;
        }

        return true;
    }

    /**
     * Grows buffer by BUFFER_INCREASE_SIZE once index reaches its length, copying the existing
     * content. It makes room for at least one more char.
     */
    private void checkBufferSize() {
        if (index >= buffer.length) {
            char newBuffer[] = buffer;
            int length = buffer.length;
            buffer = new char[length + BUFFER_INCREASE_SIZE];
            System.arraycopy(newBuffer, 0, buffer, 0, length);
        }
    }

    /**
     * Checks numFmtId and formatCode, first reporting the unsupported case to the parent. A dxf
     * receives both as properties. Otherwise the format is stored under its id in formatStrMgr.
     */
    private void setNumFmts(CVWorksheetImporter2.SimpleArrayMap attr) {
        String numFmtIdStr = attr.get("numFmtId");
        int numFmt = XlsxReadUtil.parseInt(numFmtIdStr);
        String formatCode = attr.get("formatCode");

        // check if the Korean year format is used
        if (!isSupportedNumberFormat(formatCode, LocaleProvider.getLocale())) {
            fillUnsupportedList(ImportErrorInfo.UNSUPPORTED_NUMBER_FORMAT);
        }

        if (differentialCellFormat != null) {
            if (formatCode != null) {
                differentialCellFormat.setProperty(new StringProperty((byte) 0x26, formatCode));
            }
            if (numFmtIdStr != null) {
                differentialCellFormat.setProperty(new ShortProperty((byte) 0x29, (short) numFmt));
            }
        } else {
            if (formatStrMgr == null) {
                return;
            }
            short nextIndex = formatStrMgr.getNextIndex();

            // Pushes the next free index past every id seen. For example, numFmtId 164 with next
            // index 164 sets it to 165, so formats created later can't reuse the id.
            if (numFmt >= nextIndex) {
                formatStrMgr.setNextIndex(numFmt + 1);
            }
            NumberFormat2 nf = new NumberFormat2();
            // A format code that fails to parse is logged, and the NumberFormat2 is still stored
            // under its id.
            try {
                nf.setFormat(formatCode);
            } catch (FormatException e) {
                TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            }
            formatStrMgr.put(numFmt, nf);
        }
    }

    /* Number Format: Korean year */
    private boolean isSupportedNumberFormat(String numString, Locale lastdoclocale) {
        // Returns false only when the locale language is "kr" and the code starts with
        // "[$-500000]". A null code counts as supported.
        boolean supportKoreanYear = true;

        if (numString != null && lastdoclocale.getLanguage().equals("kr")
                && numString.startsWith("[$-500000]")) {
            supportKoreanYear = false;
        }

        return supportKoreanYear;
    }

    /**
     * Fills the new xf from its attributes. A missing numFmtId becomes 0. fillId and borderId are
     * positions in the fills and borders lists, and ids out of range or with no list are skipped.
     */
    private void setCellFormat(CVWorksheetImporter2.SimpleArrayMap attrs) {
        String fmt = attrs.get("numFmtId");

        if (fmt != null) {
            cellFormat.numberFormatIndex = XlsxReadUtil.parseShort(fmt);
        } else {
            cellFormat.numberFormatIndex = 0;
        }

        String font = attrs.get("fontId");
        if (font != null) {
            short idx = XlsxReadUtil.parseShort(font);
            cellFormat.fontIndex = idx;
        }
        String fillId = attrs.get("fillId");
        if (fillId != null) {
            short idx = XlsxReadUtil.parseShort(fillId);
            if (fills != null && idx >= 0 && idx < fills.size()) {
                Fill f = fills.get(idx);
                cellFormat.fillColor = f.fillColor;
                cellFormat.patternColor = f.patternColor;
                cellFormat.fillPattern = f.patternType;
                cellFormat.gradient = f.gradientFill;
            }
        }

        String borderId = attrs.get("borderId");
        if (borderId != null) {
            short idx = XlsxReadUtil.parseShort(borderId);
            if (borders != null && idx >= 0 && idx < borders.size()) {
                // border now points to the shared list element. Its fields are copied into the
                // format, so the xf keeps no reference to it.
                border = borders.get(idx);
                cellFormat.topBorderStyle = border.topStyle;
                cellFormat.topBorderColor = border.topColor;

                cellFormat.bottomBorderStyle = border.bottomStyle;
                cellFormat.bottomBorderColor = border.bottomColor;

                cellFormat.leftBorderStyle = border.leftStyle;
                cellFormat.leftBorderColor = border.leftColor;

                cellFormat.rightBorderStyle = border.rightStyle;
                cellFormat.rightBorderColor = border.rightColor;

                cellFormat.diagBorderStyle = border.diagStyle;
                cellFormat.diagBorderColor = border.diagColor;
                cellFormat.diagGrbit = border.diagGrbit;

            }
        }
        String quotePrefix = attrs.get("quotePrefix");
        // "true" in any case or "1" sets bit 0x40000000. Other values leave the flags unchanged.
        if (quotePrefix != null
                && (quotePrefix.equalsIgnoreCase("true") || quotePrefix.equals("1"))) {
            cellFormat.flags |= 0x40000000;
        }
    }

    /**
     * One border entry from the borders list. It holds per-side style and color indices from
     * getBorderIndex and getColorIndex, plus diagGrbit, where 0x2 means diagonal up and 0x1
     * diagonal down.
     */
    private class Border {

        byte topStyle;

        byte topColor;

        byte bottomStyle;

        byte bottomColor;

        byte leftStyle;

        byte leftColor;

        byte rightStyle;

        byte rightColor;

        byte diagStyle;

        byte diagColor;

        byte diagGrbit;

        Border(byte topStyle, byte topColor, byte bottomStyle, byte bottomColor, byte leftStyle,
                byte leftColor, byte rightStyle, byte rightColor, byte diagStyle, byte diagColor,
                byte diagGrbit) {
            this.topStyle = topStyle;
            this.topColor = topColor;
            this.bottomStyle = bottomStyle;
            this.bottomColor = bottomColor;
            this.leftStyle = leftStyle;
            this.leftColor = leftColor;
            this.rightStyle = rightStyle;
            this.rightColor = rightColor;
            this.diagStyle = diagStyle;
            this.diagColor = diagColor;
            this.diagGrbit = diagGrbit;
        }
    }

    /**
     * One fill entry from the fills list. It holds the pattern type, pattern and fill color
     * indices, and an optional gradient, which setCellFormat copies into each xf referring to it.
     */
    private class Fill {

        /**
         * True once a patternFill element gave a patternType attribute. The bgColor handler checks
         * it.
         */
        boolean patternTypeSpecified = false;
        GradientFill gradientFill = null;

        byte fillColor;

        byte patternType;

        byte patternColor;

        Fill(byte fillColor, byte patternType, byte patternColor) {
            this.fillColor = fillColor;
            this.patternType = patternType;
            this.patternColor = patternColor;
        }
    }

    /**
     * Unsupported features found here are reported through the parent importer.
     */
    @Override
    public void fillUnsupportedList(ImportErrorInfo errorInfo) {
        parent.fillUnsupportedList(errorInfo);
        
    }

    @Override
    public void fillCriticalUnsupportedList(ImportErrorInfo errorInfo) {
        parent.fillCriticalUnsupportedList(errorInfo);
        
    }

    private boolean isDigit(int ch) {
        return (ch >= '0' && ch <= '9');
    }

    private boolean isLetter(int ch) {
        return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
    }

    /**
     * XML whitespace: space, tab, line feed and carriage return.
     */
    private boolean isWhiteSpace(int ch) {
        return (ch == 0x20 || ch == 0x09 || ch == 0x0A || ch == 0x0D);
    }

    /**
     * Decodes the five named entities in attribute values. "&amp;" is replaced last, so "&amp;lt;"
     * becomes "&lt;" and not "<". Numeric references are left as they are.
     */
    private String decodeEntities(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Tags are dispatched by processStartTag and processEndTag, so no TagAction is created here.
     */
    @Override
    protected TagAction createTagAction(String start) {
        return null;
    }

    @Override
    protected void initTagActions() {
    }
}
