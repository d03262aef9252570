/*
 * Static checks over a formula's encoded token bytes, read through CVByteReadWriter. The first two
 * bytes hold the length of the token stream that follows, so the stream ends at that length plus
 * 2. Each scan reads one type byte per token, then reads or skips exactly that token's operand
 * bytes. A branch that consumes the wrong count would make every later byte be read as the wrong
 * token. getFormulaType classifies a whole formula and calls hasExternalRef on defined-name
 * formulas. isSpecialFunction and isSharedFormula inspect only fixed positions.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.DefinedName;
import com.tf.spreadsheet.doc.NameTable;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.SheetRefTable;
import com.tf.spreadsheet.doc.Workbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FormulaScanner {
    /**
     * Looks only at the last four bytes of the stream, starting at position 2 + length - 4.
     * Example: length 10 puts the reader at 8 and the stream ends at 12. It returns true when
     * those bytes are a variable-argument function token, one skipped byte, and a 16-bit value of
     * 344.
     */
    public static final boolean isSpecialFunction(Workbook book, byte[] f) {
        CVByteReadWriter reader = new CVByteReadWriter(book, f);
        reader.position = 2 + reader.readShort() - 4;
        if (PtgUtil.isFunctionVar(reader.readByte())) {
            reader.skip(1);
            if (reader.readShort() == 344) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Formulas shorter than 3 bytes are rejected before reading. Otherwise the length is skipped,
     * and the result is true when the first token byte is 0x19 followed by 0x01 or 0x41.
     */
    public static final boolean isSharedFormula(Workbook book, byte[] f) {
        if (f == null || f.length < 3) {
            return false;
        }
        CVByteReadWriter reader = new CVByteReadWriter(book, f);            
        reader.readShort();
        if (reader.readByte() == 0x19) {
            byte type = reader.readByte();
            if (type == 0x01 || type == 0x41) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns 0 when only 2D or 3D references and areas occur, 3 for array constants only, and 1
     * for a lone string constant, a qualifying binary operator or an unrecognized first token. It
     * returns -1 for mixed kinds, any function token, any 0x19 token or an empty stream. type
     * starts at -1, and each token must agree with the kind already recorded or the scan ends with
     * -1.
     */
    public static final int getFormulaType(Workbook book, byte[] f) {
        CVByteReadWriter reader = new CVByteReadWriter(book, f);
        int endIndex = reader.readShort() + 2;
        int type = -1;
        boolean isFirstToken = true;
        while (reader.position < endIndex) {
            
            byte ptgType = reader.readByte();
            if (PtgUtil.isConstant(ptgType)) {
                if(ptgType ==  0x17) {
                    // The string operand is a 16-bit length followed by that many characters.
                    String name = reader.readDefaultString(reader.readShort());
                    List defNames = null;
                    // Collects the distinct names of defined names that may match the string.
                    // Without a workbook the list stays null and no name can match.
                    if (book != null) {
                        NameTable nt = book.getNameTable();
                        defNames = new ArrayList<>(nt.size());
                        for (int i = 0; i < nt.size(); i++) {
                            DefinedName rangeEntry = nt.get(i);
                            byte[] rangeFormula = rangeEntry.getFormula();
                            // Names without a formula, with option bit 0 set, or hidden are
                            // skipped.
                            if (rangeFormula == null || (rangeEntry.option & 0x0001) == 1 || rangeEntry.isHidden()){
                                continue;
                            }
                            boolean isexternalRef = FormulaScanner.hasExternalRef(book, rangeFormula);
                            AreaList nameAreas = rangeEntry.getAreaList(); 
                            // The masked 0xFF00 byte of the name's sheet index must not be 0xFF; a
                            // name with no area list never counts.
                            boolean hasRangeCell = (nameAreas != null ? ((nameAreas.getSheetIndex(book) & 0x0000FF00) != 0xFF00) : false);
                            if (!isexternalRef
                                    && nameAreas != null
                                    && hasRangeCell
                                    && defNames.indexOf(rangeEntry.getName()) == -1
                                    && (rangeEntry.global || rangeEntry
                                            .getSheetIndex() == book.getActiveSheetIndex())) {
                                defNames.add(rangeEntry.getName());
                            }
                        }
                        Collections.sort(defNames);
                    }
                    // A match, or a type set by any earlier token, ends the scan with -1. Only an
                    // unmatched string reached first gives type 1.
                    for (int i = 0; defNames != null && i < defNames.size(); i++) {
                        if (((String) defNames.get(i)).equals(name)){
                            if (type != -1) {
                                return -1;
                            }
                            type = 2;
                        }
                    }
                    if (type != -1) {
                        return -1;
                    }
                    type = 1;
                } else if (ptgType == 0x1C || ptgType == 0x1D) {
                    reader.skip(1);
                } else if (ptgType == 0x1E) {
                    reader.skip(2);
                } else if (ptgType == 0x1F) {
                    reader.skip(8);
                }
            } else if (ptgType == 0x19) {
                // A sub-type byte follows. Sub-type 4 carries a 16-bit count n and then (n + 1)
                // two-byte entries; any other sub-type carries 2 bytes. The scan returns -1 either
                // way.
                if (reader.readByte() == 4) {
                    reader.skip((reader.readShort() + 1) * 2);
                } else {
                    reader.skip(2);
                }
                return -1;
            } else if (PtgUtil.isRef(ptgType)) {
                // A 2D reference carries 8 operand bytes and an area carries 16; the 3D forms add
                // a 16-bit sheet reference index in front.
                reader.readInt();
                reader.readInt();
                if (type != -1 && type != 0) {
                    return -1;
                }
                type = 0;
                } else if (PtgUtil.isArea(ptgType)) {
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    if (type != -1 && type != 0) {
                        return -1;
                    }
                    type = 0;
                } else if (PtgUtil.isRef3d(ptgType)) {
                    reader.readShort();
                    reader.readInt();
                    reader.readInt();
                    if (type != -1 && type != 0) {
                        return -1;
                    }
                    type = 0;
                } else if (PtgUtil.isArea3d(ptgType)) {
                    reader.readShort();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    if (type != -1 && type != 0) {
                        return -1;
                    }
                    type = 0;
                } else if (PtgUtil.isFunction(ptgType) || PtgUtil.isFunctionVar(ptgType)) {
                    return -1;
                } else if (PtgUtil.isBinaryOperator(ptgType)) {
                    // Operator codes up to 0x08 give -1. Any other binary operator returns 1 at
                    // once, unless an earlier token set a different type, and the remaining tokens
                    // are never read. Example: a reference (type 0) followed by such an operator
                    // returns -1.
                    if (ptgType <= 0x08) {
                            return -1;
                        }
                    if (type != -1 && type != 1) {
                            return -1;
                        }
                    return 1;
                        } else if (PtgUtil.isArray(ptgType)) {
                            // An array constant carries 1 + 2 + 4 = 7 operand bytes.
                            reader.readUnsignedByte();
                            reader.readShort();
                            reader.skip(0x4);
                            if (type != -1 && type != 3) {
                                return -1;
                            }
                            type = 3;
                        } else if (isFirstToken) {
                            // 메멤버함수 같이 특수한 함수를 제외하고는 첫번째 ptg로 결정이 된다.
                            return 1;
                        }
            // Cleared after every token, so only an unrecognized token in first position decides
            // the type. Later unrecognized tokens are passed over with no operand bytes consumed.
            isFirstToken = false;
            }
            return type;
    }
    /**
     * Walks every token and returns true at the first 3D reference or 3D area whose sheet
     * reference entry points at an external sheet info. Otherwise it returns false at the end of
     * the stream. book must be non-null whenever the stream has tokens, because its sheetRefs are
     * read for each one.
     */
    public static boolean hasExternalRef(Workbook book, byte[] f) {
        CVByteReadWriter reader = new CVByteReadWriter(book, f);
        int endIndex = reader.readShort() + 2;
        
        while (reader.position < endIndex) {
            byte ptgType = reader.readByte();
            SheetRefTable refTable = book.sheetRefs;
            if (PtgUtil.isConstant(ptgType)) {
                if(ptgType ==  0x17) {
                    reader.skip(reader.readShort());
                } else if (ptgType == 0x1C || ptgType == 0x1D) {
                    reader.skip(1);
                } else if (ptgType == 0x1E) {
                    reader.skip(2);
                } else if (ptgType == 0x1F) {
                    reader.skip(8);
                }
            } else if (ptgType == 0x19) {
                if (reader.readByte() == 4) {
                    reader.skip((reader.readShort() + 1) * 2);
                } else {
                    reader.skip(0x2);
                }
            } else if (PtgUtil.isRef(ptgType) || PtgUtil.isRefN(ptgType)) {
                // Relative (N) variants have the same layout as plain references and areas: 8 and
                // 16 bytes.
                reader.skip(0x4 * 2); // 8
            } else if (PtgUtil.isArea(ptgType) || PtgUtil.isAreaN(ptgType)) {
                reader.skip(0x8 * 2); // 16
            } else if(PtgUtil.isFunction(ptgType)) { 
                reader.readShort();
            } else if(PtgUtil.isFunctionVar(ptgType)) { 
                reader.skip(1);
                reader.readShort();
            } else if(PtgUtil.isRef3d(ptgType)) {
                int index;
                SheetRef entry;
                // The 16-bit index selects a SheetRef, and its sheetInfoIndex selects the sheet
                // info tested with isExternal. The remaining 8 bytes are read whether or not a
                // lookup happened.
                index = reader.readShort();
                if(refTable.size() >= index) {
                    entry = refTable.get(index);
                    if (book.sheetInfos.get(entry.sheetInfoIndex).isExternal()){
                         return true;
                    }
                }
                reader.readInt();
                reader.readInt();
            } else if(PtgUtil.isArea3d(ptgType)){
                int index;
                SheetRef entry;
                // Same lookup as for 3D references, followed by the area's 16 operand bytes.
                index = reader.readShort();
                if(refTable.size() >= index) {
                    entry = refTable.get(index);
                    if (book.sheetInfos.get(entry.sheetInfoIndex).isExternal()){
                         return true;
                    }
                }
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
            } else if(PtgUtil.isArray(ptgType)){
                reader.readUnsignedByte();
                reader.readShort();
                reader.skip(0x04);
            } else if(PtgUtil.isName(ptgType)){
                reader.readShort();
            } else if(PtgUtil.isNameX(ptgType)){
                reader.readShort();
                reader.readShort();
            } else if(PtgUtil.isMemFunc(ptgType)){
                reader.skip(0x02);
            }
            
            else if(PtgUtil.isRefErr3d(ptgType)){
                // Error 3D references skip 10 bytes (2 + 8) and error 3D areas 18 bytes (2 + 16),
                // matching their non-error 3D forms.
                reader.skip(0x0a);
            } else if(PtgUtil.isAreaErr3d(ptgType)){
                reader.skip(0x12);
            }else if(PtgUtil.isMemArea(ptgType)) {
                // Mem-area tokens consume only a 2-byte operand here.
                reader.skip(0x2); 
            }else if (0 < ptgType && ptgType <= 0x1B){
            // 연산자일 경우
            } else {
                // Tokens matched by no branch are logged, and reading resumes at the next byte.
                // Because byte is signed, type bytes from 0x80 up fail the 0 < ptgType test and
                // land here if no check above claimed them.
                TFLog.trace(TFLog.Category.CALC, "not implemented =>" + Integer.toHexString(ptgType ));
            }
        }
        return false;
    }    
}
