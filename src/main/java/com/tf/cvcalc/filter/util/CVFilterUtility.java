/*
 * Converts between a sheet's drawing positions (pixel-style x/y offsets) and cell anchors, which
 * are a row or column index plus a fractional offset into that cell. It also picks a filter id for
 * an incoming file from its name and first bytes, links cell comments to their drawing shapes,
 * loads blip records into the drawing group's store and resolves theme colours with a tint. The
 * coordinate code works as paired layers. getXOnSheet and getYOnSheet call getColsWidth and
 * getRowsHeight to turn an index into a position, and getCVCoordinateX and getCVCoordinateY turn a
 * position back into an index and remainder. modelToSheet and sheetToModel build on those two
 * layers and scale offsets to 1/1024 of a column width and 1/256 of a row height. getFilterID
 * calls zipFileTest and isLowerXls to refine the id guessed from the path.
 */
package com.tf.cvcalc.filter.util;

import com.tf.base.TFLog;
import com.tf.common.filter.crypto.CryptoUtils;
import com.tf.common.util.PathUtils;
import com.tf.cvcalc.doc.CVAutoShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.DocUtil;
import com.tf.cvcalc.doc.CellComment;
import com.tf.cvcalc.doc.CommentList;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.drawing.IShape;
import com.tf.drawing.BlipStore;
import com.tf.drawing.DggContainer;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.filter.BlipFactory;
import com.tf.drawing.filter.MContainer;
import com.tf.drawing.filter.MRecord;
import com.tf.drawing.filter.record.MsofbtBSE;
import com.tf.spreadsheet.doc.ColumnRange;
import com.tf.spreadsheet.doc.ColumnWidthTable;
import com.tf.spreadsheet.filter.SpreadsheetFilterUtil;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.io.BinarySource;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * The utility class for the calc filters
 */
public class CVFilterUtility {
    /**
     * Prefix that isTemplateFile looks for at the start of a uri.
     */
    public static final String PREFIX_TEMPLATE_PATH = "template://"; //$NON-NLS-1$
    
    private CVFilterUtility(){        
    }
    
    /**
     * Link CellComment and CVAutoShape.
     * @param sheet
     */
    public static final void linkCommentWithShape(Sheet sheet){
        // Comments are matched to shapes by shape id. A comment without a matching shape is
        // dropped from the sheet's comment table. A sheet with no comments returns at once.
        CommentList commentTable = sheet.getComments();
        if (commentTable.size() <= 0) {
            return;
        }
        
        // A working copy, so matched comments can be removed as they link without changing the
        // sheet's table during the scan.
        List tempList = new ArrayList();
        
        for (Iterator iter = commentTable.iterator(); iter.hasNext();) {
            tempList.add(iter.next());
        }
        
        DrawingObject drawings = sheet.getDrawing();
        
        // Shapes are scanned from the last to the first, and each shape links to at most one
        // comment.
        for (int i = drawings.getShapeCount() - 1; i >= 0; i--) {
            IShape shape = drawings.getShape(i);
            
            // The id is resolved through the workbook, so it is comparable with the shapeId each
            // CellComment carries.
            long shapeID = SpreadsheetFilterUtil.getShapeId(sheet.getWorkbook(), shape);            
            
            for (int j = 0; j < tempList.size(); j++) {
                CellComment shapeComment = (CellComment) tempList.get(j);
                if (shapeComment.shapeId == shapeID) {
                    ((CVAutoShape) shape).setComment(shapeComment);
                    shapeComment.shape = shape;
                    // The shape's visibility follows the comment's hidden flag.
                    shape.setHidden(shapeComment.hidden);
                    
                    // Removing the match means a comment is never linked twice. It also lets the
                    // loop below stop once every comment has a shape.
                    tempList.remove(j);
                    break;                    
                }
            }
            
            if (tempList.size() == 0){
                break;
            }
        }

        // Remove the comments that were left without a linked shape.
        if (!tempList.isEmpty()) {
            for (int i = 0; i < tempList.size(); i++) {
                CellComment comment = (CellComment) tempList.get(i);
                // Only comments that were never given a shape are removed; any shape set before
                // this call keeps its comment.
                if (comment.shape == null) {
                    commentTable.remove(comment);
                }
            }
        }
    }
    
    /**
     * @param shapecontainer
     * @param dggcontainer
     */
    public static final void initBlips(MContainer shapecontainer, DggContainer dggcontainer) {
        // Each child of the found container that is an MsofbtBSE record is added to the store
        // under its 1-based position among all children. Other record types still use up a
        // position, so keys can skip numbers. A BSE without a loaded blip gets a default image
        // built from its btWin32 value.
        MContainer blipStoreContainer = (MContainer) shapecontainer.findChild(61441);
        if (blipStoreContainer != null) {
            BlipStore blipStore = dggcontainer.getBlipStore();
            MRecord[] records = blipStoreContainer.getChildren();
            
            for (int i = 0; i < blipStoreContainer.getChildCount(); i++) {
                if (records[i] instanceof MsofbtBSE) {
                    MsofbtBSE bse = (MsofbtBSE) records[i];
                  
                    // index starts from 1
                    blipStore.addBlip(i + 1,
                            bse._blip != null ? bse._blip.getImage() : BlipFactory.createDefaultImage(bse.btWin32),
                            bse.getUid(), (int) bse.cRef);
                }
            }
        }
    }
    
    /**
     * Checks only the first two bytes of the binary: the first must equal 0x09 and the second one
     * of 0x00, 0x02 or 0x04. getFilterID maps a match to 206.
     */
    public static boolean isLowerXls(RoBinary binary) {
        if ((binary.byteAt(0) & 0xff) != 0x09) {
            return false;
        }
        
        int type = binary.byteAt(1) & 0xff;
        if (type != 0x00 && type != 0x02 && type != 0x04) {
            return false;
        }
        return true;
    }
    
    /**
     * Determines the filter id of the given file from its name and content.
     * @param uri
     * @param binary
     * @param source
     * @return the filter id, or -1 for an unsupported zip file
     */
    public static int getFilterID(String uri, RoBinary binary, BinarySource source){
    	// A ".cbf" uri is first mapped to its source path, so the extension-based guess looks at
    	// the real file name.
    	String filePath;
    	if (uri.endsWith(".cbf")) { //$NON-NLS-1$
    		filePath = DocUtil.getSourcePath(uri);
    	} else {
    		filePath = uri;
    	}
    	
        int filterID = SpreadsheetFilterUtil.getFilterID(filePath);
        // Without content to inspect, the id from the name alone is returned.
        if (binary == null){
        	return filterID;
        }
        
        try {
            InputStream stream = binary.getInputStream();
            // The stream is only used for the OLE check and is closed right after. Later checks
            // take fresh streams from the binary.
            boolean isOleType = PathUtils.isOleFormat(stream);
            stream.close();
            
            if (isOleType) {
                // For OLE content other than 202: an encrypted package keeps 205 and otherwise
                // becomes 203, and an unencrypted file is 206 when its path ends in ".cell"
                // (case-insensitive) or else 201.
                if (filterID != 202) {
                    if (CryptoUtils.isEncryptedPackage(binary, source)) {
                        filterID = (filterID == 205) ? 205 : 203;
                    }else{
                        if( filePath.toLowerCase(Locale.US).endsWith(".cell") ){  //$NON-NLS-1$                           
                            filterID = 206;
                        } else {
                            filterID = 201;
                        }
                    }
                }
            } else {
                
                if ( isLowerXls( binary) ) {
                    filterID = 206;
                } else if (filterID == 205 || filterID == 203 || filterID == 204) {
                    ZIPTYPE type = zipFileTest(binary, uri);                    
                    switch (type) {
                        case OOXML_ZIP:
                            if (filterID != 205 && filterID != 204) {
                                filterID = 203;
                            }
                            break;
                        case ORDINARY_ZIP:
                            filterID = -1;
                            break;
                        case MACRO_CONTAINED_ZIP:
                            filterID = 205;
                            break;
                        default:
                            filterID = -1;
                            break;
                    }
                } else if (filterID == 201 || filterID == 214) {
                    // A name-based 201 or 214 is settled by content in a fixed order: XML gives
                    // 214, then text gives 213, then the zip test decides.
                    if (PathUtils.isXmlFormat(binary)) {
                        filterID = 214;
                    } else if (PathUtils.isTextFormat(binary, "")) { //$NON-NLS-1$
                        filterID = 213;
                    } else {
                        ZIPTYPE type = zipFileTest(binary, uri);                        
                        switch (type) {
                            case OOXML_ZIP:
                                filterID = 203;
                                break;
                            case ORDINARY_ZIP:
                                filterID = -1;
                                break;
                            case MACRO_CONTAINED_ZIP:
                                filterID = 205;
                                break;
                            default:
                                filterID = -1;
                                break;
                        }
                    }
                } else if (filterID == 213) {
                    if (PathUtils.isTextFormat(binary, "")) { //$NON-NLS-1$
                        filterID = 213;
                    } else {
                        ZIPTYPE type = zipFileTest(binary, uri);
                        switch (type) {
                            case OOXML_ZIP:
                                filterID = 203;
                                break;
                            case ORDINARY_ZIP:
                                filterID = -1;
                                break;
                            case MACRO_CONTAINED_ZIP:
                                filterID = 205;
                                break;
                            default:
                                filterID = -1;
                                break;
                        }
                    }
                } else if (filterID == 211) {
                    filterID = 211;
                } else if (filterID == 212) {
                    filterID = 212;
                }
            }   
        } catch (Exception e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
        }
        
        return filterID;
    }
    /**
     * Four leading bytes compared one by one in zipFileTest before any zip parsing is tried.
     */
    private static final byte[] ZIP_SIG = { 0x50, 0x4b, 0x03, 0x04};
    
    /**
     * Result of zipFileTest: NOT_ZIP when the signature fails, MACRO_CONTAINED_ZIP as soon as a
     * macro entry is seen, OOXML_ZIP when both marker entries exist, and ORDINARY_ZIP for any
     * other case.
     */
    private static enum ZIPTYPE {
        NOT_ZIP, ORDINARY_ZIP, OOXML_ZIP, MACRO_CONTAINED_ZIP,
    }    
    
    /**
     * The cheap signature check runs first, so a non-zip file never reaches ZipFile. A read error
     * at that stage also counts as NOT_ZIP.
     */
    public static ZIPTYPE zipFileTest(RoBinary binary, String filePath) {
    	
        // Check the zip signature before opening the zip file.
        try {
            InputStream stream = binary.getInputStream();
            byte[] fourBytes = new byte[4];
            stream.read(fourBytes, 0, 4);            
            stream.close();     
            
            for (int i = 0; i < 4; i++) {
                if (!(fourBytes[i] == ZIP_SIG[i])) {
                    return ZIPTYPE.NOT_ZIP;
                }
            }
        } catch (IOException e) {
            return ZIPTYPE.NOT_ZIP;
        }        
        
        boolean hasContentType = false;
        boolean hasOoxmlSignature = false;
        
        ZipFile zipfile = null;
        
        try {
        	// A file-backed binary is opened from its own source file. Other binaries are opened
        	// by the path argument, which getFilterID passes as the uri.
        	if(binary instanceof FileRoBinary){
            	zipfile = new ZipFile(((FileRoBinary)binary).srcFile.getAbsolutePath());
        	}else{
        		zipfile = new ZipFile(filePath);        		
        	}
            
            Enumeration<? extends ZipEntry> enu = zipfile.entries();
            
            String entryName;
            
            while (enu.hasMoreElements()) {
                entryName = enu.nextElement().getName();
                
                if (entryName != null) {
                    // Returns straight away; the finally block still closes the zip.
                    if (entryName.endsWith("vbaProject.bin")) {//$NON-NLS-1$
                        return ZIPTYPE.MACRO_CONTAINED_ZIP;
                    }
                    
                    // The content-types entry alone is not enough: a workbook.xml entry must also
                    // be present for OOXML_ZIP.
                    if (entryName.endsWith("[Content_Types].xml")) {//$NON-NLS-1$
                        hasContentType = true;
                        continue;
                    }
                    
                    if (entryName.endsWith("workbook.xml")) {//$NON-NLS-1$
                        hasOoxmlSignature = true;
                    }
                }
            }
            
        } catch (ZipException e) {
            TFLog.debug(TFLog.Category.CALC, "ZipFile일을 생성 할 수 없습니다."); //$NON-NLS-1$
        } catch (IOException e) {
            TFLog.debug(TFLog.Category.CALC, "ZipFile 생성에서 예상치 못한 io exception 발생"); //$NON-NLS-1$
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {                
                }
            }
        }
        
        if (hasContentType && hasOoxmlSignature) {
            return ZIPTYPE.OOXML_ZIP;
        } else {
            return ZIPTYPE.ORDINARY_ZIP;
        }        
    }   
    
    public static boolean isTemplateFile(String uri){
        return uri.startsWith(PREFIX_TEMPLATE_PATH);
    }

	/**
	 * The anchor's first and last cells are turned into edge positions. Each edge is moved by its
	 * offset, and the right/bottom edges become width and height. For example, a column 64 wide
	 * with firstColOffset 512 adds (64*512)>>10 = 32 to x. A row 20 high with firstRowOffset 128
	 * adds (20*128)>>8 = 10 to y.
	 */
	public static Rectangle modelToSheet(Sheet sheet, ShapeModel sheetModel) {
		CellAnchor anchor = sheetModel.anchor;

		int top = anchor.firstRow;
		int left = anchor.firstCol;
		int bottom = anchor.lastRow;
		int right = anchor.lastCol;

		// left
		int x = getXOnSheet(sheet, left);
		int y = getYOnSheet(sheet, top);
		
		int columnWidth = getColWidth(sheet, left, true);
		int rowHeight = getRowHeight(sheet, top);
		x += (columnWidth * anchor.firstColOffset) >> 10;
		y += (rowHeight * anchor.firstRowOffset) >> 8;

		// right
		int w = getXOnSheet(sheet, right);
		int h = getYOnSheet(sheet, bottom);
		
		columnWidth = getColWidth(sheet, right, true);
		rowHeight = getRowHeight(sheet, bottom);
		w += (columnWidth * anchor.lastColOffset) >> 10;
		h += (rowHeight * anchor.lastRowOffset) >> 8;		
		// w and h hold the right and bottom edge positions until here; subtracting the origin
		// turns them into a size.
		w -= x;
		h -= y;		
		
		return new Rectangle(x, y, w, h);
	}
	
	
	/**
	 * Column 0 or below is measured in default widths from the origin. With a default of 64,
	 * column -2 gives -128. A positive column sums the widths of columns 0 through col-1, with
	 * hidden columns counted.
	 */
	public static int getXOnSheet(Sheet sheet, int col) {
		if (col <= 0) {
			return col * sheet.getColumns().totalWidth;
		} else {
			return getColsWidth(sheet, 0, col-1, true);
		}
	}
	
	/**
	 * Mirrors getXOnSheet for rows, using the sheet's default row height for rows at or below 0.
	 */
	public static int getYOnSheet(Sheet sheet, int row) {
		if (row <= 0) {
			return row * sheet.getDefaultRowHeight();
		} else {
			return getRowsHeight(sheet, 0, row-1, true);
		}
	}
	
	public static ShapeModel sheetToModel(Sheet sheet, Rectangle rect) {
		return sheetToModel(sheet, rect, 0, 0);
	}
	
	/**
	 * This is the inverse of modelToSheet. The coordinate helpers return indexes relative to the
	 * given start, so the offsets are added back. The pixel remainder is rescaled to 1/1024 of the
	 * column or 1/256 of the row. For example, a remainder of 32 in a 64-wide column gives
	 * (32<<10)/64 = 512. A zero-size cell gives an offset of 0 rather than dividing by zero.
	 */
	public static ShapeModel sheetToModel(Sheet sheet, Rectangle rect, int rowOffset, int colOffset) {
		CVCoordinate x = getCVCoordinateX(sheet, rect.x, colOffset);
		CVCoordinate y = getCVCoordinateY(sheet, rect.y, rowOffset);
		int left = x.index + colOffset;
		int top = y.index + rowOffset;
		
		int columnWidth = getColWidth(sheet, left, true);
		int rowHeight = getRowHeight(sheet, top);
		int offx = (columnWidth > 0) ? (x.offset << 10) / columnWidth : 0;
		int offy = (rowHeight > 0) ? (y.offset << 8) / rowHeight : 0;

		x = getCVCoordinateX(sheet, rect.x + (int)rect.width, colOffset);
		y = getCVCoordinateY(sheet, rect.y + (int)rect.height, rowOffset);
		int right = x.index + colOffset;
		int bottom = y.index + rowOffset;
		
		columnWidth = getColWidth(sheet, right, true);
		rowHeight = getRowHeight(sheet, bottom);
		int offw = (columnWidth > 0) ? (x.offset << 10) / columnWidth : 0;
		int offh = (rowHeight > 0) ? (y.offset << 8) / rowHeight : 0;

		return new ShapeModel(new CellAnchor(top, offy, left, offx, bottom, offh, right, offw));
	}

    /**
     * Returns the column holding the position (counted from start) and the pixel remainder inside
     * it. A negative position is split into default widths: with a default of 64, -100 gives index
     * -2 and offset 28, since -2*64+28 = -100. Returns null when the default width is not
     * positive.
     */
    public static CVCoordinate getCVCoordinateX(Sheet sheet, int position,int start) {
        CVCoordinate ret = new CVCoordinate();
        ColumnWidthTable colTable = sheet.getColumns();
        int defaultColWidth = colTable.totalWidth;

        if (defaultColWidth <= 0) {
            return null;
        }
        if (position < 0) {
            ret.index = (position / defaultColWidth) - 1;
            ret.offset = defaultColWidth - (-position) % defaultColWidth;
            return ret;
        }
        if (position == 0) {
            ret.index = 0;
            ret.offset = 0;
            return ret;
        }

        int count = colTable.getRangeCount();
        int total = 0;
        int width = 0;
        // With no explicit column ranges, every column has the default width.
        if (count <= 0) {
            if (defaultColWidth > 0) {
                ret.index = position / defaultColWidth;
                ret.offset = position % defaultColWidth;
            }

            return ret;
        }
        ColumnRange range;
        int retIndex;
        
        int reqi = 0;   // required column index
        int gap;
        int startCol = start;
        if(defaultColWidth > 0){
            reqi = sheet.getLimits().getMaxColumn();
        }else{
            reqi = colTable.getLastIndex();
        }
        
        // Columns between ranges add the default width, and each range adds its own width for its
        // columns up to reqi. For example, with a default of 64, one range at columns 2..3 of
        // width 100, start 0 and position 200: the gap adds 128, the range raises the total to 328
        // > 200, so the result is index 2 with offset 72.
        for (int i = 0; i < count && start <= reqi ; i++) {
            range = colTable.getRange(i);
            if(range.getFirst() > start){
                // 비어 있는 column range 만큼의 position 을 더함
                width = (range.getFirst() - start) * defaultColWidth;
                total += width;
                if(total > position){
                    // The position falls inside the default-width gap, so the gap is taken back
                    // out and the tail code below resolves it from start.
                    total -= width;
                    break;
                }
                
                start = range.getFirst();
            }
                        
            if(range.getLast() > reqi){
                gap = (reqi + 1 - start) * getColWidth(sheet, range, true);                
            }else{
                gap = (range.getLast() + 1 - start) * getColWidth(sheet, range, true);
            }
            total += gap;
            
            if (total > position) {
                retIndex = start - startCol + (position - (total - gap)) / getColWidth(sheet, range, true);
                ret.index = retIndex;
                ret.offset = (position - (total - gap)) % getColWidth(sheet, range, true);
                return ret;
            }
            
            start = (range.getLast() > reqi ? reqi : range.getLast()) + 1; 
        }
        
        // Past the last range, all remaining columns are assumed to have the default width.
        retIndex = (position - total) / defaultColWidth;
        if(defaultColWidth > 0){
            ret.index = start - startCol + retIndex;
            ret.offset = (position - total) % defaultColWidth;
        }else{
            ret.index = reqi + 1;
            ret.offset = 0;
        }        
        return ret;
    }
	
	/**
	 * Row version of getCVCoordinateX, returning null when the default row height is not positive.
	 * The slow branch walks from row 0 until the running total passes the position. For example,
	 * with every row 20 high, position 45 reaches 60 at row 2, giving index 2 and offset 5. When
	 * the position is more than 1000 default rows down, only the rows the sheet reports from start
	 * are visited, and gaps are filled with the default height.
	 */
	public static CVCoordinate getCVCoordinateY(Sheet sheet,int position,int start) {
		int lastIndex = 0;
		int lastPosition = 0;
		int defaultRowHeight = sheet.getDefaultRowHeight();

		if (defaultRowHeight <= 0) {
			return null;
		}
		CVCoordinate ret = new CVCoordinate();

		if (position < 0) {
			ret.index = (position / defaultRowHeight) - 1;
			ret.offset = defaultRowHeight - (-position) % defaultRowHeight;
			return ret;
		} else {
			int index = 0;
			int total = 0;
			int tt = 0;
			Iterator<Integer> iterator;
			if (position == 0) {		
				ret.index = 0;
				ret.offset = 0;
				return ret;
			} else if ((position / defaultRowHeight) > 1000) {
                // cellIterator 를 사용하여 처리한다.
                iterator = sheet.rowIndexes(start, sheet.getLimits().getMaxRow());                                
				int preRow = -1;
				
				while (iterator.hasNext()) {
					int curRow = iterator.next();

					// 빠져있는 row 만큼 합을 계산한다
					int blank = curRow - preRow - 1;
					if (blank > 0) {
						int tempTotal = blank * defaultRowHeight;
						total += tempTotal;				
						// The position lies within the gap of absent rows, so those rows are
						// removed from the total and resolved after the loop from preRow.
						if (total > position) {
							total -= tempTotal;
							break;
						} else {
							preRow = curRow;
						}
					}

					tt = getRowHeight(sheet, curRow);
					index = curRow;
					total += tt;

					if (total > position){
						lastIndex = index;			
						lastPosition = position - (total - tt);
						ret.index = lastIndex;
						ret.offset = lastPosition;
						return ret;
					} else {
						preRow = curRow;
					}
				}

				// The rest of the position beyond the last visited row is split into
				// default-height rows that follow preRow.
				lastIndex = (position - total) / defaultRowHeight + 1 + preRow;
				lastPosition = (position - total) % defaultRowHeight;
				ret.index = lastIndex;
				ret.offset = lastPosition;
				return ret;
			} else {
				while (total <= position) {
					tt = getRowHeight(sheet, index);							
					total += tt;
					index += 1;
				}
				
				index -= 1;
				lastIndex = index;
				lastPosition = position - (total - tt);
				ret.index = lastIndex;
				ret.offset = lastPosition;
				return ret;
			}
		}		
	}

	/**
	 * Looks up the range that holds the column. When there is no range, the overload below falls
	 * back to the default width.
	 */
	public static int getColWidth(Sheet sheet, int col, boolean includeHidden) {
		return getColWidth(sheet, sheet.getColumns().findRange(col), includeHidden);
	}

	/**
	 * Returns 0 for a hidden range unless includeHidden is set, and doubles the result when the
	 * sheet reports doubled widths.
	 */
	public static int getColWidth(Sheet sheet, ColumnRange range, boolean includeHidden) {
		short w = 0;
		if (range == null) {
			w = sheet.getColumns().totalWidth;
		} else if (!range.isHidden() || includeHidden) {	// visible
			w = range.getWidth();
		}
		
		if (sheet.isWidthDoubled()) {
			return w << 1;
		} else {
			return w;
		}
	}

	/**
	 * Sums the widths of columns start..end inclusive. Negative columns and columns outside any
	 * range count at the default width. For example, with a default of 64, a range 2..3 of width
	 * 100, start 0 and end 4, the result is 128 + 200 + 64 = 392.
	 */
	public static int getColsWidth(Sheet sheet, int start, int end,
			boolean includeHidden) {
		if (start > end) {
			return 0;
		} else if (start == end) {
			return getColWidth(sheet, start, includeHidden);
		}

		int defaultColWidth = sheet.getColumns().totalWidth;
		int tWidth = 0;

		ColumnWidthTable model = sheet.getColumns();
		
	    int count = model.getRangeCount();
	    
        if (end <= 0 || count == 0) {
            return defaultColWidth * (end - start + 1);
        } else if (start < 0) {
            tWidth = -start * defaultColWidth + tWidth;
            start = 0;
		}
		
		int i = 0;
		// Skips ranges that end before start; the scan below begins at the first range that can
		// overlap.
		for (; i < count; i++) {
			ColumnRange range = model.getRange(i);
			if (range.getLast() >= start) {
				break;
			}
		}
		

        for (; i < count && start <= end; i++) {
			ColumnRange range = model.getRange(i);
			int s = range.getFirst();
			if (s > end) {
				break;
			}
			
			if (s > start) {
				tWidth += (s - start) * defaultColWidth;
				start = s;
			}

			s = range.getLast();
			if (s > end) {
				s = end;				
			}

				tWidth += (s - start + 1) * getColWidth(sheet, range, includeHidden);

			// Continues after the range's real last column. When the range was clipped at end,
			// this makes start pass end and ends the loop.
			start = range.getLast() + 1;
		}
		
		if (start <= end) {
			tWidth += (end - start + 1) * defaultColWidth;		
		}
		
		return tWidth;
	}

	public static int getRowHeight(Sheet sheet, int row) {
		return sheet.getRowHeight(row);
	}

	/**
	 * Sums the heights of rows start..end inclusive. Rows the sheet does not hold count at the
	 * default height. For example, with a default of 20 and only row 1 present at height 30, rows
	 * 0..2 give 20+30+20 = 70. Above row 1000, only the rows the sheet reports are visited, to
	 * avoid a lookup for every index.
	 */
	public static int getRowsHeight(Sheet sheet, int start, int end,
			boolean includeHidden) {
		if (start > end) {
			return 0;
		} else if (start == end) {
			return getRowHeight(sheet, start);
		}

		int defaultRowHeight = sheet.getDefaultRowHeight();
		int tHeight = 0;
		if (end <= 0) {
			return defaultRowHeight * (end - start + 1);
		} else if (start < 0) {
			tHeight = -start * defaultRowHeight + tHeight;
			start = 0;
		}

		if (start > 1000 || end > 1000) {
			// cellIterator 를 사용하여 처리한다.
			Iterator<Integer> iterator = sheet.rowIndexes(start, end);
			int preRow = start - 1;

			while (iterator.hasNext()) {
				int curRow = iterator.next();
				if (curRow > end){
					break;
				}else{					
					int blank = curRow - preRow - 1;
					if (blank > 0) {
						tHeight += blank * defaultRowHeight;                            
					}
					tHeight += getRowHeight(sheet, curRow);                        
					if (curRow > preRow){
						preRow = curRow;
					}
				}					
			}
			
			//iterator 로 읽어 온 Cell 보다 큰 경우 defaultRow 크기만큼 더함
			if (preRow < end) {
				// Rows after the last reported row up to end are counted at the default height.
				tHeight += (end - preRow) * defaultRowHeight;
			}                
			
			return tHeight;
		} else {
			for (; start <= end; start++) {
				if (sheet.getRow(start) != null)
					tHeight += getRowHeight(sheet, start);
				else
					tHeight += defaultRowHeight;
			}
		}

		return tHeight;
	}

	/**
	 * @return the RGB of the workbook's theme colour of the index (0 to 3: light 1, dark 1, light
	 *         2, dark 2; then the accents and links), lighter for a tint above 0, darker below;
	 *         black when the workbook has no such theme colour
	 */
	public static int convertThemeColor2Rgb(Sheet sheet, int index, float tint) {
		// Indexes 0 to 3 are swapped in pairs before the theme array is read, so index 0 reads
		// theme[1] and index 2 reads theme[3].
		int[] theme = sheet.getWorkbook().getTheme();
		int[] order = { 1, 0, 3, 2 };
		int i = index >= 0 && index < 4 ? order[index] : index;
		if (theme == null || i < 0 || i >= theme.length) {
			return 0;
		}
		int rgb = theme[i];
		if (tint == 0) {
			return rgb;
		}
		int result = 0;
		// Each 8-bit channel is moved toward white for a positive tint and scaled toward black for
		// a negative one. For example, a channel of 200 with tint 0.5 gives round(200 + 55*0.5) =
		// 228, and with tint -0.25 gives 150.
		for (int shift = 16; shift >= 0; shift -= 8) {
			int c = (rgb >> shift) & 0xFF;
			c = tint < 0 ? Math.round(c * (1 + tint)) : Math.round(c + (255 - c) * tint);
			result |= Math.max(0, Math.min(255, c)) << shift;
		}
		return result;
	}
}
