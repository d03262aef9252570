/*
 * Reads one DrawingML chart part into a new ChartContext. doImport makes the chart and parses the
 * part, and each element goes by its name to a tag action registered in initTagActions. Fields
 * such as plotArea, group, series, axis, trendline, errorBarsStart and titleText record where the
 * reading stands; end tags clear them, so that elements which share a name in other places (val,
 * order, idx, min) are ignored there. Cached pt values gather in points, and at the end of each
 * cache endCache gives them to the series part it is under. At the end of the plot area, axis
 * crossings are applied and the trendlines and error bars are appended after all real series.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartElement;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.DropBar;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.AttachedLabel;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.CatSerRange;
import com.tf.cvchart.doc.rec.ChartFormatRecord;
import com.tf.cvchart.doc.rec.DataTableRecord;
import com.tf.cvchart.doc.rec.FontX;
import com.tf.cvchart.doc.rec.FormatIndex;
import com.tf.cvchart.doc.rec.ObjectLink;
import com.tf.cvchart.doc.rec.SeriesDataRecord;
import com.tf.cvchart.doc.rec.SeriesErrorBar;
import com.tf.cvchart.doc.rec.SeriesParent;
import com.tf.cvchart.doc.rec.SeriesText;
import com.tf.cvchart.doc.rec.SeriesTrend;
import com.tf.cvchart.doc.rec.charttype.AreaType;
import com.tf.cvchart.doc.rec.charttype.BarType;
import com.tf.cvchart.doc.rec.charttype.ChartTypeRecord;
import com.tf.cvchart.doc.rec.charttype.LineType;
import com.tf.cvchart.doc.rec.charttype.PieType;
import com.tf.cvchart.doc.rec.charttype.RadarType;
import com.tf.cvchart.doc.rec.charttype.ScatterType;
import com.tf.cvchart.doc.rec.charttype.SurfaceType;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.dex.ChartImporter;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.NumberFormat2;
import com.seltatec.io.BinarySource;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Reads a DrawingML chart part (xl/charts/chartN.xml) of a sheet into a chart (chartDoc): the
 * chart groups of its plot area with their series (names, categories and values as the part
 * caches them), the axes, the legend and the title.
 */
public class DrawingMLChartImporter2 extends DrawingMLChartImporter implements ChartImporter {

	/** The plot area being read. */
	private PlotArea plotArea;

	/** The chart group being read. */
	private ChartGroup group;

	/** The series being read and the values of its parts, by point index. */
	private ChartSeries2 series;
	/**
	 * Values of the current strCache, numCache, strLit or numLit, kept as strings at their c:idx;
	 * positions that no pt fills stay null.
	 */
	private final ArrayList<Object> points = new ArrayList<Object>();
	/**
	 * The c:idx of the pt being read, which is where its c:v goes.
	 */
	private int pointIndex;

	/** The trendline being read, and where the error bars being read (c:errBars) begin in the chart's list of them. */
	private ChartSeries2 trendline;
	/**
	 * -1 outside errBars; inside, the bars from this position to the end of the list are those the
	 * current errBars made.
	 */
	private int errorBarsStart = -1;

	/** The axis being read. */
	private ChartSeries axis;

	/** The axes of the plot area by their ids (c:axId), and the id of the axis each crosses (c:crossAx). */
	private final HashMap<String, ChartSeries> axes = new HashMap<String, ChartSeries>();
	/**
	 * Keyed by an axis id and giving the id of the axis it crosses; setCrossings joins it with
	 * axes and the crossesAt values.
	 */
	private final HashMap<String, String> crossAxes = new HashMap<String, String>();

	/** The text of the element being read (c:v, a:t). */
	private final StringBuilder text = new StringBuilder();

	/** The chart title's text, gathered from its runs. */
	private StringBuilder titleText;

	/** The chart title's font size (in hundredths of a point, 0 when the part gives none) and weight. */
	private int titleSize;
	/**
	 * Reset to true for each chart title; a b attribute in its run properties may turn it off.
	 */
	private boolean titleBold = true;

	public DrawingMLChartImporter2(Workbook book, TfIoFile inputFile, String anchor, Sheet sheet,
			BinarySource session) throws PartNotFoundException {
		super(book, inputFile, anchor, sheet, session);
	}

	@Override
	public boolean doImport() {
		// A new ChartContext for each call, made before parsing because every tag action writes
		// into it.
		chartDoc = new ChartContext(sheet);
		return parsePart();
	}

	@Override
	protected TagAction createTagAction(String start) {
		return null;
	}

	@Override
	protected void initTagActions() {
		putTagAction("plotArea", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				plotArea = new PlotArea(chartDoc);
				chartDoc.addGroup(plotArea);
				// currentChartGroupIndex is the plot area's position among the chart's groups.
				axisInformation.currentChartGroupIndex = chartDoc.getGroupCount() - 1;
			}

			@Override
			public void end(String name) {
				// Runs once every axis and series of the plot area is read: the crossings need
				// every axis id, and trendlines and error bars must follow every series.
				setCrossings();
				addAuxiliarySeries();
			}
		});
		TagAction chartType = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				// One action serves every chart type element, and startChartGroup picks the type
				// from the element name.
				startChartGroup(name);
			}
		};
		for (String name : new String[] {"barChart", "bar3DChart", "lineChart", "line3DChart", "pieChart", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"pie3DChart", "doughnutChart", "ofPieChart", "areaChart", "area3DChart", "scatterChart", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"bubbleChart", "radarChart", "surfaceChart", "surface3DChart", "stockChart"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			putTagAction(name, chartType);
		}
		putTagAction("barDir", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// Only val bar (horizontal bars) sets flag 0x1; col or an absent val leaves it
				// clear.
				if (group != null && group.chartType instanceof BarType && "bar".equals(attributes.getValue("val"))) { //$NON-NLS-1$ //$NON-NLS-2$
					group.chartType.flags |= 0x1;
				}
			}
		});
		putTagAction("grouping", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				setGrouping(attributes.getValue("val")); //$NON-NLS-1$
			}
		});
		putTagAction("varyColors", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				if (group != null) {
					// An absent val counts as true, because of isTrue.
					group.chartFormat.varyColor = isTrue(attributes);
				}
			}
		});
		putTagAction("upDownBars", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				if (group != null) {
					// Two drop bars, which a gapWidth inside upDownBars then sets alike.
					group.firstDropBar = new DropBar(chartDoc);
					group.secondDropBar = new DropBar(chartDoc);
				}
			}
		});
		putTagAction("gapWidth", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// Inside upDownBars, gapWidth sets both drop bars; elsewhere it sets a bar group's
				// gap. Without a readable val the gap is 150.
				if (group != null && "upDownBars".equals(getParent()) && group.firstDropBar != null) { //$NON-NLS-1$
					group.firstDropBar.dropBarRecord.gap = (short) intValue(attributes, 150);
					group.secondDropBar.dropBarRecord.gap = group.firstDropBar.dropBarRecord.gap;
				} else if (group != null && group.chartType instanceof BarType) {
					((BarType) group.chartType).gap = (short) intValue(attributes, 150);
				}
			}
		});
		putTagAction("overlap", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// Overlap is 0 when val is absent or cannot be read.
				if (group != null && group.chartType instanceof BarType) {
					((BarType) group.chartType).overlap = (short) intValue(attributes, 0);
				}
			}
		});
		putTagAction("holeSize", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// holeSize applies only to pie-type groups and defaults to 50; the changed record
				// is then set on the group again.
				if (group != null && group.chartType instanceof PieType) {
					((PieType) group.chartType).hole = (short) intValue(attributes, 50);
					group.setPie((PieType) group.chartType);
				}
			}
		});
		putTagAction("firstSliceAng", new TagFirstSliceAngAction(this)); //$NON-NLS-1$
		putTagAction("explosion", new TagExplosionAction(this)); //$NON-NLS-1$
		putTagAction("dispBlanksAs", new TagDispBlanksAsAction(this)); //$NON-NLS-1$
		putTagAction("f", new TagFAction(this)); //$NON-NLS-1$
		putTagAction("idx", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// An idx inside dLbl names the labelled point (currentDataIdx). Any other idx,
				// such as a series' or a data point's, becomes currentIdx, which
				// makeDataPointFormat and getSeriesDocForLegendEntry read.
				if (getParent().equals("dLbl")) { //$NON-NLS-1$
					axisInformation.currentDataIdx = intValue(attributes, -1);
				} else {
					axisInformation.currentIdx = intValue(attributes, -1);
				}
			}
		});
		putTagAction("dLblPos", new TagDLblPosAction(this)); //$NON-NLS-1$
		putTagAction("formatCode", new TagFormatCodeAction(this)); //$NON-NLS-1$
		putTagAction("dTable", new TagDTableAction(this)); //$NON-NLS-1$
		putTagAction("errBarType", new TagErrBarTypeAction(this)); //$NON-NLS-1$
		TagAction tableOption = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				// Applies only to direct children of dTable, and only once a data table exists;
				// showKeys is the name that takes the else branch.
				if (chartDoc.dataTable != null && getParent().equals("dTable")) { //$NON-NLS-1$
					DataTableRecord table = chartDoc.dataTable.tableRecord;
					boolean on = isTrue(attributes);
					if (name.equals("showHorzBorder")) { //$NON-NLS-1$
						table.setHorizontalBorder(on);
					} else if (name.equals("showVertBorder")) { //$NON-NLS-1$
						table.setVerticalBorder(on);
					} else if (name.equals("showOutline")) { //$NON-NLS-1$
						table.setOutline(on);
					} else {
						table.setShowKeys(on);
					}
				}
			}
		};
		for (String name : new String[] {"showHorzBorder", "showVertBorder", "showOutline", "showKeys"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			putTagAction(name, tableOption);
		}
		putTagAction("pivotSource", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				axisInformation.isPivot = true;
			}
		});
		putTagAction("style", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				int style = intValue(attributes, 0);
				// A style outside 1 to 48 leaves chartStyle as it was.
				if (style >= 1 && style <= 48) {
					chartDoc.chartStyle = style;
				}
			}
		});
		TagAction labelShows = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				// Only a series' dLbls counts: a show element in a single point's dLbl has dLbl as
				// parent and is skipped here.
				if (series != null && getParent().equals("dLbls")) { //$NON-NLS-1$
					showLabelPart(name, isTrue(attributes));
				}
			}
		};
		for (String name : new String[] {"showVal", "showPercent", "showCatName", "showBubbleSize", "showSerName"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			putTagAction(name, labelShows);
		}
		putTagAction("trendline", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// The trendline waits in entryList.trendLines and joins the chart's series only in
				// addAuxiliarySeries, at the end of the plot area.
				trendline = auxiliarySeries();
				trendline.trendLine = new SeriesTrend();
				trendline.seriesFormat.lineFormat = new AxisFormatRecord();
				applyDefaultStyleToOtherLines(trendline.seriesFormat.lineFormat);
				chartDoc.entryList.trendLines.add(trendline);
			}

			@Override
			public void end(String name) {
				// Cleared so that trend option elements outside a trendline, such as a series'
				// c:order, are ignored.
				trendline = null;
			}
		});
		TagAction trendOption = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				if (trendline != null) {
					setTrendOption(trendline.trendLine, name, attributes.getValue("val")); //$NON-NLS-1$
				}
			}
		};
		for (String name : new String[] {"trendlineType", "order", "period", "forward", "backward", "intercept", "dispEq"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			putTagAction(name, trendOption);
		}
		putTagAction("errBars", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// The error bars belong to the series read last, whose index is the series count
				// less one.
				axisInformation.currentIdx = chartDoc.getSeriesCount() - 1;
				axisInformation.isErrBarDirectionX = false;
				// Marks where this errBars' bars start, so that its options reach only those bars.
				errorBarsStart = chartDoc.entryList.errorBars.size();
				ChartSeries2 bar = auxiliarySeries();
				bar.errorBar = new SeriesErrorBar();
				// Defaults that hold until an option element changes them: capped bars with
				// barsType 2, a fixed value in the numbering listed in setErrorBarOption.
				bar.errorBar.errorBarType = 3;
				bar.errorBar.capped = true;
				bar.errorBar.barsType = 2;
				bar.errorBar.index = 1;
				bar.seriesFormat.lineFormat = new AxisFormatRecord();
				applyDefaultStyleToOtherLines(bar.seriesFormat.lineFormat);
				chartDoc.entryList.errorBars.add(bar);
				axisInformation.errorbarCount++;
			}

			@Override
			public void end(String name) {
				// Reset so that option elements after this errBars change no bar.
				errorBarsStart = -1;
			}
		});
		TagAction errorBarOption = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				// Only direct children of errBars count: a series' c:val, which shares the name
				// val, has ser as parent and is ignored here.
				if (errorBarsStart >= 0 && getParent().equals("errBars")) { //$NON-NLS-1$
					setErrorBarOption(name, attributes.getValue("val")); //$NON-NLS-1$
				}
			}
		};
		for (String name : new String[] {"errDir", "errValType", "noEndCap", "val"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			putTagAction(name, errorBarOption);
		}
		putTagAction("ser", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				series = new ChartSeries2(chartDoc);
				// The series belongs to the chart group being read, or to group 0 when none is
				// open.
				series.seriesToCrt.chartGroupIndex = (short) (group == null ? 0 : group.getGroupIndex());
				series.seriesFormat = new DataFormat(chartDoc);
				chartDoc.addSeries(series);
				// errorbarCount counts per series, so it starts over with each one.
				axisInformation.errorbarCount = 0;
			}

			@Override
			public void end(String name) {
				// Cleared so that caches and names outside a series are not taken as parts of it.
				series = null;
			}
		});
		TagAction cache = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				// Each cache starts empty; ptCount and pt fill it before endCache hands it on.
				points.clear();
			}

			@Override
			public void end(String name) {
				endCache();
			}
		};
		for (String name : new String[] {"strCache", "numCache", "strLit", "numLit"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			putTagAction(name, cache);
		}
		putTagAction("ptCount", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				int count = intValue(attributes, 0);
				// Pads with nulls up to ptCount, so points that no pt gives stay null: ptCount 4
				// with pts at idx 0 and 2 gives [v0, null, v2, null].
				while (points.size() < count) {
					points.add(null);
				}
			}
		});
		putTagAction("pt", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// A pt without a readable idx goes after the last point so far.
				pointIndex = intValue(attributes, points.size(), "idx"); //$NON-NLS-1$
			}
		});
		putTagAction("v", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void end(String name) {
				endValue(text.toString());
			}
		});
		putTagAction("title", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// Only the chart's own title, whose parent is chart, is read; titles elsewhere are
				// not.
				if ("chart".equals(getParent())) { //$NON-NLS-1$
					titleText = new StringBuilder();
					titleSize = 0;
					titleBold = true;
					// made here, so that the reference of its text (c:f) has it
					chartDoc.chartTitle = new DataPoint(chartDoc);
				}
			}

			@Override
			public void end(String name) {
				if (titleText != null) {
					DataPoint title = chartDoc.chartTitle;
					title.pointKey = new ObjectLink();
					title.pointKey.position = 1;
					// A title whose runs gave no text gets no text record.
					if (titleText.length() > 0) {
						title.textRecord = new SeriesText();
						title.textRecord.setText(titleText.toString());
					}
					title.fontRecord = new FontX();
					title.fontRecord.fontIndex = (short) titleFont();
					// Setting titleText back to null stops t and run property elements from
					// feeding the title.
					titleText = null;
				}
			}
		});
		TagAction runProperties = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				if (titleText != null) {
					// Each run's sz replaces the size, so with several runs the last one wins; sz
					// 1800 becomes 18 points in titleFont.
					titleSize = intValue(attributes, titleSize, "sz"); //$NON-NLS-1$
					String bold = attributes.getValue("b"); //$NON-NLS-1$
					if (bold != null) {
						// b is bold for 1 or true and not bold for any other value; an absent b
						// keeps the previous setting.
						titleBold = bold.equals("1") || bold.equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		};
		putTagAction("defRPr", runProperties); //$NON-NLS-1$
		putTagAction("rPr", runProperties); //$NON-NLS-1$
		putTagAction("t", new TagAction() { //$NON-NLS-1$
			@Override
			public void characters(char[] ch, int start, int length) {
				// Text counts only while rich is among the open elements, so an a:t elsewhere
				// under the title adds nothing.
				if (titleText != null && trace.contains("rich")) { //$NON-NLS-1$
					titleText.append(ch, start, length);
				}
			}
		});
		putTagAction("autoTitleDeleted", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// A deleted auto title (val absent, 1 or true) clears flag 0x2; any other value
				// sets it.
				chartDoc.sheetProps.flags = (short) (isTrue(attributes) ? chartDoc.sheetProps.flags & ~0x2 : chartDoc.sheetProps.flags | 0x2);
			}
		});
		putTagAction("legend", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				if (plotArea != null && plotArea.getChartGroupCount() > 0) {
					// The legend is attached to the plot area's first chart group; before any
					// group exists, none is made.
					plotArea.getChartGroup(0).legend = new Legend(chartDoc);
				}
			}
		});
		putTagAction("legendPos", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				Legend legend = chartDoc.getLegend();
				if (legend != null) {
					// legendPosition maps b, t, l and tr; r, an absent val or any other value
					// gives right.
					legend.legendRecord.legendPos = legendPosition(attributes.getValue("val")); //$NON-NLS-1$
				}
			}
		});
		TagAction axisAction = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				startAxis(name);
			}

			@Override
			public void end(String name) {
				// axis becomes null after each axis, so scaling, numFmt and gridline elements
				// outside an axis are ignored.
				axis = null;
			}
		};
		for (String name : new String[] {"catAx", "dateAx", "valAx", "serAx"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			putTagAction(name, axisAction);
		}
		putTagAction("axId", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				String parent = getParent();
				// Only an axId directly inside an axis element names that axis; a chart group's
				// axId, which lists the axes the group uses, is skipped.
				if (parent.equals("catAx") || parent.equals("dateAx") || parent.equals("valAx") || parent.equals("serAx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					axisInformation.currentAxisId = attributes.getValue("val"); //$NON-NLS-1$
					// currentAxisId is set even for an axis that is not kept, so its crossAx and
					// crossesAt are still recorded; only kept axes go into axes.
					if (axis != null) {
						axes.put(axisInformation.currentAxisId, axis);
					}
				}
			}
		});
		putTagAction("crossAx", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				crossAxes.put(axisInformation.currentAxisId, attributes.getValue("val")); //$NON-NLS-1$
			}
		});
		putTagAction("crossesAt", new TagCrossesAtAction(this)); //$NON-NLS-1$
		putTagAction("delete", new TagDeleteAction(this) { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				// A delete that is not inside an axis goes straight to the base action.
				boolean onAxis = getParent().endsWith("Ax"); //$NON-NLS-1$
				if (onAxis && axis == null) {
					return; // a secondary axis, which is not kept
				}
				super.start(name, attributes);
				if (onAxis && isTrue(attributes)) {
					// a deleted axis shows no labels either
					axis.axisRecord.labelPosition = 0;
				}
			}
		});
		putTagAction("tickLblPos", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				if (axis != null && "none".equals(attributes.getValue("val"))) { //$NON-NLS-1$ //$NON-NLS-2$
					axis.axisRecord.labelPosition = 0;
				}
			}
		});
		putTagAction("numFmt", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				String code = attributes.getValue("formatCode"); //$NON-NLS-1$
				String linked = attributes.getValue("sourceLinked"); //$NON-NLS-1$
				short source = 0;
				if (axis != null && ("1".equals(linked) || "true".equals(linked)) && chartDoc.getSeriesCount() > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					// linked to the source: the format of the first series' values (a value axis) or categories (formatCode)
					ChartSeries2 first = chartDoc.getSeries(0);
					source = (axis.axisType == PlotArea.VALUE_AXIS ? first.valuesLink : first.categoriesLink).formatIndex;
				}
				// A linked format index of 0, or no link at all, falls back to formatCode; General
				// or an absent code leaves the axis without a number format.
				if (source != 0) {
					axis.numberFormat = new FormatIndex();
					axis.numberFormat.formatIndex = source;
				} else if (axis != null && code != null && !"General".equalsIgnoreCase(code)) { //$NON-NLS-1$
					axis.numberFormat = new FormatIndex();
					// The code is registered in the workbook's number formats, and the axis keeps
					// the index returned.
					axis.numberFormat.formatIndex = book.numberFormats.registerFormat(new NumberFormat2(code));
				}
			}
		});
		putTagAction("majorGridlines", new TagAction() { //$NON-NLS-1$
			@Override
			public void start(String name, Attributes attributes) {
				if (axis != null) {
					axis.majorGridlines = new ChartElement((short) 1, new AxisFormatRecord((short) 0));
				}
			}
		});
		TagAction scaling = new TagAction() {
			@Override
			public void start(String name, Attributes attributes) {
				// All five scaling elements go through setScaling, which ignores them outside a
				// kept axis.
				setScaling(name, attributes.getValue("val")); //$NON-NLS-1$
			}
		};
		for (String name : new String[] {"orientation", "min", "max", "logBase", "majorUnit"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			putTagAction(name, scaling);
		}
	}

	/** A trendline or error bar series of the series being read (SeriesParent: its 1-based index). */
	private ChartSeries2 auxiliarySeries() {
		ChartSeries2 aux = new ChartSeries2(chartDoc);
		aux.seriesParent = new SeriesParent();
		// The count is taken before the auxiliary series is added, so it is the 1-based index of
		// the last series read: with three series read, seriesIndex is 3, the third one.
		aux.seriesParent.seriesIndex = (short) chartDoc.getSeriesCount();
		// It shares its parent series' chart group, or group 0 when it is outside a series.
		aux.seriesToCrt.chartGroupIndex = series == null ? 0 : series.seriesToCrt.chartGroupIndex;
		aux.seriesFormat = new DataFormat(chartDoc);
		return aux;
	}

	/**
	 * The trendlines and error bars follow the series in the chart's list, as in BIFF; a
	 * trendline that shows its equation gets its label text (ObjectLink to its series).
	 */
	private void addAuxiliarySeries() {
		// Trendlines are appended first and error bars after them, each list in the order read.
		for (Object aux : chartDoc.entryList.trendLines) {
			ChartSeries2 trend = (ChartSeries2) aux;
			chartDoc.addSeries(trend);
			if (trend.trendLine.displayEquation) {
				DataPoint label = new DataPoint(chartDoc);
				applyDefaultStyleFontColorToTextDoc(label);
				label.pointKey = new ObjectLink();
				label.pointKey.position = 4;
				// The label's level is the 0-based index of the trendline series just added: with
				// three series and this first trendline, the level is 3.
				label.pointKey.level = (short) (chartDoc.getSeriesCount() - 1);
				label.pointKey.point = -1;
				chartDoc.addPointText(label);
			}
		}
		for (Object aux : chartDoc.entryList.errorBars) {
			chartDoc.addSeries((ChartSeries2) aux);
		}
	}

	/** A part of the series' data labels shown or not (AttachedLabel's flags, as in BIFF). */
	private void showLabelPart(String name, boolean show) {
		// Example: showVal and showCatName both true give flags 0x11, and showSerName takes the
		// last branch, 0x40. A false value clears only its own bit.
		int flag = name.equals("showVal") ? 0x1 : name.equals("showPercent") ? 0x2 //$NON-NLS-1$ //$NON-NLS-2$
				: name.equals("showCatName") ? 0x10 : name.equals("showBubbleSize") ? 0x20 : 0x40; //$NON-NLS-1$ //$NON-NLS-2$
		if (series.seriesFormat.attachedLabel == null) {
			series.seriesFormat.attachedLabel = new AttachedLabel();
		}
		AttachedLabel label = series.seriesFormat.attachedLabel;
		label.flags = (short) (show ? label.flags | flag : label.flags & ~flag);
	}

	/** A trendline's type (as BIFF's SerAuxTrend: 0 polynomial, 1 exponential, 2 logarithmic, 3 power, 4 moving average) and options. */
	private static void setTrendOption(SeriesTrend trend, String name, String value) {
		if (value == null) {
			return;
		}
		if (name.equals("trendlineType")) { //$NON-NLS-1$
			String[] types = {"poly", "exp", "log", "power", "movingAvg"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// linear is not in types: its indexOf result is replaced just below by type 0 with
			// order 1, a first-order polynomial.
			trend.type = (byte) java.util.Arrays.asList(types).indexOf(value);
			if (value.equals("linear")) { //$NON-NLS-1$
				trend.type = 0;
				trend.order = 1;
			} else if (value.equals("movingAvg") && trend.order < 2) { //$NON-NLS-1$
				trend.order = 2;
			}
		} else if (name.equals("dispEq")) { //$NON-NLS-1$
			trend.displayEquation = value.equals("1") || value.equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			try {
				double v = Double.parseDouble(value);
				// order and period share one byte field, and a value such as 3.0 is truncated to
				// 3.
				if (name.equals("order") || name.equals("period")) { //$NON-NLS-1$ //$NON-NLS-2$
					trend.order = (byte) v;
				} else if (name.equals("forward")) { //$NON-NLS-1$
					trend.forward = v;
				} else if (name.equals("backward")) { //$NON-NLS-1$
					trend.backward = v;
				} else {
					// intercept is the option that takes this branch.
					trend.intercept = v;
				}
			} catch (NumberFormatException e) {
				// an option the part cannot say stays as it was
			}
		}
	}

	/** An option of the error bars being read, on each bar they made (both directions of "both"). */
	private void setErrorBarOption(String name, String value) {
		if (name.equals("errDir")) { //$NON-NLS-1$
			// errDir only records the direction in axisInformation and changes no bar itself.
			axisInformation.isErrBarDirectionX = "x".equals(value); //$NON-NLS-1$
			return;
		}
		// Every bar the current errBars made gets the option.
		for (int i = errorBarsStart; i < chartDoc.entryList.errorBars.size(); i++) {
			SeriesErrorBar bar = ((ChartSeries2) chartDoc.entryList.errorBars.get(i)).errorBar;
			// Example: percentage gives barsType 1, cust gives 4, and fixedVal or any value not
			// listed gives 2.
			if (name.equals("errValType")) { //$NON-NLS-1$
				// BIFF's sources: 1 percentage, 2 fixed value, 3 standard deviation, 4 custom, 5 standard error
				bar.barsType = (byte) ("percentage".equals(value) ? 1 : "stdDev".equals(value) ? 3 //$NON-NLS-1$ //$NON-NLS-2$
						: "cust".equals(value) ? 4 : "stdErr".equals(value) ? 5 : 2); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (name.equals("noEndCap")) { //$NON-NLS-1$
				// noEndCap 1 or true removes the caps; any other value keeps them.
				bar.capped = !("1".equals(value) || "true".equals(value)); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (value != null) {
				try {
					// The val element gives the bars' value; text that does not parse leaves it
					// unchanged.
					bar.relativeValue = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					// a value the part cannot say stays as it was
				}
			}
		}
	}

	/**
	 * The font of the chart title in the workbook's font table: the default font, bold unless the
	 * part says otherwise, at the part's size or else 1.4 times the default.
	 */
	private int titleFont() {
		// Starts from the first format in the workbook's format table. Example: a 10-point default
		// font with no sz gives 14 points, while sz 1800 gives 18.
		ColumnFormat base = book.formatTable.get(0);
		ColumnFormat font = base.clone();
		font.setSize(titleSize > 0 ? titleSize / 100f : base.getFontSize() * 1.4f);
		font.setBold(titleBold);
		// The clone is added to the table and its index returned, which the caller stores as the
		// title's font index.
		return book.formatTable.add(font);
	}

	private void startChartGroup(String name) {
		// A chart type element met without a plot area gets a plot area made here.
		if (plotArea == null) {
			plotArea = new PlotArea(chartDoc);
			chartDoc.addGroup(plotArea);
			axisInformation.currentChartGroupIndex = chartDoc.getGroupCount() - 1;
		}
		// The record's index is the chart's group count at this point.
		int index = chartDoc.getChartGroups().size();
		group = new ChartGroup(chartDoc, new ChartFormatRecord((short) 0, (short) index));
		// The element name picks the type: ofPieChart does not start with pie and so is matched by
		// name, and surfaceChart and surface3DChart take the last branch.
		if (name.startsWith("bar")) { //$NON-NLS-1$
			group.setBar(new BarType());
		} else if (name.startsWith("line") || name.equals("stockChart")) { //$NON-NLS-1$ //$NON-NLS-2$
			group.setLine(new LineType());
		} else if (name.startsWith("pie") || name.equals("ofPieChart")) { //$NON-NLS-1$ //$NON-NLS-2$
			group.setPie(new PieType());
		} else if (name.equals("doughnutChart")) { //$NON-NLS-1$
			PieType doughnut = new PieType();
			// A doughnut is a pie with a hole of 50 until a holeSize element says otherwise.
			doughnut.hole = 50;
			group.setPie(doughnut);
		} else if (name.startsWith("area")) { //$NON-NLS-1$
			group.setArea(new AreaType());
		} else if (name.equals("scatterChart") || name.equals("bubbleChart")) { //$NON-NLS-1$ //$NON-NLS-2$
			ScatterType scatter = new ScatterType();
			scatter.bubbles = name.equals("bubbleChart"); //$NON-NLS-1$
			group.setScatter(scatter);
		} else if (name.equals("radarChart")) { //$NON-NLS-1$
			group.setRadar(new RadarType());
		} else {
			group.setSurface(new SurfaceType());
		}
		// 3D comes from the element name, as in bar3DChart.
		group.has3D = name.contains("3D"); //$NON-NLS-1$
		group.dataFormat = new DataFormat(chartDoc);
		plotArea.addChartGroup(group);
	}

	/** Stacking: bars set 0x2 stacked and 0x4 percent, lines and areas 0x1 and 0x2. */
	private void setGrouping(String grouping) {
		if (group == null || grouping == null) {
			return;
		}
		ChartTypeRecord type = group.chartType;
		boolean bar = type instanceof BarType;
		if (grouping.equals("stacked")) { //$NON-NLS-1$
			// Example: stacked bars add 0x2 and percentStacked bars 0x6 (0x2 and 0x4); other types
			// add 0x1 and 0x3. clustered or standard add nothing.
			type.flags |= bar ? 0x2 : 0x1;
		} else if (grouping.equals("percentStacked")) { //$NON-NLS-1$
			type.flags |= bar ? 0x6 : 0x3;
		}
	}

	private void startAxis(String name) {
		// Axes outside a plot area are not read.
		if (plotArea == null) {
			return;
		}
		// In a chart that is not scatter, the first category or date axis and the first valAx are
		// kept, and later ones are dropped. In a scatter chart both axes are valAx: the first
		// fills the category slot and the second the value slot. serAx always fills the series
		// slot.
		byte kind;
		if (name.equals("serAx")) { //$NON-NLS-1$
			kind = PlotArea.SERIES_AXIS;
		} else if (name.equals("valAx") && plotArea.getAxis(PlotArea.VALUE_AXIS) == null //$NON-NLS-1$
				&& !(isScatter() && plotArea.getAxis(PlotArea.CATEGORY_AXIS) == null)) {
			kind = PlotArea.VALUE_AXIS;
		} else if (name.equals("valAx") && !isScatter()) { //$NON-NLS-1$
			// a second value axis belongs to a secondary axis group, which is not kept
			axis = null;
			return;
		} else if (plotArea.getAxis(PlotArea.CATEGORY_AXIS) != null && !isScatter()) {
			// a second category axis belongs to a secondary axis group, which is not kept
			axis = null;
			return;
		} else {
			kind = plotArea.getAxis(PlotArea.CATEGORY_AXIS) == null ? PlotArea.CATEGORY_AXIS : PlotArea.VALUE_AXIS;
		}
		// A category axis of a chart that is not scatter, or a series axis, gets a category range;
		// all other axes, scatter's category slot included, get a value range.
		if (kind == PlotArea.CATEGORY_AXIS && !isScatter() || kind == PlotArea.SERIES_AXIS) {
			axis = new ChartSeries(chartDoc, kind, new CatSerRange());
		} else {
			axis = new ChartSeries(chartDoc, kind, new SeriesDataRecord(), null);
		}
		plotArea.setAxis(kind, axis);
	}

	/**
	 * Where an axis crosses the axis it crosses (c:crossesAt) is where that axis is crossed: a
	 * value axis' cross value (the value the bars grow from), a category axis' crossing category.
	 */
	private void setCrossings() {
		for (java.util.Map.Entry<String, Double> e : axisInformation.axisCrossValueMap.entrySet()) {
			// Example: an axis with id 2, crossAx 1 and crossesAt 3 gives the kept axis with id 1
			// a crossing at 3.
			ChartSeries crossed = axes.get(crossAxes.get(e.getKey()));
			if (crossed != null && crossed.valueRange != null) {
				crossed.valueRange.autoCross = false;
				crossed.valueRange.crossValue = e.getValue().doubleValue();
			} else if (crossed != null && crossed.categoryRange != null) {
				// A category range keeps the crossing as a whole number, so 2.7 becomes 2.
				crossed.categoryRange.crossAt = (short) e.getValue().doubleValue();
			}
		}
		// Cleared so that a later plot area starts without these values.
		axisInformation.axisCrossValueMap.clear();
	}

	private boolean isScatter() {
		return group != null && group.isScatter();
	}

	private void setScaling(String name, String value) {
		if (axis == null || value == null) {
			return;
		}
		if (name.equals("orientation")) { //$NON-NLS-1$
			// maxMin reverses the axis; minMax or any other value keeps the normal order.
			boolean reversed = "maxMin".equals(value); //$NON-NLS-1$
			if (axis.valueRange != null) {
				axis.valueRange.reversed = reversed;
			}
			if (axis.categoryRange != null) {
				axis.categoryRange.reversed = reversed;
			}
			return;
		}
		SeriesDataRecord range = axis.valueRange;
		// min, max, logBase and majorUnit need a value range, so a category axis ignores them.
		if (range == null) {
			return;
		}
		try {
			double v = Double.parseDouble(value);
			if (name.equals("min")) { //$NON-NLS-1$
				// Each bound or unit that is given turns its automatic setting off.
				range.autoMin = false;
				range.seriesMin = v;
			} else if (name.equals("max")) { //$NON-NLS-1$
				range.autoMax = false;
				range.seriesMax = v;
			} else if (name.equals("logBase")) { //$NON-NLS-1$
				// logBase turns on the log scale once its value parses as a number.
				range.logScale = true;
			} else if (name.equals("majorUnit")) { //$NON-NLS-1$
				range.autoMajor = false;
				range.majorInterval = v;
			}
		} catch (NumberFormatException e) {
			// a scale the part cannot say stays automatic
		}
	}

	/** A c:v: a cached point, or the literal name of a series. */
	private void endValue(String value) {
		String parent = getParent();
		if (parent.equals("pt")) { //$NON-NLS-1$
			// Pads the list so that a pt whose idx is past ptCount, or that comes without a
			// ptCount, still has a slot.
			while (points.size() <= pointIndex) {
				points.add(null);
			}
			points.set(pointIndex, value);
		} else if (parent.equals("tx") && series != null) { //$NON-NLS-1$
			setSeriesName(value);
		}
	}

	/** The end of a cache: its points go to the part of the series that holds it. */
	private void endCache() {
		if (series == null) {
			return;
		}
		String part = null;
		// Walks trace from its end to the nearest series part that holds this cache; a cache under
		// none of those parts is ignored.
		for (int i = trace.size() - 1; i >= 0 && part == null; i--) {
			String name = trace.get(i);
			if (name.equals("tx") || name.equals("cat") || name.equals("val") || name.equals("xVal") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					|| name.equals("yVal") || name.equals("bubbleSize")) { //$NON-NLS-1$ //$NON-NLS-2$
				part = name;
			}
		}
		if (part == null) {
			return;
		}
		if (part.equals("tx")) { //$NON-NLS-1$
			// Example: the points North, null, East give the name North East.
			StringBuilder name = new StringBuilder();
			for (Object p : points) {
				if (p != null) {
					if (name.length() > 0) {
						name.append(' ');
					}
					name.append(p);
				}
			}
			setSeriesName(name.toString());
		} else if (part.equals("cat") || part.equals("xVal")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Categories keep their text, with empty text for null, and the same points are kept
			// as numbers in xValues.
			String[] names = new String[points.size()];
			for (int i = 0; i < names.length; i++) {
				Object p = points.get(i);
				names[i] = p == null ? "" : p.toString(); //$NON-NLS-1$
			}
			series.categories = names;
			series.xValues = numbers();
			series.seriesRecord.categoryCount = (short) names.length;
		} else if (part.equals("bubbleSize")) { //$NON-NLS-1$
			series.bubbleSizes = numbers();
		} else {
			// val and yVal fill values.
			series.values = numbers();
			series.seriesRecord.valueCount = (short) points.size();
		}
	}

	private Double[] numbers() {
		Double[] out = new Double[points.size()];
		for (int i = 0; i < out.length; i++) {
			Object p = points.get(i);
			if (p != null) {
				try {
					// Missing or non-numeric points become null: 1.5, x and null give 1.5, null
					// and null.
					out[i] = Double.valueOf(p.toString().trim());
				} catch (NumberFormatException e) {
					out[i] = null;
				}
			}
		}
		return out;
	}

	private void setSeriesName(String name) {
		// A later name, cached or literal, replaces an earlier one.
		series.seriesText = new SeriesText();
		series.seriesText.setText(name);
	}

	private static byte legendPosition(String pos) {
		if ("b".equals(pos)) { //$NON-NLS-1$
			return Legend.BOTTOM;
		} else if ("t".equals(pos)) { //$NON-NLS-1$
			return Legend.TOP;
		} else if ("l".equals(pos)) { //$NON-NLS-1$
			return Legend.LEFT;
		} else if ("tr".equals(pos)) { //$NON-NLS-1$
			return Legend.CORNER;
		}
		return Legend.RIGHT;
	}

	private static boolean isTrue(Attributes attributes) {
		String v = attributes.getValue("val"); //$NON-NLS-1$
		// An absent val counts as true, so a boolean element without val, such as varyColors, is
		// on.
		return v == null || v.equals("1") || v.equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int intValue(Attributes attributes, int def) {
		return intValue(attributes, def, "val"); //$NON-NLS-1$
	}

	private static int intValue(Attributes attributes, int def, String name) {
		String v = attributes.getValue(name);
		if (v == null) {
			return def;
		}
		try {
			// Surrounding spaces are trimmed; text that still does not parse gives def.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
