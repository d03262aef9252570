package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataFormat;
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
		/** the id (c:axId) of the axis being read */
		public String currentAxisId;
		/** where each axis, by its id, crosses the axis it crosses (c:crossesAt), in that axis' values */
		public final HashMap<String, Double> axisCrossValueMap = new HashMap<String, Double>();
	}

	public ChartContext chartDoc;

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

	/** The chart that was read, null before doImport. */
	public ChartContext getChart() {
		return chartDoc;
	}
}
