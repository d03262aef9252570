/*
 * Turns a worksheet drawing part into shapes on a sheet. The parse feeds tag actions that record
 * each anchor's from and to cells and offsets, its size, and the relationship id of a chart or
 * picture. When an anchor element ends, that id is looked up in the relationships loaded by
 * doImport. A chart is then imported and hosted in a shape, or a picture goes into the blip store,
 * with bounds from toAnchor. The actions share the corners array, the corner and field cursors and
 * the value buffer, so they depend on start, characters and end arriving in document order within
 * each anchor.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.common.imageutil.TFPicture;
import com.tf.cvcalc.doc.CVAutoShape;
import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.HostObject;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvcalc.filter.facade.CCViewerFilter;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.dex.ChartImporter;
import com.tf.drawing.BlipFormat;
import com.tf.spreadsheet.doc.Workbook;
import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Reads the drawing part of a worksheet (xl/drawings/drawingN.xml): the cells each object is
 * anchored to, the charts of its graphic frames, each hosted in a shape of the sheet, and its
 * pictures, each a picture shape whose blip is in the sheet's blip store.
 */
public class DrawingMLSpreadsheetImporter extends XMLPartImporter {

	/** The size of the object being read, in twips (a one-cell anchor's ext). */
	static final class Property {
		int extX;

		int extY;
	}

	/**
	 * Factors from pixels and points to EMU. They are used both to place a one-cell anchor's far
	 * corner and to measure columns and rows.
	 */
	private static final double EMU_PER_PIXEL = 9525;

	private static final double EMU_PER_POINT = 12700;

	private final Workbook book;

	private final Sheet sheet;

	/** what the ext of the object being read gives */
	Property property;

	/** from and to: column, column offset, row, row offset (offsets in EMU) */
	private final long[][] corners = new long[2][4];

	/**
	 * Selects the row of corners being filled: 0 after a from element, 1 after a to element.
	 */
	private int corner;

	/**
	 * Index into a corner's four values, set by whichever col, colOff, row or rowOff element
	 * opened last.
	 */
	private int field = -1;

	/**
	 * Collects the text of the current field across characters calls, since a parser may split it
	 * into several chunks.
	 */
	private final StringBuilder value = new StringBuilder();

	/** relationship id of the chart of the object being read */
	private String chartId;

	/** relationship id of the picture of the object being read */
	private String pictureId;

	/**
	 * Maps relationship id to part path; it must be loaded before parsePart, because anchor end
	 * actions read it.
	 */
	private HashMap<String, String> rels;

	DrawingMLSpreadsheetImporter(Workbook book, Sheet sheet, XMLPartImporter parent, TfIoFile file,
			String filepath, BinarySource session) throws PartNotFoundException {
		super(parent, file, filepath, session);
		this.book = book;
		this.sheet = sheet;
	}

	@Override
	public boolean doImport() {
		rels = getRelationships();
		return parsePart();
	}

	@Override
	protected TagAction createTagAction(String start) {
		return null;
	}

	@Override
	protected void initTagActions() {
		TagAction anchor = new TagAction() {
			@Override
			public void start(String name, Attributes a) {
				// Every corner value starts at -1, so an anchor without a from column is skipped
				// later and one without a to column gets its far corner computed.
				for (long[] c : corners) {
					java.util.Arrays.fill(c, -1);
				}
				property = new Property();
				chartId = null;
				pictureId = null;
			}

			@Override
			public void end(String name) {
				// A chart id wins over a picture id when an anchor has both; anchors with neither
				// add nothing.
				boolean oneCell = name.equals("oneCellAnchor"); //$NON-NLS-1$
				if (chartId != null) {
					addChart(oneCell);
				} else if (pictureId != null) {
					addPicture(oneCell);
				}
				property = null;
			}
		};
		putTagAction("twoCellAnchor", anchor); //$NON-NLS-1$
		putTagAction("oneCellAnchor", anchor); //$NON-NLS-1$
		putTagAction("from", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				corner = 0;
			}
		});
		putTagAction("to", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				corner = 1;
			}
		});
		String[] fields = { "col", "colOff", "row", "rowOff" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < fields.length; i++) {
			final int index = i;
			putTagAction(fields[i], new TagAction() {
				@Override
				public void start(String name, Attributes a) {
					field = index;
					value.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					value.append(ch, start, length);
				}

				@Override
				public void end(String name) {
					try {
						// Text that is not a number is read as 0 rather than stopping the parse.
						corners[corner][field] = Long.parseLong(value.toString().trim());
					} catch (NumberFormatException e) {
						corners[corner][field] = 0;
					}
				}
			});
		}
		putTagAction("ext", new TagExtAction(this)); //$NON-NLS-1$
		putTagAction("blip", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				for (int i = 0; i < a.getLength(); i++) {
					// If several embed attributes appear, the last one read is kept.
					if (a.getLocalName(i).equals("embed")) { //$NON-NLS-1$
						pictureId = a.getValue(i);
					}
				}
			}
		});
		putTagAction("chart", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes a) {
				for (int i = 0; i < a.getLength(); i++) {
					if (a.getLocalName(i).equals("id")) { //$NON-NLS-1$
						chartId = a.getValue(i);
					}
				}
			}
		});
	}

	/** Reads the chart of the object just read and hosts it in a shape at its anchor. */
	private void addChart(boolean oneCell) {
		String part = rels.get(chartId);
		// A missing relationship or a from column still at -1 drops the chart without adding a
		// shape.
		if (part == null || corners[0][0] < 0) {
			return;
		}
		try {
			ChartImporter importer = CCViewerFilter.getInstance().createDrawingMLChartImporter(book, file,
					part, sheet, session);
			if (!importer.doImport()) {
				return;
			}
			HostObject chart = importer.getChart();
			CVHostControlShape shape = new CVHostControlShape();
			shape.setHostObject(chart);
			shape.setBounds(new ShapeModel(toAnchor(oneCell)));
			sheet.addShape(shape);
		} catch (PartNotFoundException e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
		}
	}

	/** Puts the picture of the object just read in the sheet's blip store and a shape at its anchor. */
	private void addPicture(boolean oneCell) {
		String part = rels.get(pictureId);
		RoBinary image = part == null ? null : file.getEntry(part);
		if (image == null || corners[0][0] < 0) {
			return;
		}
		BlipFormat blip = new BlipFormat();
		// The shape refers to the picture only through the id that addBlip returns.
		blip.setIntProperty(BlipFormat.BLIP_ID, sheet.getLayoutModel().getBlipStore().addBlip(new TFPicture(image)));
		CVAutoShape shape = new CVAutoShape(75);
		shape.setBlipFormat(blip);
		shape.setBounds(new ShapeModel(toAnchor(oneCell)));
		sheet.addShape(shape);
	}

	/**
	 * @return the cells and offsets of the object: column offsets in 1/1024 of the column's width,
	 *         row offsets in 1/256 of the row's height
	 */
	private CellAnchor toAnchor(boolean oneCell) {
		int firstCol = (int) corners[0][0];
		int firstRow = (int) corners[0][2];
		long[] to = corners[1];
		// A two-cell anchor that lacked a to element is sized from its ext just like a one-cell
		// anchor.
		if (oneCell || to[0] < 0) {
			// A one-cell anchor's far corner is its size (twips) from the first corner.
			to = findCorner(firstCol, corners[0][1] + (long) (property.extX / 15.0 * EMU_PER_PIXEL),
					firstRow, corners[0][3] + (long) (property.extY / 20.0 * EMU_PER_POINT));
		}
		return new CellAnchor(firstRow, rowOffset(firstRow, corners[0][3]), firstCol,
				colOffset(firstCol, corners[0][1]), (int) to[2], rowOffset((int) to[2], to[3]), (int) to[0],
				colOffset((int) to[0], to[1]));
	}

	/** @return the cell and offsets that lie dx, dy EMU from the start of the column and row */
	private long[] findCorner(int col, long dx, int row, long dy) {
		// The dx > 0 guard keeps the start column for zero or negative offsets. Example: dx
		// 1000000 with columns of 533400 EMU moves one column and leaves 466600.
		while (dx > 0 && dx >= columnEmu(col)) {
			dx -= columnEmu(col);
			col++;
		}
		while (dy > 0 && dy >= rowEmu(row)) {
			dy -= rowEmu(row);
			row++;
		}
		return new long[] { col, dx, row, dy };
	}

	/** @return the width of the column in EMU (the file's pixels are 7/8 of the column table's) */
	private long columnEmu(int col) {
		// The result is at least 1, so the offset divisions never divide by zero and the corner
		// loops always move forward. Example: table width 64 gives 64 * 7 / 8 * 9525 = 533400 EMU.
		return Math.max(1, (long) (sheet.getColumns().getWidthAt(col) * 7 / 8.0 * EMU_PER_PIXEL));
	}

	private long rowEmu(int row) {
		return Math.max(1, (long) (sheet.getRowHeight(row) / 20.0 * EMU_PER_POINT));
	}

	private int colOffset(int col, long emu) {
		// The result is clamped to 0..1023. Example: 266700 EMU in a 533400 EMU column gives
		// 266700 * 1024 / 533400 = 512.
		return (int) Math.max(0, Math.min(1023, emu * 1024 / columnEmu(col)));
	}

	private int rowOffset(int row, long emu) {
		// The result is clamped to 0..255. Example: height 300 gives a 190500 EMU row, so an
		// offset of 95250 maps to 128.
		return (int) Math.max(0, Math.min(255, emu * 256 / rowEmu(row)));
	}
}
