/*
 * Translates one external sheet reference of a source workbook into an equivalent reference in a
 * target workbook. remapReference reads the source SheetRef, maps its SheetInfo index to a target
 * SheetInfo (reusing, creating or copying one), then re-resolves the first and last sheet
 * positions against that SheetInfo and adds a new SheetRef to the target. Mapped SheetInfo indexes
 * are remembered in convertedCache for the life of the remapper, so reusing one instance across a
 * copy keeps repeated references from adding further SheetInfo entries.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.BlockArray;
import com.tf.spreadsheet.doc.BookReference;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.SheetInfo;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.SheetTable;
import com.tf.spreadsheet.doc.Workbook;

import java.util.HashMap;
import java.util.Map;

/**
 * SheetInfo의 참조를 리매핑시켜주는클래스.
 * 
 */
public final  class ReferenceRemapper {
    /**
     * 원본 작업북
     */
    protected Workbook sourceBook;

    /**
     * 복사 대상이 되는 작업북
     */
    protected Workbook targetBook;

    /**
     * 원본 작업북과 복사 대상이 되는 작업북간의 매핑 테이블.
     */
    protected Map<Integer, Integer> indexMap;

    //  변환된 시트정보 int를 쥐고 있다. 
    private Map<Integer, Integer> convertedCache;
    
    /**
     * 주어진 원본 작업북과 목표 작업북으로 맵핑 클래스를 초기화하는 생성자
     * @param sourceBook 원본 작업북
     * @param targetBook 목표 작업북
     */
    public ReferenceRemapper(Workbook sourceBook, Workbook targetBook) {
        this.sourceBook = sourceBook;
        this.targetBook = targetBook;
        indexMap = new HashMap<Integer, Integer>();
        // Keys are source sheetInfo indexes and values are target sheetInfo indexes, filled by the
        // add-in and book-reference branches below.
        convertedCache = new HashMap<Integer, Integer>();
    }

    /**
     * 주어진 외부참조 값을 리매핑해서 반환한다.
     * @param externalReferenceIndex 외부참조 인덱스
     * @return 원본세트참조를 대상세트참조로 리매핑한 값
     */
    public final int remapReference(int externalReferenceIndex) {
        SheetRef reference = (SheetRef) sourceBook.sheetRefs.get(externalReferenceIndex);

        // 여기서 리매핑한다..
        // changedIndex에 리매핑된 sheetInfo접근임시변수
        int changedIndex;
        int sheetIndex = reference.sheetInfoIndex; // index 주소.
        // On a cache hit every lookup and copy below is skipped, but a new SheetRef is still added
        // at the end.
        Integer converted = convertedCache.get(sheetIndex);
        if (converted != null) {
            changedIndex = converted.intValue();
        } else {
            SheetInfo sinfo = (SheetInfo) sourceBook.sheetInfos.get(sheetIndex);
            // Add-in entries carry no sheet data, so a fresh SheetInfo with only the addIn flag
            // set is enough in the target.
            if (sinfo.addIn) {
                // 대상 작업북에 같은 플래그의 SheetInfo를 새로 추가한다.
                SheetInfo copy = new SheetInfo(targetBook);
                copy.addIn = true;
                changedIndex = targetBook.sheetInfos.add(copy);
                convertedCache.put(sheetIndex, changedIndex);

            } else {
                String name = sourceBook.getBookNames().getName(sheetIndex);
                Workbook targetWorkbook = SheetTable.findWorkbook(name); // 이름으로 찾은 작업북
                // When the name resolves to the target workbook and the source entry is not the
                // source's local one, the reference points back into the target, so the target's
                // local index is used; this result is not cached.
                if (sourceBook.sheetInfos.getLocalIndex() != sheetIndex && targetWorkbook == targetBook) {
                    changedIndex = targetBook.sheetInfos.getLocalIndex();
                } else {
                    BookReference range = targetBook.getBookReferences().get(name);
                    SheetInfo rangeInfo = new SheetInfo(targetBook, -1, range);
                    // Looks for an existing target entry matching rangeInfo; -1 means none exists,
                    // and one is built and added.
                    changedIndex = targetBook.sheetInfos.indexOf(rangeInfo);
                    if (changedIndex == -1) {
                        // If the name resolves to the source workbook, only the sheet names are
                        // taken; otherwise the names and stored cell values held by sinfo are
                        // copied.
                        if (targetWorkbook == sourceBook) {
                            rangeInfo.setSheetNames(sourceBook.getSheetNames());
                        } else {
                            rangeInfo.setSheetNames(sinfo.sheetNames);
                            HashMap<Integer, Sheet> sheets = sinfo.sheets;
                            for (Integer index : sheets.keySet()) {
                                Sheet sourceSheet = sheets.get(index);
                                Sheet newSheet = new Sheet(targetBook, index);
                                BlockArray.Iterator iter = sourceSheet.getCellIterator((byte) 0x7C);
                                while (iter.next()) {
                                    Cell orgtmp = iter.cursor.getCell();
                                    int row = iter.getRow();
                                    short col = iter.getColumn();

                                    // Only number, boolean, text and error cells are copied, each
                                    // with format 0; any other cell kind is dropped.
                                    if (orgtmp.isNumber())
                                        newSheet.setCellValue(row, col, orgtmp.getNumber(), (short) 0);
                                    else if (orgtmp.isBoolean())
                                        newSheet.setCellValue(row, col, orgtmp.getBoolean(), (short) 0);
                                    else if (orgtmp.isText()) {
                                        // 문자열은 대상 작업북에 다시 등록한다.
                                        String fi = orgtmp.getText(sourceBook);
                                        // Text is stored through the workbook's string table, so
                                        // it is re-added to the target and the new entry is
                                        // written.
                                        newSheet.setCellValue(row, col,
                                                targetBook.addString(fi), (short) 0);
                                    } else if (orgtmp.isError()) {
                                        newSheet.setCellValue(row, col, orgtmp.getError(),
                                                (short) 0);

                                    }
                                }
                                rangeInfo.putSheet(index, newSheet);
                            }
                        }
                        changedIndex = targetBook.sheetInfos.add(rangeInfo);
                    }
                    convertedCache.put(sheetIndex, changedIndex);
                }
            }
        }

        // 시작, 끝 시트 인덱스를 변환한다.
        SheetInfo reforigin = (SheetInfo) sourceBook.sheetInfos.get(reference.sheetInfoIndex);
        SheetInfo changed = (SheetInfo) targetBook.sheetInfos.get(changedIndex);
        int start = reference.firstSheet;
        int end = reference.lastSheet;
        // A first sheet at or beyond the target's sheet count cannot be compared by position, so
        // both ends are found by name; e.g. source sheets 3..5 with a target of 2 sheets resolve
        // through indexOfSheet.
        if (reference.firstSheet >= changed.sheetCount) {
            String startStr = reforigin.getSheetName(reference.firstSheet);
            String endStr = reforigin.getSheetName(reference.lastSheet);
            start = changed.indexOfSheet(startStr);
            end = changed.indexOfSheet(endStr);
        } else {
            String startStr = reforigin.getSheetName(reference.firstSheet);
            String copiedStr = changed.getSheetName(reference.firstSheet);
            // A different name at the same position means the order differs, so both ends are
            // looked up by name; otherwise start is kept and only the end is checked.
            if (!startStr.equals(copiedStr)) {
                String endStr = reforigin.getSheetName(reference.lastSheet);
                start = changed.indexOfSheet(startStr);
                end = changed.indexOfSheet(endStr);
            } else {
                String endStr = reforigin.getSheetName(reference.lastSheet);
                String newendname = changed.getSheetName(reference.lastSheet);
                if (!endStr.equals(newendname)) {
                    end = changed.indexOfSheet(endStr);
                }
            }
        }

        reference = new SheetRef(changedIndex, start, end);
        // The returned value is the target index of the newly added SheetRef, not the source index
        // passed in.
        int indexOfReference = targetBook.sheetRefs.add(reference);
        return indexOfReference;
    }

}
