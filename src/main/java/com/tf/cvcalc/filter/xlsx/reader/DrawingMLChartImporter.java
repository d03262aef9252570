/*
 * Abstract base of the DrawingML chart readers. It holds the state their tag actions share while a
 * chart part is parsed: the ChartContext being filled, the workbook and sheet it belongs to, and
 * an AxisInformation cursor that the actions update as they meet chart groups, series, points and
 * axes. chartDoc and axisInformation are public, so tag action objects that are given the importer
 * can read and change them. The helpers make point formats and apply default line, fill and font
 * settings to chart records.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.seltatec.io.BinarySource;

import java.util.HashMap;

/**
 * What the tag actions of a DrawingML chart part share: the chart being read (chartDoc), the
 * sheet and workbook it belongs to, and where in the chart the reading stands.
 */
public abstract class DrawingMLChartImporter extends XMLPartImporter {

	/** Where the reading stands: the chart group and the series being read. */
	public static final class AxisInformation {
		/** index of the current chart group in the plot area */
		public int currentChartGroupIndex = -1;
		/** the index (c:idx) of the current series or data point */
		public int currentIdx = -1;
		/** the index (c:idx) of the data point whose label (c:dLbl) is being read */
		public int currentDataIdx = -1;
		/** whether the chart shows a pivot table (c:pivotSource), whose labels and deletions stay as the table has them */
		public boolean isPivot;
		/** how many error bars the current series has so far, and whether the current ones are along x (c:errDir) */
		public int errorbarCount;
		public boolean isErrBarDirectionX;
		/** the number format (c:formatCode) last registered for a series' values or categories */
		public short formatIndex;
		/** the id (c:axId) of the axis being read */
		public String currentAxisId;
		/** where each axis, by its id, crosses the axis it crosses (c:crossesAt), in that axis' values */
		public final HashMap<String, Double> axisCrossValueMap = new HashMap<String, Double>();
	}

	/**
	 * Set by the subclass's doImport before parsing, because the tag actions write into it.
	 */
	public ChartContext chartDoc;

	/**
	 * Null when the chart is read without a workbook, which haveNoXLSX tests.
	 */
	final Workbook book;

	final Sheet sheet;

	public final AxisInformation axisInformation = new AxisInformation();

	protected DrawingMLChartImporter(Workbook book, TfIoFile inputFile, String anchor, Sheet sheet,
			BinarySource session) throws PartNotFoundException {
		super(null, inputFile, anchor, session);
		this.book = book;
		this.sheet = sheet;
	}

	/** A format of its own for the series' point at axisInformation.currentIdx. */
	DataFormat makeDataPointFormat(ChartSeries2 series) {
		DataFormat format = new DataFormat(chartDoc);
		// The point index is currentIdx, the last c:idx read, and it is -1 before any c:idx has
		// been read.
		format.formatRecord.pointIndex = (short) axisInformation.currentIdx;
		series.addPointFormat(format);
		return format;
	}

	/**
	 * Whether the chart is read for another module, whose document has no cells: a sheet's chart
	 * part is read for Calc itself.
	 */
	boolean isAnotherModuleSupported() {
		return false;
	}

	/** Whether there is no workbook whose cells the chart's references name. */
	boolean haveNoXLSX() {
		return book == null;
	}

	/** A text in the default style's font colour: black (palette index 0). */
	void applyDefaultStyleFontColorToTextDoc(DataPoint text) {
		text.pointFormat.colorIndex = 0;
	}

	/** A frame with no line and no fill. */
	void applyDefaultStyleNoLineNoFillNoEffectToFrame(CellInfo2 frame) {
		frame.lineFormat.setVisible(false);
		frame.areaFormat.automatic = false;
		frame.areaFormat.pattern = 0;
	}

	/**
	 * The line of the floor, the chart area or the data table in a chart style: solid and thin,
	 * black in the light styles (1 to 32), white in the dark ones; a data table's is gray.
	 */
	void applyDefaultLineStyleToFloorNChartAreaNDataTable(int style, AxisFormatRecord line, boolean dataTable) {
		line.setVisible(true);
		line.weight = 0;
		// Example: style 40 gives index 1 and style 2 gives 0, while a data table gets 0x0F
		// whatever the style.
		line.colorIndex = (short) (dataTable ? 0x0F : style > 32 ? 1 : 0);
	}

	/** Other lines (error bars, trendlines) in the default style: solid, thin, black. */
	void applyDefaultStyleToOtherLines(AxisFormatRecord line) {
		line.setVisible(true);
		line.weight = 0;
		line.colorIndex = 0;
	}

	/** The series that the legend entry being read (its c:idx) names, or null. */
	ChartSeries2 getSeriesDocForLegendEntry() {
		int index = axisInformation.currentIdx;
		// An index at or past the series count gives null.
		return index < chartDoc.getSeriesCount() ? chartDoc.getSeries(index) : null;
	}

	/** The chart that was read, null before doImport. */
	public ChartContext getChart() {
		return chartDoc;
	}
}
