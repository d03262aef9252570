package com.tf.spreadsheet.doc.formula;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.SheetInfo;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.parser.ByteReadWriter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 이 클래스는 수식 바이트를 읽을 때 기본 ByteReadWriter에 구현해 놓은 메소드들을 그대로
 * 사용할 수 없기 때문에 특별히 이를 구현한 클래스다.
 * <p>
 * 기본적으로는 ByteReadWriter가 비트 플래그를 비트 그대로 Java의 비트 플래그로 읽도록
 * 되어있는데 이는 대부분의 경우에 맞으나 수식 바이트의 경우 Negative를 나타내는 비트가 따로
 * 있으며 이는 메소드에서 반영이 되어야 한다.
 * <p>
 * 이 클래스에서는 각 메소드 별로 부호와 수치 사이의 상황에 따른 변이를 처리한다.
 * 
 */
public final  class CVByteReadWriter
    extends ByteReadWriter {

    /**
     * Workbook, External Reference을 처리하기 위하여 필요하다.
     */
    Workbook book;

    /**
     * byte[]에 대한 ByteReadWriter를 생성한다.
     * 
     * @param book Workbook 정보
     * @param buf byte[] buffer
     */
    public CVByteReadWriter(Workbook book, byte[] buf) {
    	super(buf);
    	this.book = book;
    }

    /**
     * 수식 바이트를 읽기 위한 ByteReadWriter를 생성한다.
     * Workbook을 추가로 물려 받기 위한 생성자 이다.
     * @param bk Workbook 정보
     */
    public CVByteReadWriter(Workbook bk) {
    	super();
    	book = bk;
    }
    
    /**
     * @param book Workbook 정보
     * @param nothing 아무것도 하지 않는다. 
     */
    public CVByteReadWriter(Workbook book, int nothing) {
    	super(0);
    	this.book = book;
    }

    /**
     * 문자열을 쓴다. 문자열의 길이는 256 바이트 이하가 되야 한다.
     * 
     * @param str 쓰고자 하는 문자열
     * @param encoding 사용하고자 하는 encoding
     */
    public final void writeString(String str, String encoding) {
        try {
            byte[] contents = str.getBytes(encoding);
            // The capacity covers the 2-byte length prefix plus the encoded bytes. For example, 10
            // encoded bytes reserve 12.
            ensureCapacity(contents.length + 2);
            // Exactly 256 bytes is still accepted. ArrayStoreException is unchecked, so the catch
            // below does not take it and it reaches the caller.
            if (contents.length > 256) {
                throw new ArrayStoreException();
            }
            writeShort((short) contents.length);
            writeBytes(contents);
        } catch (UnsupportedEncodingException e) {
        	// An unsupported encoding is only logged, and nothing is written.
        	TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
        }
    }

    /**
     * 부호 비트가 하나로 통일되도록 처리된 int 값을 쓴다.
     * 
     * @param ref 쓰고자 하는 flagged int 값
     * @param negative 부호가 negative 인지 아닌지 나타내는 boolean 값
     */
    public final void writeFlaggedInt(int ref, boolean negative) {
        // Only bit 31 changes; the other 31 bits are written unchanged. For example, 5 with
        // negative written becomes 0x80000005, and 0x80000005 without it becomes 5.
        if (negative) {
            ref |= 0x80000000;
        } else {
            ref &= 0x7fffffff;
        }
        writeInt(ref);
    }


    /**
     * NaN bit가 특수하게 다뤄지는 double 값을 읽는다. 
     */
    public final double readDouble() {
    	// The 8 bytes are assembled little-endian. Bytes 3 and 7 are not masked, so their sign
    	// extension is removed by the 0xFFFFFFFFL mask for the low word and shifted out by << 32
    	// for the high word.
    	double d = Double.longBitsToDouble(((((long) buffer[position] & 0xff) | (((long) buffer[position + 1] & 0xff) << 8)
                | (((long) buffer[position + 2] & 0xff) << 16) | (((long) buffer[position + 3]) << 24)) & 0xFFFFFFFFl)
        | ((((long) buffer[position + 4] & 0xff) | (((long) buffer[position + 5] & 0xff) << 8)
                        | (((long) buffer[position + 6] & 0xff) << 16) | (((long) buffer[position + 7]) << 24)) << 32));
        position += 8;
        return com.tf.spreadsheet.doc.util.DoubleUtil.normalize(d);
    }

    
    /**
     * 문자열을 읽는다. 기본 charset으로 디코딩한다.
     * 
     * @param len 읽고자 하는 byte 수
     */
    public final String readDefaultString(int len) {
    	// The position moves first, so the slice starts at position - len.
    	position += len;
        return new String(buffer, position - len, len, Charset.defaultCharset());
    }

    /**
     * 문자열을 읽는다
     * 
     * @param len 읽고자 하는 byte 수
     * @param encoding 사용하고자 하는 encoding
     * @throws UnsupportedEncodingException encoding이 지원되지 않을 때 발생
     */
    public final String readString(int len, String encoding)
        throws UnsupportedEncodingException {
    	position += len;
        return new String(buffer, position - len, len, encoding);
    }

    /**
     * 두 개의 비트 필드를 읽어서 area 객체에 기록한다.
     * 
     * @param area 플래그 내용이 기록될 CellArea 객체
     */
    public final void readRef(CellArea area) {
    	boolean absRow, absCol;
        // Two ints in stream order: the row, then the column.
        int refl = readInt();
        int refh = readInt();
        // A set bit 31 means relative, so abs is its inverse. For example, 0x00000003 gives an
        // absolute row 3.
        absRow = !isMarked(refl);
        int row = decodeRefFlags(refl);
        absCol = !isMarked(refh);
        int col = decodeRefFlags(refh);
        area.setRange(absRow, row, absCol, col);
    }
    
    /**
     * 네 개의 비트 필드를 읽어서 area 객체에 기록한다.
     * 
     * @param area 플래그 내용이 기록될 CellArea 객체
     */    
    public final void readArea(CellArea area) {
    	boolean absCol1, absCol2, absRow1, absRow2;        
    	int row1, col1, row2, col2;             
        // Four ints in the order row1, col1, row2, col2. refl and refh are reused for the second
        // pair.
        int refl = readInt();
        int refh = readInt();
        absRow1 = !isMarked(refl);
        row1 = decodeRefFlags(refl);
        absCol1 = !isMarked(refh);
        col1 = decodeRefFlags(refh);
        refl = readInt();
        refh = readInt();
        absRow2 = !isMarked(refl);
        row2 = decodeRefFlags(refl);
        absCol2 = !isMarked(refh);
        col2 = decodeRefFlags(refh);
        // read reference info to area.
        area.setArea(absRow1, row1, absRow2, row2, absCol1, col1, absCol2, col2);
    }

    /**
     * ref3d를 읽는다.
     * 
     * @param areaRef3d areaRef3d
     * @return extSheet이면 true, 아니면 false.
     */
    public final boolean readRef3d(RefValue areaRef3d) {
        // The sheet index comes before the range in the bytes, so this order must stay.
        boolean extSheet = readExternSheet(areaRef3d);
        readRef(areaRef3d);
        return extSheet;
    }

    /**
     * areaRef3d를 읽는다.
     * 
     * @param areaRef3d 저장될 객체
     * @return extSheet이면 true, 아니면 false.
     */
    public final boolean readArea3d(RefValue areaRef3d) {
        boolean extSheet = readExternSheet(areaRef3d);
        // Any failure while reading the area is only logged. extSheet is still returned, and the
        // area may be partly set.
        try {
            readArea(areaRef3d);
        } catch (Exception ex) {
            TFLog.trace(TFLog.Category.CALC, "CVByteReadWriter.readArea3d()");
        }
        return extSheet;
    }

    /**
     * external page 정보를 읽는다.
     * 
     * @param areaRef3d external refername 정보를 보유한 객체
     * @return 외부 참조이면 true, 아니면 false.
     */
    private boolean readExternSheet(RefValue areaRef3d) {
        short sheetRefIndex = (short) readUnsignedShort();
        // Two lookups: the sheetRefIndex selects a SheetRef, whose sheetInfoIndex selects the SheetInfo
        // that says whether the sheet is external.
        SheetRef sheetRef = book.sheetRefs.get(sheetRefIndex);
        SheetInfo sheetInfo = book.sheetInfos.get(sheetRef.sheetInfoIndex);
        boolean isExref = sheetInfo.isExternal();
        areaRef3d.setSheetRefIndex(sheetRefIndex);
        areaRef3d.firstSheet = sheetRef.firstSheet;
        areaRef3d.lastSheet = sheetRef.lastSheet;
        return isExref;
    }

    /**
     * Excel상에서 최하단 참조가 되도록 row index값을 조화시킨다.
     * 
     * @param refExcel12 32bit 참조인지 여부
     * @param row 조화될 row 값
     * @return 최하단 값과 동일한 row
     */
    static final int normalizeRow(boolean refExcel12, int row) {
        // Only one wrap is applied: a value one past the last row becomes 0. With refExcel12,
        // 1048576 gives 0 and 1048577 gives 1; otherwise 65536 gives 0.
        if (refExcel12) {
            if (row > 1048575) {
                row -= 1048576;
            }
        } else {
            if (row > 65535) {
                row -= 65536;
            }
        }
        return row;
    }

    /**
     * Excel상에서 최우단 참조가 되도록 column index값을 조화시킨다.
     * 
     * @param columnExcel12 32bit 참조인지 여부
     * @param col 조화될 column 값
     * @return 최우단 값과 동일한 column
     */
    static final int normalizeCol(boolean columnExcel12, int col) {
        // Same single wrap for columns. With columnExcel12, 16384 gives 0; otherwise 256 gives 0
        // and 257 gives 1.
        if (columnExcel12) {
            if (col > 16383) {
                col -= 16384;
            }
        } else {
            if (col > 255) {
                col -= 256;
            }
        }
        return col;
    }

    /**
     * 31번째 비트를 지우고, 30번째 비트가 설정되어 있으면 31번째 비트를 설정한다.
     * 
     * @param value flag가 올바르게 설정되지 않은 정수
     * @return 플래그가 변환된 정수
     */
    public final static int decodeRefFlags(int value) {
    	// 31번째 비트(부호 비트)를 지운다.
        value &= 0x7fffffff;
        // 30번째 비트가 있으면 31번째 비트를 세운다.
        boolean negative = (value & 0x40000000) == 0x40000000;
        // For example, 0x40000005 becomes 0xC0000005, which is negative as an int. 0x80000005
        // becomes 5.
        if (negative) {
            value |= 0x80000000;
        }
        return value;
    }

    /**
     * 31번째 비트(부호 비트)가 설정되어 있는지 확인한다.
     * 
     * @param val 부호를 판별할 flagged int 값
     * @return 부호가 있으면 true 없다면 false
     */
    public final static boolean isMarked(int val) {
        // Bit 31 is the int sign bit, so this is true exactly for negative values.
        return (val & 0x80000000) != 0;
    }
}
