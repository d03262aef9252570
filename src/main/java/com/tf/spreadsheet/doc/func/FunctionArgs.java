/*
 * Turns raw formula arguments into one SourceList of FormulaSource entries for evaluation, and
 * counts the values such a source yields. collectArgumentsWithAlternate checks each parameter's
 * type, converts it through the default collector and wraps it in a CellSource for a sheet area,
 * an array or a single value. addArgument then attaches a converter and appends the source. A
 * reference across several sheets yields one source per sheet, read with the alternate collector
 * when one is given. unescape separately strips marker sequences from text.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.SheetInfo;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.CellSource;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.formula.SourceList;

/**
 * Utility class for parameter parsing/validation/adaptation
 */
public final class FunctionArgs {
   /**
    * obtain string for replacing private unicode
    * @param text source string
    * @return string
    */
   public static String unescape(String text) {
      // Null strings, and strings with no U+FFFF marker, come back as they are.
      if (text != null && text.indexOf('\uFFFF') >= 0) {
         StringBuilder sb = new StringBuilder();

         for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != 65535) {
               sb.append(c);
            } else {
               // The marker and the character after it are always dropped. Selector 42 drops one
               // more character, 95 drops one more and adds a space, and 99 drops two more.
               c = text.charAt(++i);
               switch (c) {
                  case 42 : ++i; break;
                  case 95 : sb.append(' '); ++i; break;
                  case 99 : i += 2;
               }
            }
         }

         return sb.toString();
      } else {
         return text;
      }
   }

   /**
    * build refArgs
    * @param workbook workbook
    * @param baseSheetIndex base sheet index
    * @param params parameters
    * @param defaultCollector collector
    * @return refArgs
    * @throws FunctionException
    */
   public static FormulaSource collectArguments(Workbook workbook,
                                                int baseSheetIndex,
                                                Object[] params,
                                                ArgCollector defaultCollector)
                                                throws FunctionException {
      // Passes no alternate collector, so multi-sheet references are also read with
      // defaultCollector.
      return collectArgumentsWithAlternate(workbook, baseSheetIndex, params,
                                           defaultCollector, null);
   }

   /**
    * 빌드 refArgs
    * @param workbook workbook
    * @param baseSheetIndex base sheet index
    * @param params parameters
    * @param defaultCollector collector
    * @param alternateCollector collector 2 
    * @return refArgs
    * @throws FunctionException
    */
   public static FormulaSource collectArgumentsWithAlternate(Workbook workbook,
                                                             int baseSheetIndex,
                                                             Object[] params,
                                                             ArgCollector defaultCollector,
                                                             ArgCollector alternateCollector)
                                                             throws FunctionException {
      // collector is never reassigned, so every source except the per-sheet ones in the
      // multi-sheet branch gets defaultCollector.
      ArgCollector collector = defaultCollector;
      SourceList res = new SourceList();

      for (int i = 0; i < params.length; ++i) {
         // A SkipException thrown while handling a parameter drops only that parameter, and the
         // loop carries on. Parameters of a type not tested below are also dropped without notice,
         // so the result may hold fewer sources than params.
         try {
            Object arg = params[i];

            if (arg instanceof ErrorRange) {
               addArgument(res, new CellSource(defaultCollector.convert((ErrorRange)arg)),
                           collector);
            } else if (arg instanceof AreaList) {
               AreaList al = (AreaList)arg;

               al = defaultCollector.convert(al);
               // Every area in the list is read from the base sheet, one source per area, in list
               // order.
               Sheet sheet = workbook.getSheet(baseSheetIndex);
               int index = 0;

               for (CellArea ca; index < al.size(); ++index) {
                  ca = al.get(index);
                  CellSource rs = new CellSource(sheet, ca.firstRow, ca.getRowCount(), ca.firstCol,
                                                 ca.getColumnCount(), true);
                  addArgument(res, rs, collector);
               }
            } else if (arg instanceof RangeValue) {
               CellSource rv = ((RangeValue)arg).slice(true);
               addArgument(res, rv, collector);
            } else if (arg instanceof CellArea) {
               arg = defaultCollector.convert((CellArea)arg);
               // Conversion may collapse the area to one Double, which is then wrapped as a single
               // value instead of an area.
               if (arg instanceof Double) {
                  addArgument(res, new CellSource(arg), collector);
               } else {
                  CellArea ca = (CellArea)arg;

                  // Expansion happens only for a RefValue and only when the default collector asks
                  // for it; any other area is read from the base sheet.
                  if (defaultCollector.expandsSheetRanges()
                      && arg instanceof RefValue) {
                     RefValue v = (RefValue)ca;
                     SheetRef sr = (SheetRef)
                                   workbook.sheetRefs.get(v.getSheetRefIndex());
                     // A range that covers only the base sheet is handled like a plain area on
                     // that sheet, and continue skips the per-sheet loop.
                     if (sr.firstSheet == sr.lastSheet && baseSheetIndex == sr.firstSheet) {
                        Sheet sheet = workbook.getSheet(baseSheetIndex);
                        CellSource rs = new CellSource(sheet, ca.firstRow,
                                                       ca.getRowCount(), ca.firstCol,
                                                       ca.getColumnCount(), true);
                        addArgument(res, rs, collector);

                        continue;
                     }

                     // Sheets are looked up through the SheetInfo the reference names. A range
                     // from sheet 2 to sheet 4 therefore yields three sources, each over the same
                     // cells.
                     SheetInfo sheetInfo = (SheetInfo)
                                           workbook.sheetInfos.get(sr.sheetInfoIndex);
                     ArgCollector collector2 = alternateCollector != null
                                               ? alternateCollector
                                               : defaultCollector;

                     for (int index = sr.firstSheet; index <= sr.lastSheet; ++index) {
                        Sheet sheet = sheetInfo.getSheet(index, workbook);
                        CellSource rs = new CellSource(sheet, ca.firstRow,
                                                       ca.getRowCount(), ca.firstCol,
                                                       ca.getColumnCount(), true);
                        addArgument(res, rs, collector2);
                     }
                  } else {
                     Sheet sheet = workbook.getSheet(baseSheetIndex);
                     CellSource rs = new CellSource(sheet, ca.firstRow,
                                                    ca.getRowCount(), ca.firstCol,
                                                    ca.getColumnCount(), true);
                     addArgument(res, rs, collector);
                  }
               }
            } else if (arg instanceof Object[][]) {
               // Inline arrays follow the same rule: a Double result becomes a single value, and
               // any other result is cast back to Object[][].
               arg = defaultCollector.convert((Object[][])arg);
               if (arg instanceof Double) {
                  addArgument(res, new CellSource(arg), collector);
               } else {
                  addArgument(res, new CellSource((Object[][])arg, true),
                              collector);
               }
            } else if (arg instanceof Number) {
               // Numbers are wrapped directly and skip conversion.
               addArgument(res, new CellSource((Number)arg), collector);
            } else if (arg instanceof Boolean) {
               addArgument(res, new CellSource(defaultCollector.convert(((Boolean)arg))),
                           collector);
            } else if (arg instanceof String) {
               addArgument(res, new CellSource(defaultCollector.convert((String)arg)),
                           collector);
            } else if (arg instanceof BlankArg) {
               // A blank argument takes the value the collector defines for blanks.
               addArgument(res, new CellSource(defaultCollector.blankValue()),
                           collector);
            }
         } catch (SkipException e) {
         }
      }

      // Sources keep parameter order, with multi-sheet references expanded in place.
      return res;
   }

   private static final void addArgument(SourceList refArgs,
                                         FormulaSource formulaSource, ArgCollector collector) {
      // The converter is set before the source is added, so each entry carries the collector that
      // has to read its values.
      formulaSource.setConverter(collector);
      refArgs.add(formulaSource);
   }
   
   /**
    * Element 개수를 리턴합니다.
    * @param refArgs
    * @return Element count
    */
   public static final int countElements(FormulaSource refArgs)
   {
      // Counts by walking the cursor to its end, calling nextValue at each step so the cursor
      // advances; an empty source gives 0.
      int count = 0;
      FormulaSource.ValueCursor vc = refArgs.iterator();  
      while(vc.hasNext()) {
         vc.nextValue();
         count++;
      }
      return count;
   }
}
