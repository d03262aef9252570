/*
 * Evaluates the spreadsheet OR function over any number of arguments and returns a Boolean or an
 * ErrorValue. The argument loop has the same shape as AND's. Strings go to an ArgumentChecker,
 * plain values go to ValueCoercer, and references, area lists and inline arrays are scanned by
 * anyTrue through a filter that skips blanks and text. The results are joined with OR instead of
 * AND. A blank argument is counted but leaves the result unchanged. The count of contributing
 * arguments and the first stored FunctionException decide whether an error is returned instead of
 * the result.
 */
package com.tf.spreadsheet.doc.func.basic.logical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.CellSource;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueFilter;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgumentChecker;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.RegionEmptyException;

/**
 * Checks whether one of the arguments is TRUE,
 * and then returns the logical value TRUE or FALSE.
 * This function returns TRUE if any of the arguments is TRUE.
 */
public class OR extends AbstractFunction {

    private static final int[] ARG_TYPES = {6};

    /**
     * At least one argument is required, and up to MAX_ARG_COUNT are accepted.
     */
    public OR() {
        minArgs = 1;
        maxArgs = MAX_ARG_COUNT;
        flags = 49;
        category = 24;
    }

    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args,
            int sheetIndex, int row, int col, int arrayRow, int arrayCol,
            byte mode, boolean inArray) {
        
        try {
            
        	// 条件を比較するために必要なオブジェクトを生成します。
        	final ArgumentChecker checker = createChecker(workbook);
        	// Unlike AND, no strict matching is set here, so the checker keeps whatever matching
        	// mode createChecker gives it.
        	checker.setPosition(sheetIndex, row, col);

        	// [2] フィルターを定義します。
        	ValueFilter searchRegionFilter = new ValueFilter() {
        	    // Blank cells and text in ranges throw SkipException, so anyTrue neither tests nor
        	    // counts them; all other values are decided by checker.matches.
        	    @Override
        	    public final boolean accept(Object value) throws SkipException, FunctionException {
                    // 空セルと文字列はスキップする
                    if (value == null || value instanceof String) {
                        throw SkipException.getInstance();
                    }
                    // 比較して結果を返す。
                    return checker.matches(value);
                }
            };
            
            int targetDocIdx = sheetIndex;
            // All reference arguments are read from the sheet at sheetIndex.
            Sheet sheet = workbook.getSheet(targetDocIdx);            

            // 処理結果
            boolean result = false;

            // 計算中に発生したエラー情報
            FunctionException err = null;
            
            // カウント
            int count2 = 0;

            // 引数の数だけ計算します。
            for (int i = 0; i < args.length; i++) {
 
                // 対象範囲の値になる。
                Object searchRegion = args[i];

                // 処理したセルの情報
                int firstRow;
                int firstCol;
                int lastRow;
                int lastCol;

                // もし、エラーであるなら処理を中断をする
            	if ( searchRegion instanceof ErrorRange ) {
            		// An error argument ends evaluation at once, ahead of any error stored in err.
            		byte errorCode = ((ErrorRange)searchRegion).getCode();
            		return new ErrorValue(errorCode);
            		
            	}
        	    else if (searchRegion instanceof String) {
                    // 対象範囲の値が文字列の場合

                    boolean checkResult = checker.matches(args[i]);
                    // A literal string is tested directly by the checker and counts as an argument
                    // even when it does not match.
                    result = result | checkResult;
                    count2++;
                    
                }
                else if (searchRegion instanceof BlankArg) {
                	// 空の場合、','で完了
                	count2++;
                }
                else if (searchRegion instanceof AreaList) {
            	    // 参照範囲を一つずつ計算
                	try {
                		AreaList areaList = (AreaList)searchRegion;
    
                		// The areas of one list are scanned in order until one of them yields
                		// TRUE.
                		for (int j = 0, size = areaList.size(); j < size; j++) {
                			CellArea cell = areaList.get(j);
                			
                			firstRow = cell.firstRow;
                			firstCol = cell.getFirstCol();
                			lastRow = cell.lastRow;
                			lastCol = cell.getLastCol();
                			
                			CellSource source = new CellSource(sheet, firstRow, firstCol,
                			        lastRow, lastCol, true);
                			source.filter = searchRegionFilter;
                			// The non-short-circuit | still calls anyTrue on this area; only the
                			// break below avoids scanning later areas.
                			result = result | anyTrue(source);
                            
                            // Once result is true no later area can change it, so the loop stops.
                            // For example, with areas A1:A2 (TRUE) and B1:B2 (text only), B1:B2 is
                            // never scanned and does not throw RegionEmptyException.
                            if (result) {
                                break;
                            }
                        }
                        // One count for the whole list, reached only if no area threw.
                        count2++;
                	} catch (RegionEmptyException ex) {
                	    // 何もしない
                	} catch (FunctionException ex) {
                	    // The first FunctionException is kept, and the remaining arguments are
                	    // still visited.
                	    if (err == null) {
                	        err = ex;
                	    }
                	}
                    
                }
                else if (searchRegion instanceof CellArea) {
                    // 引数が参照の場合、値を取得します。
                	try {
                		CellArea cell = (CellArea)searchRegion;
                		
                		firstRow = cell.firstRow;
                		firstCol = cell.getFirstCol();
                		lastRow = cell.lastRow;
                		lastCol = cell.getLastCol();
                		
                		CellSource source = new CellSource(sheet, firstRow, firstCol,
                		        lastRow, lastCol, true);
                		source.filter = searchRegionFilter;
                		// anyTrue runs even when result is already true, so an error or empty
                		// range here is still caught by the handlers below. A RegionEmptyException
                		// skips the increment, so the argument goes uncounted.
                		result = result | anyTrue(source);
                        count2++;
                		
                	} catch (RegionEmptyException ex) {
                	} catch (FunctionException ex) {
                	    if (err == null) {
                	        err = ex;
                	    }
                	}
                    
                }
                
                else if (searchRegion instanceof Object[][]) {
                	// 引数が配列の場合
                	try {
                		Object[][] data = (Object[][])searchRegion;
                		// An inline array is scanned like a cell range, through a CellSource over
                		// the array data.
                		CellSource source = new CellSource(data);
                		source.filter = searchRegionFilter;
                		result = result | anyTrue(source);
                        count2++;
                		
                	} catch (RegionEmptyException ex) {
                	} catch (FunctionException ex) {
                	    if (err == null) {
                	        err = ex;
                	    }
                	}
                    
                }
            	
            	else {
            		// A null argument is ignored and uncounted; other values are coerced, and a
            		// coercion failure goes to the outer handler.
            		if (searchRegion != null) {
            		    // 値の場合はそのまま処理します。
            			result = result | ValueCoercer.toBoolean(true, 
            					args[i]);
                        count2++;
            		}
            	}
            } // end for

            // 引数を何も処理しなかった場合はエラーを返す
            if (count2 == 0) {
            	// When no argument contributed, code 2 is returned. Because this check comes
            	// before the err check, arguments that all failed with a FunctionException also
            	// give code 2.
            	return new ErrorValue((byte) 2);
            }

            // 計算中にエラーが発生していた場合はエラーを返す
            if (err != null) {
            	// Reached only when at least one argument counted; the first stored error then
            	// takes precedence over the result.
            	return new ErrorValue(err.m_error);
            }
            
            return result;
            
        } catch (FunctionException e) {
            
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            // Unexpected throwables are logged and produce code 2.
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * 値がtrueかどうかを取得します。
     */
    private static synchronized boolean anyTrue(CellSource targetNum) throws FunctionException, RegionEmptyException {
        // 配列の中の要素を一つずつ見ていきます。
        FormulaSource.ValueCursor ite = targetNum.iterator();
        // count2 counts only the values the filter decided on and found false.
        int count2 = 0;
        while (ite.hasNext()) {
            try {
                // The first accepted value returns true at once; a SkipException from the filter
                // moves on to the next value without counting it.
                if(ite.hasNextFiltered()) {
                    return true;
                }
                count2++;
            } catch (SkipException e){
            }
        }
        // A source with no decided values is empty, and the caller then leaves the argument
        // uncounted.
        if (count2 <= 0) {
            // 一つも参照先がないときはエラーを返すようにする
            throw RegionEmptyException.getInstance();
        }
        // Reached only when every decided value was rejected, for example a range holding FALSE
        // and 0.
        return false;
    }

    @Override
    public final int getDefinedArgCount() {
        return 1;
    }

    @Override
    public final boolean isOptimizationDisabled() {
        return true;
    }
    
    @Override
    public final boolean returnsReference() {
        return false;
    }
}
