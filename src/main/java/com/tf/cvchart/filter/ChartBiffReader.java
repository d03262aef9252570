/*
 * Reads one chart's BIFF record stream into a ChartContext, for both the BIFF7 layout and the
 * later one, which differ in buffer size, string encoding and color lookup. parse resets the
 * reader, then readChartRecord loops over top-level records until the EOF record and hands each
 * known type to a reader that fills the shared chartDoc. Nested blocks (series, chart groups,
 * axes, frames, texts, data labels) are read by methods that call readRecord themselves and stop
 * on the END record 0x1034. They leave that record current, so the caller's own readRecord moves
 * past it. Gel frame bytes gathered along the way become fill effects through the drawing filter,
 * and processDocForEarlier fills in missing default texts once the stream has been read.
 */
package com.tf.cvchart.filter;

import com.tf.base.TFLog;
import com.tf.common.framework.context.ImportErrorInfo;
import com.tf.cvchart.doc.BitFlags;
import com.tf.cvchart.doc.ChartAnnotations;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartDimensions;
import com.tf.cvchart.doc.ChartElement;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartLine;
import com.tf.cvchart.doc.ChartPoint;
import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.DataTable;
import com.tf.cvchart.doc.DefaultText;
import com.tf.cvchart.doc.DropBar;
import com.tf.cvchart.doc.GelFrameContainer;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.LegendEntry;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.AnnotationRecord;
import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AttachedLabel;
import com.tf.cvchart.doc.rec.AxcExt;
import com.tf.cvchart.doc.rec.AxesUsed;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.AxisLineFormat;
import com.tf.cvchart.doc.rec.AxisRecord;
import com.tf.cvchart.doc.rec.BopPopCustom;
import com.tf.cvchart.doc.rec.BorderRecord;
import com.tf.cvchart.doc.rec.CatSerRange;
import com.tf.cvchart.doc.rec.CategoryAxisAuto;
import com.tf.cvchart.doc.rec.Chart3D;
import com.tf.cvchart.doc.rec.ChartFormatRecord;
import com.tf.cvchart.doc.rec.ChartPosition;
import com.tf.cvchart.doc.rec.ChartRec;
import com.tf.cvchart.doc.rec.DataLabelOption;
import com.tf.cvchart.doc.rec.DataLabelRecord;
import com.tf.cvchart.doc.rec.DefaultTextRec;
import com.tf.cvchart.doc.rec.ExtraRecord;
import com.tf.cvchart.doc.rec.FillEffectFormat;
import com.tf.cvchart.doc.rec.FontX;
import com.tf.cvchart.doc.rec.FormatIndex;
import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.cvchart.doc.rec.FrameRec;
import com.tf.cvchart.doc.rec.GelFrameData;
import com.tf.cvchart.doc.rec.LegendRecord;
import com.tf.cvchart.doc.rec.ObjectLink;
import com.tf.cvchart.doc.rec.PictureFormat;
import com.tf.cvchart.doc.rec.PieFormat;
import com.tf.cvchart.doc.rec.PlotGrowth;
import com.tf.cvchart.doc.rec.PointFormatRecord;
import com.tf.cvchart.doc.rec.ScaleRecord;
import com.tf.cvchart.doc.rec.SeriesDataRecord;
import com.tf.cvchart.doc.rec.SeriesErrorBar;
import com.tf.cvchart.doc.rec.SeriesFormat;
import com.tf.cvchart.doc.rec.SeriesList;
import com.tf.cvchart.doc.rec.SeriesParent;
import com.tf.cvchart.doc.rec.SeriesRecord;
import com.tf.cvchart.doc.rec.SeriesText;
import com.tf.cvchart.doc.rec.SeriesToCrt;
import com.tf.cvchart.doc.rec.SeriesTrend;
import com.tf.cvchart.doc.rec.ShtProps;
import com.tf.cvchart.doc.rec.WrapperBegin;
import com.tf.cvchart.doc.rec.WrapperEnd;
import com.tf.cvchart.doc.rec.WrapperParent;
import com.tf.cvchart.doc.rec.WrapperRecord;
import com.tf.cvchart.doc.rec.charttype.AreaType;
import com.tf.cvchart.doc.rec.charttype.BarType;
import com.tf.cvchart.doc.rec.charttype.BopPopType;
import com.tf.cvchart.doc.rec.charttype.LineType;
import com.tf.cvchart.doc.rec.charttype.PieType;
import com.tf.cvchart.doc.rec.charttype.RadarAreaType;
import com.tf.cvchart.doc.rec.charttype.RadarType;
import com.tf.cvchart.doc.rec.charttype.ScatterType;
import com.tf.cvchart.doc.rec.charttype.SurfaceType;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.DggContainer;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.filter.OptReader;
import com.tf.drawing.filter.ShapeOptConverter;
import com.tf.drawing.filter.record.MsofbtOPT;
import com.tf.cvchart.filter.MsoDrawingReader.MsoRecordEntry;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.text.FontRun;
import com.tf.spreadsheet.filter.BiffPalette;
import com.tf.spreadsheet.filter.BiffUtil;
import com.tf.spreadsheet.filter.biff.FormulaParser;
import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ChartBiffReader extends com.tf.spreadsheet.filter.biff.BiffRecordReader {
    
    /**
     * Drawing session passed to OptReader, ShapeOptConverter and MsoDrawingReader.attachShapes
     * when fill effects and drawing shapes are built.
     */
    private BinarySource session;
    
	/**
	 * The document being built; parse replaces it on every call and returns it, even when reading
	 * stopped early.
	 */
	public ChartContext chartDoc;

	private Workbook book;

	private Sheet sheet;

	private FormulaParser formulaParser;

	/**
	 * Collects an ImportErrorInfo entry for each chart element that is met but not imported; a new
	 * entry is added each time such a record appears.
	 */
	private Vector<ImportErrorInfo> unSupportedList;

	/**
	 * Selects the BIFF7 variants throughout: the smaller record buffer, 8-bit strings, RGB-based
	 * color lookup and the pattern remapping in readLineFormat and getAreaPtttern.
	 */
	private boolean isBIFF7;

	/**
	 * Set by readSIIndex; readNumber and readLabel use it to pick the dimension slot for cached
	 * cell values and drop any value whose index is above 3.
	 */
	private int sheetIndex = 0;

    private int chartShapeOBJID;
    
    private DggContainer dggContainer;
    
    private ShapeContainer dgContainer;
    
	public ChartBiffReader(BinarySource session, DggContainer dggContainer, ShapeContainer dgContainer,
            Workbook book, Sheet sheet, boolean isBIFF7) {
        this.session = session;
        this.dggContainer = dggContainer;
        this.dgContainer = dgContainer;
		this.isBIFF7 = isBIFF7;
		// The record buffer must hold the largest record body of the chosen format, so its size
		// depends on the format version; the BIFF7 buffer is the smaller one.
		m_bBuf = isBIFF7 ? new byte[2088] : new byte[8228];
		this.book = book;
		this.sheet = sheet;
		// The formula parser is bound to this workbook and format version, so link formulas in
		// readAI are parsed against the right sheets and token layout.
		formulaParser = new FormulaParser(book, isBIFF7);
		unSupportedList = new Vector<ImportErrorInfo>(1);
	}

	public Vector<ImportErrorInfo> getUnSupportedList() {
		return unSupportedList;
	}

	/**
	 * Resets the base reader's cursor and record state, so the first pass of readChartRecord sees
	 * record type 0 and only calls readRecord to load the first real record.
	 */
	protected void init(InputStream is, byte[] decSrc) {
		this.m_istream = is;
		this.m_decryptSource = decSrc;
		m_nOffset = 0;
		m_nRecordType = 0;
		m_nRecordLength = 0;
	}

	/**
	 * Builds a fresh ChartContext for the sheet and returns it in every case. On success, default
	 * texts are completed afterwards; on any failure the partly filled document is returned as it
	 * stands.
	 */
	public ChartContext parse(InputStream is, byte[] decSrc) {
		init(is, decSrc);
		try {
			chartDoc = new ChartContext(sheet);
			readChartRecord();
			processDocForEarlier();
		} catch (OutOfMemoryError ex) {
			TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
		} catch (Exception ex) {
			// skip the rest of the chart stream up to its EOF record
			try {
				// Skipping to the EOF record keeps the enclosing workbook reader aligned on the
				// record that follows the chart; an IOException while skipping ends the skip
				// silently.
				while (m_nRecordType != 0x000A)
					readRecord();
			} catch (IOException ex1) {
			}
			TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
		}
		return chartDoc;
	}

	/**
	 * Makes sure the document has both a primary and a secondary default text after reading. If
	 * only one of them was read, the other becomes a copy of it; if neither was, a default primary
	 * with index 2 is created, which the second step then copies into the secondary.
	 */
	protected void processDocForEarlier() {
		if (chartDoc.primaryText == null) {
			if (chartDoc.secondaryText != null) {
				chartDoc.primaryText = (DefaultText) chartDoc.secondaryText
						.copy(chartDoc);
			} else {
				chartDoc.primaryText = createDefaultTextDoc((short) 2);
			}
		}
		if (chartDoc.secondaryText == null) {
			if (chartDoc.primaryText != null) {
				chartDoc.secondaryText = (DefaultText) chartDoc.primaryText
						.copy(chartDoc);
			} else {
				chartDoc.primaryText = createDefaultTextDoc((short) 3);
			}
		}
	}

	/**
	 * Builds a default text from a fresh DefaultTextRec with the given index, a data point whose
	 * PointFormatRecord is built from a fixed value, and an empty FontX.
	 */
	private DefaultText createDefaultTextDoc(short index) {
		DefaultText text = new DefaultText(chartDoc, new DefaultTextRec(index),
				new DataPoint(chartDoc, new PointFormatRecord(
						(short) 0x2B50)));
		text.textDoc.fontRecord = new FontX();
		return text;
	}

	/**
	 * Maps a stored color to a palette index. BIFF7 ignores the stored index and looks the RGB
	 * value up in the workbook color table, falling back to 39 when it is not found. Otherwise
	 * indices from 8 up are shifted down by 8 and then mapped through BiffPalette.colorIndexMap;
	 * for example 10 becomes map entry 2.
	 */
	protected short getColorIndex(int colorRGB, int colorIndex) {
		if (isBIFF7) {
			colorIndex = (short) book.getColorTable().findColorIndex(colorRGB);
			if (colorIndex == -1) {
				colorIndex = 39;
			}
		} else {
			if (colorIndex >= 8) {
				colorIndex = colorIndex - 8;
			}
			if (colorIndex >= BiffPalette.colorIndexMap.length || colorIndex < 0) {
				// Indices still outside the map after the shift go to entry 0 when they are 0x45
				// or 0x47 (stored 0x4D or 0x4F), and to entry 1 for any other value, including
				// negatives.
				colorIndex = (colorIndex == 0x45 || colorIndex == 0x47) ? 0x00
						: 0x01;
			}
			colorIndex = (short) BiffPalette.colorIndexMap[colorIndex];
		}
		return (short) colorIndex;
	}

	/**
	 * Converts a stored line weight into an index into BiffPalette.lineWeights by adding 1, so the
	 * sentinel 0xFFFF (-1) lands on index 0 and weight 2 on index 3.
	 */
	protected byte getLineWeight(int weight) {
		if (weight == 0xFFFF) {
			weight = -1;
		}
		return BiffPalette.lineWeights[1 + weight]; // 0xFFFF means -1
	}

	/**
	 * In BIFF7 a stored pattern of 0 is read as pattern 1; every other value, and every value in
	 * later formats, passes through unchanged.
	 */
	protected short getAreaPtttern(short value) {
		if (isBIFF7) {
			if (value == 0) {
				value = 0x1;
			}
			return value;
		} else {
			return value;
		}
	}

	/**
	 * Main record loop. Every record before the first 0x1002 record is ignored; from then on each
	 * known type is dispatched and all others are skipped. Each handler reads from the current
	 * record, or consumes a whole nested block up to its END record, and the readRecord at the
	 * bottom of the loop then advances past it. The loop ends on the EOF record 0x000A.
	 */
	protected void readChartRecord() throws IOException {
		boolean readBegined = false;
		// Created lazily on the first drawing record and kept for the rest of the stream.
		MsoDrawingReader map = null;
		while (m_nRecordType != 0x000A) {
			if (readBegined == false && m_nRecordType == 0x1002) {
				readBegined = true;
			}
			if (readBegined) {
				switch (m_nRecordType) {
				case 0x00A0:
					readSCL(chartDoc.chartRecords.scaleRecord);
					break;
				case 0x00EC: // MSODRAWING
					if (null != dggContainer) {
					    if (map == null) {
					        map = new MsoDrawingReader(this);
					    }
					    // A new frame container is built from the current record buffer each time
					    // a drawing record is met, and it replaces any earlier chartDoc.gelFrames.
					    GelFrameContainer sc = MsoDrawingReader.createContainer(dggContainer, m_bBuf);
					    chartDoc.gelFrames = sc;
	                    assert (map.source.reader.m_nRecordType == 0x00EC) : "First record must be a MSODRAWING record.";
	                    for (final MsoRecordEntry entry : map.getEntries()) {
	                        switch (entry.recordType) {
	                        case 0x005D: MsoDrawingReader.readObject(entry, sc); break; // OBJ
	                        case 0x00EC: MsoDrawingReader.readDrawing(entry, sc); break; // MSODRAWING
	                        case 0x01B6: MsoDrawingReader.readTextObject(entry, sc); break; // TXO
	                        default: TFLog.trace(TFLog.Category.CALC, String.format("unknown record type: %X", entry.recordType));
	                        }
	                    }

	                    // Once all grouped entries are read, the resulting shapes are attached to
	                    // the sheet's drawing container.
	                    MsoDrawingReader.attachShapes(session, dgContainer, sc);
					}
					break;
				case 0x0200:
					readDimensions();
					break;
				case 0x0203:
					readNumber();
					break;
				case 0x0204:
					readLabel();
					break;
				case 0x0850: {
					// Data-label blocks at this level are read only when the document already
					// holds lines; otherwise the record is skipped and any of its sub-records fall
					// through to the default branch of this loop.
					if (chartDoc.lines.size() > 0) {
						ChartPoint point2 = new ChartPoint(chartDoc);
						readDataLabelDoc(point2, true);
						chartDoc.addPoint(point2);
					}
					break;
				}
				case 0x0859:
					unSupportedList.add(ImportErrorInfo.UNSUPPORTED_CHART_ELEMENT);
					break;
				case 0x0862: {
					// sheet tab color
					skip(16);
					short tabColor = (short) readShort();
					if (tabColor != -1) {
						byte color = BiffUtil.toColorIndex(tabColor);
						sheet.tabColor = color;
					}
					break;
				}
				case 0x086A: {
					if (chartDoc.lines.size() > 0) {
						ChartPoint point2 = new ChartPoint(chartDoc);
						readDataLabelDoc(point2, false);
						chartDoc.addPoint(point2);
					}
					break;
				}
				case 0x1002:
					readChartRec(chartDoc.chartRecords.chartRec);
					break;
				case 0x1003:
					readSeries();
					break;
				case 0x1024:
					readDefaulText4Chart(chartDoc);
					break;
				case 0x1025: // annotation text
					// The object link read inside the text decides where the text goes: position 1
					// makes it the chart title, position 4 makes it either point text or axis
					// text, and any other position or a missing link drops the text.
					DataPoint text = new DataPoint(chartDoc);
					readText(text);
					ObjectLink pointKey = text.pointKey;
					if (pointKey != null) {
						switch (pointKey.position) {
						case 1: // chart title
							chartDoc.chartTitle = text;
							break;
						case 4:
							// A link level below the document's current level marks point text;
							// otherwise the text is axis text, and it gets a default data label
							// and font first so that later code finds both present.
							if (pointKey.level < chartDoc.getLevel())
								chartDoc.addPointText(text);
							else {
								if (text.dataLabel == null) {
									text.dataLabel = CellInfo2.createDefault(chartDoc);
								}
								if (text.fontRecord == null) {
									text.fontRecord = new FontX();
								}
								chartDoc.addAxisText(text);
							}
							break;
						default:
							break;
						}
					}
					break;
				case 0x1032:
					CellInfo2 frame = new CellInfo2(chartDoc);
					readFrame(frame);
					chartDoc.chartRecords.frameRecord = frame;
					break;
				case 0x1041:
					readChartGroup();
					break;
				case 0x1044:
					readShtProps(chartDoc.sheetProps);
					break;
				case 0x1046:
					readAxesUsed(chartDoc.axesUsed);
					break;
				case 0x1063:
					DataTable table = new DataTable(chartDoc);
					readDataTable(table);
					chartDoc.dataTable = table;
					break;
				case 0x1064:
					readPlotGrowth(chartDoc.chartRecords.plotGrowth);
					break;
				case 0x1065:
					readSIIndex();
					break;
				default:
					break;
				}
			}
			readRecord();
		}
	}

	/**
	 * The first two values are stored as read. Width and height keep only their high 16 bits
	 * through integer division: for example 0x00A08000 / 0x10000 = 160, and the lower half 0x8000
	 * is dropped.
	 */
	protected void readChartRec(ChartRec rec) {
		int x = readInt();
		int y = readInt();
		int width = readInt();
		int height = readInt();
		rec.x = x;
		rec.y = y;
		rec.width = width / 0x10000;
		rec.height = height / 0x10000;
	}

	protected void readSCL(ScaleRecord rec) {
		short categoryLabelingFrequency = (short) readShort();
		short categoryTickFrequency = (short) readShort();
		rec.categoryLabelingFrequency = categoryLabelingFrequency;
		rec.categoryTickFrequency = categoryTickFrequency;
	}

	protected void readPlotGrowth(PlotGrowth rec) {
		int horScaling = readInt();
		int verScaling = readInt();
		rec.horizontalScaling = horScaling;
		rec.verticalScaling = verScaling;
	}

	/**
	 * Fields are read in a fixed order: RGB color, pattern, weight, a flags word and a color
	 * index. Flag bit 0 gives automatic and bit 2 gives drawTicks, and the color index is resolved
	 * through getColorIndex.
	 */
	protected void readLineFormat(AxisFormatRecord linerec) {
		int colorRGB = readRGB();
		short linePattern = (short) readShort();
		short weight = (short) readShort();
		short lineUsage = (short) readShort();
		short colorIndex = (short) readShort();
		linerec.rgb = colorRGB;
		// BIFF7 pattern 5 is stored as pattern 0.
		if (isBIFF7 && linePattern == 5) {
			linePattern = 0;
		}
		linerec.pattern = linePattern;
		linerec.weight = weight;
		linerec.automatic = BitFlags.getFlag(lineUsage, (short) 0x1, 0);
		linerec.drawTicks = BitFlags.getFlag(lineUsage, (short) 0x4, 2);
		linerec.colorIndex = getColorIndex(colorRGB, colorIndex);
	}

	/**
	 * Reads foreground and background colors, pattern, a flags word and the two stored color
	 * indices; flag bit 0 is automatic and bit 1 is invertNegative, and both indices are resolved
	 * against their RGB values.
	 */
	protected void readAreaFormat(AreaFormat area) {
		int colorRGBFg = readRGB();
		int colorRGBBg = readRGB();
		short pattern = (short) readShort();
		short formatFlag = (short) readShort();
		short colorIndexFg = (short) readShort();
		short colorIndexBg = (short) readShort();
		area.foregroundRGB = colorRGBFg;
		area.backgroundRGB = colorRGBBg;
		area.pattern = getAreaPtttern(pattern);
		area.automatic = BitFlags.getFlag(formatFlag, (short) 0x1, 0);
		area.invertNegative = BitFlags.getFlag(formatFlag, (short) 0x2, 1);
		area.foregroundColorIndex = getColorIndex(colorRGBFg, colorIndexFg);
		area.backgroundColorIndex = getColorIndex(colorRGBBg, colorIndexBg);
	}

	/**
	 * Turns gathered gel frame bytes into a shape: the bytes are read as an OPT property record,
	 * converted onto a temporary DefaultShape, and their properties are copied into a second shape
	 * tied to the sheet's drawing container, which becomes pf.shape.
	 */
	protected void readFillEffectFormat(FillEffectFormat pf, GelFrameData data)
			throws IOException {
		RoBinary decryptSrc = RoBinary.create(data.data);
        InputStream is = decryptSrc.getInputStream();
        MsofbtOPT opt = new OptReader(is, decryptSrc, session).read();
        DefaultShape fill = new DefaultShape();
        ShapeOptConverter.convertOpt(opt, fill, session);
        is.close();
        DefaultShape se = new DefaultShape();
        se.putAllFrom(fill);
        se.setContainer(dgContainer);
        pf.shape = se;
	}

	/**
	 * Reads a link record: id, link field, index code and format index, then the formula length
	 * and the formula parsed from the current offset to the end of the record. A zero length or a
	 * parse result of null both leave the formula null.
	 */
	protected void readAI(FormulaRecord info) {
		byte id = (byte) readByte();
		byte linkField = (byte) readByte();
		short indexCode = (short) readShort();
		short formatIndex = (short) readShort();
		short formulaLen = (short) readShort(m_nOffset);
		byte[] formula = formulaParser.parse(m_bBuf, m_nOffset, m_nRecordLength);
		if (formulaLen == 0 || formula == null) {
			formula = null;
		}
		info.id = id;
		info.linkField = linkField;
		info.setIndexCode(indexCode);
		info.formatIndex = formatIndex;
		info.formulaLength = formulaLen;
		info.setFormula(formula);
	}

	/**
	 * Same layout as the FormulaRecord variant, but the id chooses which link of the series gets
	 * the values: 0 title, 1 values, 2 categories, 3 bubble sizes. Any other id is read and
	 * dropped.
	 */
	protected void readAI(ChartSeries2 series) {
		byte id = (byte) readByte();
		byte linkField = (byte) readByte();
		short indexCode = (short) readShort();
		short formatIndex = (short) readShort();
		short formulaLen = (short) readShort(m_nOffset);
		byte[] formula = formulaParser.parse(m_bBuf, m_nOffset, m_nRecordLength);
		if (formulaLen == 0 || formula == null) {
			formula = null;
		}
		switch (id) {
		case 0:
			series.titleLink.id = id;
			series.titleLink.linkField = linkField;
			series.titleLink.setIndexCode(indexCode);
			series.titleLink.formatIndex = formatIndex;
			series.titleLink.formulaLength = formulaLen;
			series.titleLink.setFormula(formula);
			break;
		case 1:
			series.valuesLink.id = id;
			series.valuesLink.linkField = linkField;
			series.valuesLink.setIndexCode(indexCode);
			series.valuesLink.formatIndex = formatIndex;
			series.valuesLink.formulaLength = formulaLen;
			series.valuesLink.setFormula(formula);
			break;
		case 2:
			series.categoriesLink.id = id;
			series.categoriesLink.linkField = linkField;
			series.categoriesLink.setIndexCode(indexCode);
			series.categoriesLink.formatIndex = formatIndex;
			series.categoriesLink.formulaLength = formulaLen;
			series.categoriesLink.setFormula(formula);
			break;
		case 3:
			series.bubblesLink.id = id;
			series.bubblesLink.linkField = linkField;
			series.bubblesLink.setIndexCode(indexCode);
			series.bubblesLink.formatIndex = formatIndex;
			series.bubblesLink.formulaLength = formulaLen;
			series.bubblesLink.setFormula(formula);
			break;
		}
	}

	/**
	 * BIFF7 stores the series text as an 8-bit string and later formats as Unicode; the text's
	 * length is kept beside it in a byte field.
	 */
	protected void readSeriesText(SeriesText text) {
		short id = (short) readShort();
		String seriesText = null;
		if (isBIFF7) {
			seriesText = readString();
		} else {
			seriesText = readUnicode();
		}
		text.id = id;
		text.length = (byte) seriesText.length();
		text.setText(seriesText);
	}

	protected void readSerToCrt(SeriesToCrt toCrt) {
		short groupIndex = (short) readShort();
		toCrt.chartGroupIndex = groupIndex;
	}

	protected void readSerParent(SeriesParent parent) {
		short seriesIndex = (short) readShort();
		parent.seriesIndex = seriesIndex;
	}

	/**
	 * One reserved byte sits between the capped flag and the relative value; only a capped byte of
	 * exactly 1 counts as true.
	 */
	protected void readSerAuxErrBar(SeriesErrorBar info) {
		byte errorBarType = (byte) readByte();
		byte barsType = (byte) readByte();
		boolean capped = (byte) readByte() == 0x01;
		skip(1); // reserved
		double relativeValue = readDouble();
		short index = (short) readShort();
		info.errorBarType = errorBarType;
		info.barsType = barsType;
		info.capped = capped;
		info.relativeValue = relativeValue;
		info.index = index;
	}

	protected void readSerAuxTrend(SeriesTrend info) {
		byte type = (byte) readByte();
		byte order = (byte) readByte();
		// If reading the intercept throws NumberFormatException it stays NaN and the remaining
		// fields are still read.
		double intercept = Double.NaN;
		try {
			intercept = readDouble();
		} catch (NumberFormatException ex) {
		}
		boolean isDiplayEquation = (byte) readByte() == 0x01;
		boolean isDisplayRSquared = (byte) readByte() == 0x01;
		double forward = readDouble();
		double backward = readDouble();
		info.type = type;
		info.order = order;
		info.intercept = intercept;
		info.displayRSquared = isDisplayRSquared;
		info.displayEquation = isDiplayEquation;
		info.forward = forward;
		info.backward = backward;
	}

	protected void readShtProps(ShtProps info) {
		short flags = (short) readShort();
		byte mode = (byte) readByte();
		info.flags = flags;
		info.mode = mode;
	}

	protected void readPos(ChartPosition info) {
		short tlx = (short) readShort();
		short tly = (short) readShort();
		int wDelta = readInt();
		int hDelta = readInt();
		int wOrigin = readInt();
		int hOrigin = readInt();
		info.tlx = tlx;
		info.tly = tly;
		info.wDelta = wDelta;
		info.hDelta = hDelta;
		info.wOrigin = wOrigin;
		info.hOrigin = hOrigin;
	}

	/**
	 * Stored font indices above 4 are lowered by one, so 5 becomes 4 and 6 becomes 5, while 0 to 4
	 * stay as they are; readAlRuns applies the same shift.
	 */
	protected void readFontx(FontX info) {
		int c = (short) readShort();
		if (c > 4)
			c--;
		info.fontIndex = (short) c;
	}

	/**
	 * The stored count is one more than the number of runs read: for a count of 3, two start/font
	 * pairs are read and the final 4 bytes are skipped without being stored.
	 */
	protected void readAlRuns(DataPoint info) {
		int size = (short) readShort();
		--size;
		FontRun[] runs = new FontRun[size];
		for (short i = 0; i < size; i++) {
			int start = readShort();
			int font = readShort();
			if (font > 4)
				font = font - 1;
			runs[i] = new FontRun((short) start, (short) font);
		}
		skip(4);
		info.textRuns = runs;
	}

	protected void readObjectLink(ObjectLink po) {
		short pos = (short) readShort();
		short level = (short) readShort();
		short point = (short) readShort();
		po.position = pos;
		po.level = level;
		po.point = point;
	}

	/**
	 * Only the count of axis groups is kept.
	 */
	protected void readAxesUsed(AxesUsed axesUsed) {
		short sz = (short) readShort();
		axesUsed.count = sz;
	}

	/**
	 * Flags bit 0 is crossBetween, bit 1 maxCross and bit 2 reversed.
	 */
	protected void readCatSerRange(CatSerRange rec) {
		short crossAt = (short) readShort();
		short labelInterval = (short) readShort();
		short tickInterval = (short) readShort();
		short flags = (short) readShort();
		rec.crossAt = crossAt;
		rec.labelInterval = labelInterval;
		rec.tickInterval = tickInterval;
		rec.crossBetween = BitFlags.getFlag(flags, (short) 0x1, 0);
		rec.maxCross = BitFlags.getFlag(flags, (short) 0x2, 1);
		rec.reversed = BitFlags.getFlag(flags, (short) 0x4, 2);
	}

	/**
	 * All eight numeric fields are read as unsigned 16-bit values so that values above 0x7FFF stay
	 * positive; four of them are cast back to short when stored, which brings them back to signed.
	 * The flags word supplies the eight automatic and date settings in bits 0 to 7.
	 */
	protected void readAxcExt(AxcExt info) {
		final int MaxNumCategories = readUnsignedShort();
		final int MinNumCategories = readUnsignedShort();
		final int CategoryMinMaximumAutomatic = readUnsignedShort();
		int CategoryMinimum = readUnsignedShort();
		final int CategoryMaximum = readUnsignedShort();
		int CategoryMaximumAutomatic = readUnsignedShort();
		int CategoryMajor = readUnsignedShort();
		final int CategoryMajorAutomatic = readUnsignedShort();
		short flags = (short) readShort();
		info.maxNumCategories = MaxNumCategories;
		info.minNumCategories = MinNumCategories;
		info.categoryMinMaximumAutomatic = CategoryMinMaximumAutomatic;
		info.categoryMinimum = (short) CategoryMinimum;
		info.categoryMaximum = CategoryMaximum;
		info.categoryMaximumAutomatic = (short) CategoryMaximumAutomatic;
		info.categoryMajor = (short) CategoryMajor;
		info.categoryMajorAutomatic = CategoryMajorAutomatic;
		info.autoMin = BitFlags.getFlag(flags, (short) 0x1, 0);
		info.autoMax = BitFlags.getFlag(flags, (short) 0x2, 1);
		info.autoMajor = BitFlags.getFlag(flags, (short) 0x4, 2);
		info.autoMinor = BitFlags.getFlag(flags, (short) 0x8, 3);
		info.dateAxis = BitFlags.getFlag(flags, (short) 0x10, 4);
		info.autoBase = BitFlags.getFlag(flags, (short) 0x20, 5);
		info.autoCross = BitFlags.getFlag(flags, (short) 0x40, 6);
		info.autoDate = BitFlags.getFlag(flags, (short) 0x80, 7);
	}

	protected void readAxisLineFormat(AxisLineFormat format) {
		short val = (short) readShort();
		format.lineId = val;
	}

	/**
	 * Returns the line id alone, for axis readers that then read the following line format record
	 * themselves.
	 */
	protected short readAxisLineFormat() {
		short val = (short) readShort();
		return val;
	}

	/**
	 * The record holds the tick types, label position and background mode, a text color, 16
	 * skipped bytes and a combined word. That word holds autoColor in bit 0, autoMode in bit 1, a
	 * three-bit rotation in bits 2 to 4 and autoRotation in bit 5; for example 0x24 gives rotation
	 * 1 with autoRotation set.
	 */
	protected void readTick(AxisRecord tick) {
		byte majorTickType = (byte) readByte();
		byte minorTickType = (byte) readByte();
		byte axisLabelPosion = (byte) readByte();
		byte bgMode = (byte) readByte();
		int color = readRGB();
		skip(16);
		short rotation = (short) readShort();
		short colorIndex = (short) readShort();
		short reserved = (short) readShort();
		tick.majorTickType = majorTickType;
		tick.minorTickType = minorTickType;
		tick.labelPosition = axisLabelPosion;
		tick.backgroundMode = bgMode;
		tick.textColor = color;
		tick.autoRotation = BitFlags.getFlag(rotation, (short) 0x20, 5);
		tick.autoColor = BitFlags.getFlag(rotation, (short) 0x1, 0);
		tick.autoMode = BitFlags.getFlag(rotation, (short) 0x2, 1);
		tick.rotation = (byte) ((rotation & 0x1C) >> 2);
		tick.colorIndex = getColorIndex(color, colorIndex);
		tick.reserved = reserved;
	}

	/**
	 * Five doubles give minimum, maximum, major and minor intervals and the cross value; flag bits
	 * 0 to 7 mark which of these are automatic, plus log scale, reversed order and crossing at the
	 * maximum.
	 */
	protected void readValueRange(SeriesDataRecord rec) {
		double seriesMin = readDouble();
		double seriesMax = readDouble();
		double majorInterval = readDouble();
		double minorInterval = readDouble();
		double crossValue = readDouble();
		short flags = (short) readShort();
		rec.seriesMin = seriesMin;
		rec.seriesMax = seriesMax;
		rec.majorInterval = majorInterval;
		rec.minorInterval = minorInterval;
		rec.crossValue = crossValue;
		rec.autoMin = BitFlags.getFlag(flags, (short) 0x1, 0);
		rec.autoMax = BitFlags.getFlag(flags, (short) 0x2, 1);
		rec.autoMajor = BitFlags.getFlag(flags, (short) 0x4, 2);
		rec.autoMinor = BitFlags.getFlag(flags, (short) 0x8, 3);
		rec.autoCross = BitFlags.getFlag(flags, (short) 0x10, 4);
		rec.logScale = BitFlags.getFlag(flags, (short) 0x20, 5);
		rec.reversed = BitFlags.getFlag(flags, (short) 0x40, 6);
		rec.crossAtMax = BitFlags.getFlag(flags, (short) 0x80, 7);
	}

	protected void readIFMT(FormatIndex rec) {
		short formatIndex = (short) readShort();
		rec.formatIndex = formatIndex;
	}

	protected void readBar(BarType rec) {
		short overlap = (short) readShort();
		short gap = (short) readShort();
		short flags = (short) readShort();
		rec.overlap = overlap;
		rec.gap = gap;
		rec.flags = flags;
	}

	protected void readLine(LineType rec) {
		short flags = (short) readShort();
		rec.flags = flags;
	}

	protected void readPie(PieType rec) {
		short angle = (short) readShort();
		short hole = (short) readShort();
		short inclination = (short) readShort();
		rec.angle = angle;
		rec.hole = hole;
		rec.inclination = inclination;
	}

	protected void readBopPop(BopPopType rec) {
		byte type = (byte) readByte();
		boolean custom = (byte) readByte() != 0;
		short flags = (short) readShort();
		short below = (short) readShort();
		short above = (short) readShort();
		short bad = (short) readShort();
		short cross = (short) readShort();
		double degree = readDouble();
		short angle = (short) readShort();
		rec.type = type;
		rec.custom = custom;
		rec.setFlags(flags);
		rec.below = below;
		rec.above = above;
		rec.bad = bad;
		rec.cross = cross;
		rec.degree = degree;
		rec.angle = angle;
	}

	/**
	 * Reads a length-prefixed list of bytes; the stored size equals the number of bytes read, and
	 * the two text strings built along the way are not kept.
	 */
	protected void readBopPopCustom(BopPopCustom rec) {
		short size = (short) readShort();
		byte[] customDimensions = new byte[size];
		String decimalText = "";
		String hexText = "";
		for (short i = 0; i < customDimensions.length; i++) {
			customDimensions[i] = (byte) readByte();
			decimalText = decimalText + customDimensions[i] + " ";
			hexText = hexText + Integer.toHexString(customDimensions[i]) + " ";
		}
		rec.size = size;
		rec.customDimensions = customDimensions;
	}

	protected void readArea(AreaType rec) {
		short flags = (short) readShort();
		rec.flags = flags;
	}

	protected void readRadar(RadarType rec) {
		short flags = (short) readShort();
		rec.flags = flags;
	}

	protected void readRadarArea(RadarAreaType rec) {
		short flags = (short) readShort();
		rec.flags = flags;
	}

	protected void readSurface(SurfaceType rec) {
		short flags = (short) readShort();
		rec.setFlags(flags);
	}

	protected void readScatter(ScatterType rec) {
		short size = (short) readShort();
		short lines = (short) readShort();
		short flags = (short) readShort();
		rec.size = size;
		rec.lines = lines;
		rec.bubbles = BitFlags.getFlag(flags, (short) 0x1, 0);
		rec.showNegativeBubbles = BitFlags.getFlag(flags, (short) 0x2, 1);
		rec.hasShadow = BitFlags.getFlag(flags, (short) 0x4, 2);
	}

	/**
	 * All seven fields are signed shorts copied as read, with no range checks.
	 */
	protected void read3D(Chart3D rec) {
		short size = (short) readShort();
		short angle = (short) readShort();
		short inclination = (short) readShort();
		short tilt = (short) readShort();
		short auto = (short) readShort();
		short height = (short) readShort();
		short thickness = (short) readShort();
		rec.size = size;
		rec.angle = angle;
		rec.inclination = inclination;
		rec.tilt = tilt;
		rec.auto = auto;
		rec.height = height;
		rec.thickness = thickness;
	}

	protected void readPieFormat(PieFormat info) {
		short offset = (short) readShort();
		info.explosion = offset;
	}

	protected void readSerFmt(SeriesFormat info) {
		short offset = (short) readShort();
		info.flags = offset;
	}

	protected void readExtra(ExtraRecord info) {
		boolean inverseColor = (byte) readByte() == 0x01;
		byte byteOpt = (byte) readByte();
		info.inverseColor = inverseColor;
		info.option = byteOpt;
	}

	/**
	 * Same color and flag layout as readAreaFormat, plus a marker style and a 32-bit marker size;
	 * flag bit 0 is automatic, bit 4 noForeground and bit 5 noBackground.
	 */
	protected void readMarkerFormat(BorderRecord info) {
		int colorRGBFg = readRGB();
		int colorRGBBg = readRGB();
		short markerStyle = (short) readShort();
		short formatFlag = (short) readShort();
		short colorIndexFg = (short) readShort();
		short colorIndexBg = (short) readShort();
		int markerSize = readInt();
		info.foregroundRGB = colorRGBFg;
		info.backgroundRGB = colorRGBBg;
		info.markerStyle = markerStyle;
		info.automatic = BitFlags.getFlag(formatFlag, (short) 0x1, 0);
		info.noForeground = BitFlags.getFlag(formatFlag, (short) 0x10, 4);
		info.noBackground = BitFlags.getFlag(formatFlag, (short) 0x20, 5);
		info.foregroundColorIndex = getColorIndex(colorRGBFg, colorIndexFg);
		info.backgroundColorIndex = getColorIndex(colorRGBBg, colorIndexBg);
		info.markerSize = markerSize;
	}

	protected void readAttachedLabel(AttachedLabel label) {
		short val = (short) readShort();
		label.flags = val;
	}

	/**
	 * Reads the line type id and its line format. For type 1, a format equal to a default
	 * AxisFormatRecord, or with a pattern or weight out of range, is reset to pattern 0, weight -1
	 * and not automatic. For every type, a pattern outside 0 to 8 becomes 0 and a weight outside
	 * -1 to 2 becomes -1, so a weight of 5 ends up as -1.
	 */
	protected ChartLine readChartLine() {
		short formatId = (short) readShort();
		AxisFormatRecord lineFormat = new AxisFormatRecord();
		readLineFormat(lineFormat);
		if (formatId == 1) {
			AxisFormatRecord defaultRec = new AxisFormatRecord((short) 0, false,
					false);
			boolean same = false;
			if (defaultRec.hasExtension() == true && lineFormat.hasExtension() == true) {
				same = defaultRec.extension.equals(lineFormat.extension);
			} else {
				same = !(defaultRec.extension != null || lineFormat.extension != null);
			}
			// Because && binds tighter than ||, the two range checks alone are enough to trigger
			// the reset, whatever the comparison result.
			if (same
					&& (defaultRec.automatic == lineFormat.automatic && defaultRec.drawTicks == lineFormat.drawTicks
							&& defaultRec.rgb == lineFormat.rgb && defaultRec.colorIndex == lineFormat.colorIndex
							&& defaultRec.pattern == lineFormat.pattern && defaultRec.weight == lineFormat.weight)
					|| (lineFormat.pattern < 0 || 8 < lineFormat.pattern)
					|| (lineFormat.weight < -1 || 2 < lineFormat.weight)) {
				lineFormat.pattern = 0;
				lineFormat.weight = -1;
				lineFormat.automatic = false;
				return new ChartLine(formatId, lineFormat);
			}
		}
		if (lineFormat.pattern < 0 || 8 < lineFormat.pattern)
			lineFormat.pattern = 0;
		if (lineFormat.weight < -1 || 2 < lineFormat.weight)
			lineFormat.weight = -1;
		return new ChartLine(formatId, lineFormat);
	}

	/**
	 * The stored count sets the array size and the number of series indices read; count is then
	 * set again from the array length.
	 */
	protected void readSeriesList(SeriesList list) {
		short size = (short) readShort();
		short[] indices = new short[size];
		for (short i = 0; i < indices.length; i++) {

			indices[i] = (short) readShort();
		}
		list.count = size;
		list.indices = indices;
		list.count = (short) indices.length;
	}

	/**
	 * read the dimensions.
	 */
	protected void readDimensions() {

		// Rows are read as 32-bit values and the first column as a short; the last short is read
		// only to move past it. Any earlier dimensions are replaced.
		int startRow = readInt();
		int endRow = readInt();
		short startColumn = (short) readShort();
		short ident = (short) readShort();
		readShort(); // unused

		ChartDimensions dimension = new ChartDimensions(startRow, startColumn, endRow, ident);
		chartDoc.dimensions = dimension;
	}

	protected void readSIIndex() {
		sheetIndex = (short) readShort();
	}

	/**
	 * read the number records.
	 */
	protected void readNumber() {

		// Cached cell values are kept only after a dimensions record has been read and while
		// sheetIndex is 3 or less, so a 0x1065 record must come before the values it labels.
		short r = (short) readShort();
		short c = (short) readShort();

		short xf = (short) readShort();
		double d = readDouble();
		if (chartDoc.dimensions != null && sheetIndex <= 3) {
			chartDoc.dimensions.setNumber(sheetIndex, r, c, d, xf);
		}
	}

	/**
	 * read the label records.
	 */
	protected void readLabel() {

		// Same rules as readNumber; the string length is read first, then an 8-bit string in BIFF7
		// or a Unicode string otherwise.
		short r = (short) readShort();
		short c = (short) readShort();

		short xf = (short) readShort();
		String v;
		if (isBIFF7) {
			int size = readShort();
			v = readString(size);
		} else {
			int size = readShort();
			v = readUnicode(size);
		}
		if (chartDoc.dimensions != null && sheetIndex <= 3) {
			chartDoc.dimensions.setLabel(sheetIndex, r, c, v, xf);
		}
	}

	protected void readFrameRec(FrameRec info) {
		short border = (short) readShort();
		short flags = (short) readShort();
		info.border = border;
		info.setFlags(flags);
	}

	/**
	 * Reads the frame header, then its sub-records up to END. 0x1066 starts or extends the gel
	 * frame data and 0x003C adds the next chunk to it, so all chunks are converted together into
	 * one fill effect after the loop.
	 */
	protected void readFrame(CellInfo2 info) throws IOException {
		readFrameRec(info.frameRec);
		readRecord();
		GelFrameData gelFrameData = null;
		// sub records up to the matching END record
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1066:
				if (gelFrameData == null) {
					gelFrameData = new GelFrameData();
				}
				gelFrameData.append(readGelFrameData());
				break;
			case 0x1007:
				readLineFormat(info.lineFormat);
				break;
			case 0x100A:
				readAreaFormat(info.areaFormat);
				break;
			case 0x003C:
				gelFrameData.append(readGelFrameData());
				break;
			case 0x103C:
				PictureFormat pictureFormat = new PictureFormat();
				readPICF(pictureFormat);
				info.pictureFormat = pictureFormat;
				break;
			}
			readRecord();
		}
		if (gelFrameData != null) {
			FillEffectFormat fillEffect = new FillEffectFormat();
			readFillEffectFormat(fillEffect, gelFrameData);
			info.fillEffect = fillEffect;
		}
	}

	/**
	 * The series header is six shorts, followed by sub-records up to END; the series is added to
	 * the document only after its END record, so a failure part way leaves it out.
	 */
	protected void readSeries() throws IOException {
		// sdtX, sdtY, cValx, cValy, then the bubble sizes' type and count
		short categoryType = (short) readShort();
		short valueType = (short) readShort();
		short categoryCount = (short) readShort();
		short valueCount = (short) readShort();
		short x = (short) readShort();
		short y = (short) readShort();
		ChartSeries2 series2 = new ChartSeries2(chartDoc);
		SeriesRecord sr = series2.seriesRecord;
		sr.x = x;
		sr.categoryType = categoryType;
		sr.y = y;
		sr.valueType = valueType;
		sr.categoryCount = categoryCount;
		sr.valueCount = valueCount;
		readRecord();
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x100D:
				SeriesText seriesText = new SeriesText();
				readSeriesText(seriesText);
				series2.seriesText = seriesText;
				break;
			case 0x104A:
				SeriesParent parent = new SeriesParent();
				readSerParent(parent);
				series2.seriesParent = parent;
				break;
			case 0x104B:
				SeriesTrend trend = new SeriesTrend();
				readSerAuxTrend(trend);
				series2.trendLine = trend;
				break;
			case 0x105B:
				SeriesErrorBar error = new SeriesErrorBar();
				readSerAuxErrBar(error);
				series2.errorBar = error;
				break;
			case 0x1006:
				DataFormat seriesFormat = new DataFormat(chartDoc);
				readDataFormat(seriesFormat);
				// A point index of -1 marks the format for the whole series; any other index is a
				// format for that single point.
				if (seriesFormat.formatRecord.pointIndex == -1) {
					series2.seriesFormat = seriesFormat;
				} else {
					series2.addPointFormat(seriesFormat);
				}
				break;
			case 0x1051:
				readAI(series2);
				break;
			case 0x1043:
				LegendEntry entry = new LegendEntry(chartDoc);
				readLegendXn(entry);
				series2.addLegendEntry(entry);
				break;
			case 0x1045:
				readSerToCrt(series2.seriesToCrt);
				break;
			}
			readRecord();
		}
		chartDoc.addSeries(series2);
	}

	/**
	 * Reads the point index, linked series, chart type and point class, then format sub-records up
	 * to END. Each kind replaces any earlier one of the same kind, and gel frame chunks are
	 * gathered and turned into one fill effect at the end as in readFrame.
	 */
	protected void readDataFormat(DataFormat series) throws IOException {
		short pointIndex = (short) readShort();
		short linkedSeries = (short) readShort();
		short chartType = (short) readShort();
		short pointClass = (short) readShort();
		{
			series.formatRecord.pointIndex = pointIndex;
			series.setLinkedSeries(linkedSeries);
			series.formatRecord.chartType = chartType;
			series.formatRecord.pointClass = pointClass;
		}
		readRecord();
		GelFrameData gelFrameData = null;
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x003C:
				gelFrameData.append(readGelFrameData());
				break;
			case 0x1007:
				AxisFormatRecord line = new AxisFormatRecord();
				readLineFormat(line);
				series.lineFormat = line;
				break;
			case 0x100A:
				AreaFormat area = new AreaFormat();
				readAreaFormat(area);
				series.areaFormat = area;
				break;
			case 0x100B:
				PieFormat pie = new PieFormat();
				readPieFormat(pie);
				series.pieFormat = pie;
				break;
			case 0x1009:
				BorderRecord marker = new BorderRecord();
				readMarkerFormat(marker);
				series.markerFormat = marker;
				break;
			case 0x1066:
				if (gelFrameData == null) {
					gelFrameData = new GelFrameData();
				}
				gelFrameData.append(readGelFrameData());
				break;
			case 0x105D:
				SeriesFormat sf = new SeriesFormat();
				readSerFmt(sf);
				series.seriesFormat = sf;
				break;
			case 0x105F:
				readExtra(series.extra);
				break;
			case 0x103C:
				PictureFormat pictureFormat = new PictureFormat();
				readPICF(pictureFormat);
				series.pictureFormat = pictureFormat;
				break;
			case 0x100C:
				AttachedLabel label = new AttachedLabel();
				readAttachedLabel(label);
				series.attachedLabel = label;
				break;
			}

			readRecord();
		}

		if (gelFrameData != null) {
			FillEffectFormat fillEffect = new FillEffectFormat();
			readFillEffectFormat(fillEffect, gelFrameData);
			series.fillEffect = fillEffect;
		}
	}

	/**
	 * After the fixed fields, every record up to the next END is consumed without being read, so
	 * the caller continues after that END.
	 */
	protected void readPICF(PictureFormat info) throws IOException {
		short pictureType = (short) readShort();
		short reserved = (short) readShort();
		short flags = (short) readShort();
		double transparency = readDouble();
		info.pictureType = pictureType;
		info.reserved = reserved;
		info.topBottom = BitFlags.getFlag(flags, (short) 0x1, 8);
		info.backFront = BitFlags.getFlag(flags, (short) 0x2, 9);
		info.side = BitFlags.getFlag(flags, (short) 0x4, 10);
		info.stacked = BitFlags.getFlag(flags, (short) 0x8, 11);
		info.transparency = transparency;
		readRecord();
		while (m_nRecordType != 0x1034) {
			readRecord();
		}
	}

	protected void readDefaultTextRec(DefaultTextRec info) {
		short flag = (short) readShort();
		info.type = flag;
	}

	/**
	 * The record after the default text record is read as the text itself. Type 2 becomes the
	 * primary text. Type 3 becomes the secondary text, and an existing secondary is first copied
	 * into the primary slot. Any other type is read and dropped.
	 */
	protected void readDefaulText4Chart(ChartContext ctx) throws IOException {
		DefaultText defaultText = new DefaultText(ctx);
		readDefaultTextRec(defaultText.textRec);
		readRecord();
		readText(defaultText.textDoc);
		switch (defaultText.textRec.type) {
		case 2:
			ctx.primaryText = defaultText;
			break;
		case 3:
			if (ctx.secondaryText != null) {
				ctx.primaryText = (DefaultText) ctx.secondaryText.copy(ctx);
			}
			ctx.secondaryText = defaultText;
			break;
		}
	}

	/**
	 * Like readDefaulText4Chart, but types 0 and 1 belong to the chart group, as its series and
	 * axis-group default text, while 2 and 3 update the document's primary and secondary texts.
	 */
	protected void readDefaultText4ChartGroup(ChartGroup group)
			throws IOException {
		DefaultText defaultText = new DefaultText(chartDoc);
		readDefaultTextRec(defaultText.textRec);
		readRecord();
		readText(defaultText.textDoc);
		switch (defaultText.textRec.type) {
		case 0:
			group.seriesDefaultText = defaultText;
			break;
		case 1:
			group.axisGroupDefaultText = defaultText;
			break;
		case 2:
			chartDoc.primaryText = defaultText;
			break;
		case 3:
			if (chartDoc.secondaryText != null) {
				chartDoc.primaryText = (DefaultText) chartDoc.secondaryText
						.copy(chartDoc);
			}
			chartDoc.secondaryText = defaultText;
			break;
		}
	}

	/**
	 * Reads the legend entry's flags and series index, then keeps the last text block found before
	 * END.
	 */
	protected void readLegendXn(LegendEntry info) throws IOException {
		short legendTextFlags = (short) readShort();
		short seriesIndex = (short) readShort();
		info.entryRecord.legendTextFlags = legendTextFlags;
		info.entryRecord.seriesIndex = seriesIndex;
		readRecord();
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1025:
				DataPoint text = new DataPoint(chartDoc);
				readText(text);
				info.text = text;
				break;
			}
			readRecord();
		}
	}

	/**
	 * Reads the axis parent header (group index and four position values) and then its
	 * sub-records. Axis titles are picked by the text's link position: 2 is axis 1, 3 is axis 0
	 * and 7 is axis 2. The plot area is added to the document only after its END record.
	 */
	protected void readChartGroup() throws IOException {
		short groupIndex = (short) readShort();
		int tlx = readInt();
		int tly = readInt();
		int wDelta = readInt();
		int hDelta = readInt();
		PlotArea group = new PlotArea(chartDoc);
		group.axisParent.groupIndex = groupIndex;
		group.axisParent.tlx = tlx;
		group.axisParent.tly = tly;
		group.axisParent.wDelta = wDelta;
		group.axisParent.hDelta = hDelta;
		readRecord();
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1025:
				DataPoint text = new DataPoint(chartDoc);
				readText(text);
				if (text.pointKey != null) {
					switch (text.pointKey.position) {
					case 2:
						group.setAxisTitle((byte) 1, text);
						break;
					case 3:
						group.setAxisTitle((byte) 0, text);
						break;
					case 7:
						group.setAxisTitle((byte) 2, text);
						break;
					default:
					}
				}
				break;
			case 0x1014:
				readChartFormat(group);
				break;
			case 0x1032:
				CellInfo2 frame = new CellInfo2(chartDoc);
				readFrame(frame);
				group.frame = frame;
				break;
			case 0x101D:
				readAxis(group);
				break;
			case 0x1035:
				break;
			case 0x104F:
				readPos(group.position);
				break;
			}
			readRecord();
		}
		chartDoc.addGroup(group);
	}

	/**
	 * read the axis.
	 */
	protected void readAxis(PlotArea group) throws IOException {
		// Axis type 0 is read as a category axis, 1 as a value axis and 2 as a series axis; for
		// any other type nothing more is read here.
		short axis = (short) readShort();
		switch (axis) {
		case 0:
			readCategoryAxis(axis, group);
			break;
		case 1:
			readValueAxis(axis, group);
			break;
		case 2:
			readSeriesAxis(axis, group);
			break;
		}
	}

	protected void readCategoryAxis(short axis, PlotArea group)
			throws IOException {
		// Moves onto the first sub-record. Each optional part stays null when its record is absent
		// and is passed on as null to the ChartSeries constructor.
		readRecord();
		AxisRecord tick = null;
		FillEffectFormat fillEffect = null;
		AreaFormat ar = null;
		CatSerRange catRange = null;
		AxcExt axcExt = null;
		FormatIndex format = null;
		FontX fontx = null;
		ChartElement axisLine = null;
		ChartElement majorGridlines = null;
		ChartElement minorGridlines = null;
		ChartElement wallsOrFloor = null;
		ChartAnnotations axisAnnotations = null;
		SeriesDataRecord valueRange = null;

		GelFrameData gelFrameData = null;
		PictureFormat pictf = null;
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x003C:
				gelFrameData.append(readGelFrameData());
				break;
			// Annotation
			case 0x0852:
				// The four annotation-related records share one ChartAnnotations, created by
				// whichever of them comes first.
				if (axisAnnotations == null) {
					axisAnnotations = new ChartAnnotations(chartDoc);
				}
				AnnotationRecord ar2 = new AnnotationRecord();
				readSecondBegin(ar2);
				axisAnnotations.addAnnotation(ar2);
				break;
			case 0x0853:
				if (axisAnnotations == null) {
					axisAnnotations = new ChartAnnotations(chartDoc);
				}
				LegendRecord lr = new LegendRecord();
				readSecondEnd(lr);
				axisAnnotations.legendRecord = lr;
				break;
			case 0x0850:
				if (axisAnnotations == null) {
					axisAnnotations = new ChartAnnotations(chartDoc);
				}
				DataLabelRecord dlc = new DataLabelRecord();
				readDataLabel(dlc);
				axisAnnotations.plotArea = dlc;
				break;
			case 0x0856:
				if (axisAnnotations == null) {
					axisAnnotations = new ChartAnnotations(chartDoc);
				}
				CategoryAxisAuto catAxAu = new CategoryAxisAuto();
				readCategoryAxisAuto(catAxAu);
				axisAnnotations.axisGroup = catAxAu;
				break;
			case 0x1066:
				if (gelFrameData == null) {
					gelFrameData = new GelFrameData();
				}
				gelFrameData.append(readGelFrameData());
				break;
			case 0x103C:
				pictf = new PictureFormat();
				readPICF(pictf);
				break;
			case 0x1020:
				catRange = new CatSerRange();
				readCatSerRange(catRange);
				break;
			case 0x1062:
				axcExt = new AxcExt();
				readAxcExt(axcExt);
				break;
			case 0x101E:
				tick = new AxisRecord();
				readTick(tick);
				break;
			case 0x100A:
				ar = new AreaFormat();
				readAreaFormat(ar);
				break;
			case 0x104E:
				format = new FormatIndex();
				readIFMT(format);
				break;
			case 0x1026:
				fontx = new FontX();
				readFontx(fontx);
				break;
			case 0x1021:
				// The line id comes from this record, and the record after it must be the matching
				// line format; ids 0 to 3 pick the axis line, major and minor gridlines, or
				// walls/floor, and other ids drop the format.
				short lineId = readAxisLineFormat();
				readRecord();
				AxisFormatRecord lf = new AxisFormatRecord();
				readLineFormat(lf);
				switch (lineId) {
				case 0:
					axisLine = new ChartElement(lineId, lf);
					break;
				case 1:
					majorGridlines = new ChartElement(lineId, lf);
					break;
				case 2:
					minorGridlines = new ChartElement(lineId, lf);
					break;
				case 3:
					wallsOrFloor = new ChartElement(lineId, lf);
					break;
				}
				break;
			case 0x101F:
				valueRange = new SeriesDataRecord();
				readValueRange(valueRange);
				break;
			default:
			}
			readRecord();
		}
		// Gel frame chunks from all of the axis's sub-records are converted together into one fill
		// effect.
		if (gelFrameData != null) {
			fillEffect = new FillEffectFormat();
			readFillEffectFormat(fillEffect, gelFrameData);
		}
		ChartSeries series = new ChartSeries(chartDoc, axis, catRange, axcExt,
				format, tick, fontx, axisLine, majorGridlines, minorGridlines,
				wallsOrFloor, ar,
				fillEffect, pictf,
				valueRange, axisAnnotations);
		group.setAxis((byte) axis, series);
	}

	/**
	 * Copies m_nRecordLength bytes starting at index 4 of m_bBuf, whatever the current read offset
	 * is.
	 */
	protected byte[] readGelFrameData() {
		byte[] data = new byte[m_nRecordLength];
		System.arraycopy(m_bBuf, 4, data, 0, data.length);
		return data;
	}

	/**
	 * Copies up to size bytes from the current read offset, with size taken as unsigned and cut to
	 * what is left in the buffer: for example (short) 0x9000 is 36864 bytes, but with 100 bytes
	 * left only 100 are copied. A negative offset gives an empty array.
	 */
	protected byte[] readWrapGelFrameData(short size) {
		int available = (m_nOffset < 0) ? 0 : Math.max(0, m_bBuf.length - m_nOffset);
		int length = Math.min(size & 0xFFFF, available);
		byte[] data = new byte[length];
		if (length > 0) {
			System.arraycopy(m_bBuf, m_nOffset, data, 0, data.length);
		}
		return data;
	}

	/**
	 * read the value axis.
	 */
	protected void readValueAxis(short axis, PlotArea group)
			throws IOException {
		// Like readCategoryAxis without the category range, category extension and annotation
		// parts.
		readRecord();
		AxisRecord tick = null;
		FillEffectFormat fillEffect = null;
		AreaFormat ar = null;
		FormatIndex format = null;
		FontX fontx = null;
		ChartElement axisLine = null;
		ChartElement majorGridlines = null;
		ChartElement minorGridlines = null;
		ChartElement wallsOrFloor = null;
		SeriesDataRecord valueRange = null;

		GelFrameData gelFrameData = null;
		PictureFormat pictf = null;
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1066:
				if (gelFrameData == null) {
					gelFrameData = new GelFrameData();
				}
				gelFrameData.append(readGelFrameData());
				break;
			case 0x103C:
				pictf = new PictureFormat();
				readPICF(pictf);
				break;
			case 0x101E:
				tick = new AxisRecord();
				readTick(tick);
				break;
			case 0x100A:
				ar = new AreaFormat();
				readAreaFormat(ar);
				break;
			case 0x104E:
				format = new FormatIndex();
				readIFMT(format);
				break;
			case 0x1026:
				fontx = new FontX();
				readFontx(fontx);
				break;
			case 0x1021:
				short lineId = readAxisLineFormat();
				readRecord();
				AxisFormatRecord lf = new AxisFormatRecord();
				readLineFormat(lf);
				switch (lineId) {
				case 0:
					axisLine = new ChartElement(lineId, lf);
					break;
				case 1:
					majorGridlines = new ChartElement(lineId, lf);
					break;
				case 2:
					minorGridlines = new ChartElement(lineId, lf);
					break;
				case 3:
					wallsOrFloor = new ChartElement(lineId, lf);
					break;
				}
				break;
			case 0x101F:
				valueRange = new SeriesDataRecord();
				readValueRange(valueRange);
				break;
			case 0x003C:
				gelFrameData.append(readGelFrameData());
				break;
			default:
			}
			readRecord();
		}
		if (gelFrameData != null) {
			fillEffect = new FillEffectFormat();
			readFillEffectFormat(fillEffect, gelFrameData);
		}
		ChartSeries series = new ChartSeries(chartDoc, axis, valueRange,
				format, tick, fontx, axisLine, majorGridlines, minorGridlines,
				wallsOrFloor, ar,
				fillEffect, pictf);
		group.setAxis((byte) axis, series);
	}

	protected void readSeriesAxis(short axis, PlotArea group)
			throws IOException {
		// Only tick, range, font and line parts are kept; a format index record is read and
		// dropped, and line id 3 is ignored.
		readRecord();
		AxisRecord tick = null;
		CatSerRange catRange = null;
		FontX fontX = null;
		ChartElement axisLine = null;
		ChartElement majorGridlines = null;
		ChartElement minorGridlines = null;
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x101E:
				tick = new AxisRecord();
				readTick(tick);
				break;
			case 0x1020:
				catRange = new CatSerRange();
				readCatSerRange(catRange);
				break;
			case 0x1026:
				fontX = new FontX();
				readFontx(fontX);
				break;
			case 0x104E:
				readIFMT(new FormatIndex());
				break;
			case 0x1021:
				short lineId = readAxisLineFormat();
				readRecord();
				AxisFormatRecord lf = new AxisFormatRecord();
				readLineFormat(lf);
				switch (lineId) {
				case 0:
					axisLine = new ChartElement(lineId, lf);
					break;
				case 1:
					majorGridlines = new ChartElement(lineId, lf);
					break;
				case 2:
					minorGridlines = new ChartElement(lineId, lf);
					break;
				}
				break;
			default:

			}
			readRecord();
		}
		ChartSeries series = new ChartSeries(chartDoc, axis, catRange, tick,
				fontX, axisLine, majorGridlines, minorGridlines);
		group.setAxis((byte) axis, series);
	}

	/**
	 * Skips the first 16 bytes, then builds the chart group from the flags and group id and adds
	 * it to the plot area before reading any sub-records. Type records set the chart type, and the
	 * last one read takes effect.
	 */
	protected void readChartFormat(PlotArea group) throws IOException {
		skip(16);
		short flags = (short) readShort();
		short IDGroup = (short) readShort();
		ChartGroup chartGroup = new ChartGroup(chartDoc, new ChartFormatRecord(
				flags, IDGroup));
		group.addChartGroup(chartGroup);
		readRecord();
		ChartPoint point = null;
		boolean gotFirstOne = false;
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1022:
				break;
			case 0x1007:
				break;
			case 0x1016:
				SeriesList list = new SeriesList();
				readSeriesList(list);
				chartGroup.seriesList = list;
				break;

			case 0x1017:
				BarType bar = new BarType();
				readBar(bar);
				chartGroup.setBar(bar);
				break;
			case 0x1018:
				LineType line = new LineType();
				readLine(line);
				chartGroup.setLine(line);
				break;
			case 0x1019:
				PieType pie = new PieType();
				readPie(pie);
				chartGroup.setPie(pie);
				break;
			case 0x101A:
				AreaType areaType = new AreaType();
				readArea(areaType);
				chartGroup.setArea(areaType);
				break;
			case 0x101B:
				ScatterType scatterType = new ScatterType();
				readScatter(scatterType);
				chartGroup.setScatter(scatterType);
				break;
			case 0x103F:
				SurfaceType surfType = new SurfaceType();
				readSurface(surfType);
				chartGroup.setSurface(surfType);
				break;
			case 0x103E:
				RadarType radarType = new RadarType();
				readRadar(radarType);
				chartGroup.setRadar(radarType);
				break;
			case 0x1040:
				RadarAreaType rat = new RadarAreaType();
				readRadarArea(rat);
				chartGroup.setRadarArea(rat);
				break;
			case 0x1061:
				BopPopType bpt = new BopPopType();
				readBopPop(bpt);
				chartGroup.setBopPop(bpt);
				break;
			case 0x1067:
				BopPopCustom bpc = new BopPopCustom();
				readBopPopCustom(bpc);
				chartGroup.bopPopCustom = bpc;
				break;	
			case 0x103A:
				chartGroup.has3D = true;
				Chart3D chart3d = new Chart3D();
				read3D(chart3d);
				chartGroup.chart3D = chart3d;
				break;
			case 0x1015:
				Legend legend = new Legend(chartDoc);
				readLegend(legend);
				chartGroup.legend = legend;
				break;
			case 0x1006:
				DataFormat dataFormat = new DataFormat(chartDoc);
				readDataFormat(dataFormat);
				chartGroup.dataFormat = dataFormat;
				break;
			case 0x103D:
				// The first drop bar block fills firstDropBar and every later one fills
				// secondDropBar, so a third replaces the second.
				if (gotFirstOne == false) {
					DropBar dropbar = new DropBar(chartDoc);
					readDropBar(dropbar);
					chartGroup.firstDropBar = dropbar;
					gotFirstOne = true;
				} else {
					DropBar dropbar = new DropBar(chartDoc);
					readDropBar(dropbar);
					chartGroup.secondDropBar = dropbar;
				}
				break;
			case 0x101C:
				ChartLine chartLine = readChartLine();

				switch (chartLine.lineType) {
				case 0:
					chartGroup.dropLine = chartLine;
					break;
				case 1:
					chartGroup.hiLoLine = chartLine;
					break;
				case 2:
					chartGroup.seriesLine = chartLine;
					break;
				case 3:
					chartGroup.leaderLine = chartLine;
					break;
				}
				break;
			case 0x1024:
				readDefaultText4ChartGroup(chartGroup);
				break;
			case 0x0850:
				// Every data-label block in this group adds to the same ChartPoint.
				if (point == null) {
					point = new ChartPoint(chartDoc);
					chartGroup.point = point;
				}
				readDataLabelDoc(point, true);
				// readDataLabelDoc leaves the record that stopped it current. If that is END or a
				// data format, the loop is re-entered without reading, so END ends the group and
				// the data format is read; the other stop records are skipped by readRecord.
				if (m_nRecordType == 0x1034 || m_nRecordType == 0x1006)
					continue;
				break;
			}
			readRecord();
		}
		// A surface chart that also has a 3D record gets surface code 4.
		if (chartGroup.isSurface() == true && chartGroup.chart3D != null) {
			chartGroup.surfaceCode = 0x4;
		}
		// A category axis read earlier in this plot area that has neither range gets an empty one:
		// a value range for scatter charts, a category range for all others.
		if (group.getAxis(PlotArea.CATEGORY_AXIS) != null) {
			if (group.getAxis(PlotArea.CATEGORY_AXIS).categoryRange == null
					&& group.getAxis(PlotArea.CATEGORY_AXIS).valueRange == null) {
				if (chartGroup.isScatter()) {
					group.getAxis(PlotArea.CATEGORY_AXIS).valueRange = new SeriesDataRecord();
				} else {
					group.getAxis(PlotArea.CATEGORY_AXIS).categoryRange = new CatSerRange();
				}
			}
		}
	}

	/**
	 * When has0x834 is true, the current record is a data-label header and is read first;
	 * otherwise the loop starts on the current record. The loop ends on 0x0853, 0x1034, 0x0855 or
	 * 0x1006 and leaves that record current for the caller.
	 */
	protected void readDataLabelDoc(ChartPoint point, boolean has0x834)
			throws IOException {
		if (has0x834) {
			readDataLabel(point.dataLabel);
			readRecord();
		}

		while (m_nRecordType != 0x0853 && m_nRecordType != 0x1034
				&& m_nRecordType != 0x0855 && m_nRecordType != 0x1006) {
			switch (m_nRecordType) {
			case 0x086B:
				DataLabelOption cl = new DataLabelOption();
				readDataLabelOption(cl);
				// Only the first label option is kept; later ones are read and dropped.
				if (point.labelOption == null) {
					point.labelOption = cl;
				}
				break;
			case 0x0851:
				WrapperRecord sl = new WrapperRecord();
				readWrapperRec(point, sl);
				break;
			case 0x0852:
				AnnotationRecord ar2 = new AnnotationRecord();
				readSecondBegin(ar2);
				point.annotations.add(ar2);
				break;
			case 0x086A:
				WrapperParent wl = new WrapperParent();
				readWrapperParent(wl);
				point.wrapperParent = wl;
				break;
			case 0x0854:
				WrapperBegin wrapperBegin = new WrapperBegin();
				readWrapperBegin(wrapperBegin);
				point.wrapperBegin = wrapperBegin;
				break;
			case 0x0855:
				WrapperEnd wrapperEnd = new WrapperEnd();
				readWrapperEnd(wrapperEnd);
				point.wrapperEnd = wrapperEnd;
				break;
			default:
				break;
			}
			readRecord();
		}
		// Gel frame chunks gathered by wrapper records become a fill effect on the label of the
		// point's text, or of its default text when there is no point text; without a label it is
		// not stored.
		if (point != null && point.gelFrameData != null) {
			FillEffectFormat pf = new FillEffectFormat();
			readFillEffectFormat(pf, point.gelFrameData);
			DataPoint text = (point.text != null) ? point.text
					: (point.defaultText != null) ? point.defaultText.textDoc : null;
			CellInfo2 label = (text != null) ? text.dataLabel : null;
			if (label != null) {
				label.fillEffect = pf;
			}
		}

	}

	protected void readDataLabel(DataLabelRecord info) {
		short rLbl = (short) readShort();
		short dLtp = (short) readShort();
		short labelFlags = (short) readShort();
		short legendKey = (short) readShort();
		short rotation = (short) readShort();
		short dwReserved = (short) readShort();
		short autoColor = (short) readShort();
		short showCategoryLabelAsPercentage = (short) readShort();
		short showSeriesName = (short) readShort();
		short autoText = (short) readShort();
		info.rLbl = rLbl;
		info.dLtp = dLtp;
		info.labelFlags = labelFlags;
		info.legendKey = legendKey;
		info.rotation = rotation;
		info.dwReserved = dwReserved;
		info.autoColor = autoColor;
		info.showCategoryLabelAsPercentage = showCategoryLabelAsPercentage;
		info.showSeriesName = showSeriesName;
		info.autoText = autoText;
	}

	/**
	 * Reads two header shorts, then the type and length of one wrapped record and reads its body
	 * in place. The point's text falls back to its default text's text document, and the label is
	 * that text's data label. Gel frame chunks build up on the point across calls, so
	 * readDataLabelDoc can convert them once the block ends.
	 */
	protected void readWrapperRec(ChartPoint point, WrapperRecord info)
			throws IOException {
		short dropBar = (short) readShort();
		short revert = (short) readShort();
		info.dropBar = dropBar;
		info.revert = revert;
		DataPoint text = point.text;
		DefaultText defaultText = point.defaultText;
		if (text == null && defaultText != null) {
			text = defaultText.textDoc;
		}
		CellInfo2 label = (text != null) ? text.dataLabel : null;

		GelFrameData gelFrameData = point.gelFrameData;
		// the wrapped record's type and length
		short id = (short) readShort();
		short size = (short) readShort();
		switch (id) {
		case 0x1066:
			if (gelFrameData == null) {
				gelFrameData = new GelFrameData();
				point.gelFrameData = gelFrameData;
			}
			gelFrameData.append(readWrapGelFrameData(size));
			break;
		case 0x003C:
			gelFrameData.append(readWrapGelFrameData(size));
			break;
		case 0x100A:
			readAreaFormat(label.areaFormat);
			break;
		case 0x1007:
			readLineFormat(label.lineFormat);
			break;
		case 0x1032:
			// A frame record creates the label when there is none and attaches it to the resolved
			// text.
			if (label == null) {
				label = new CellInfo2(chartDoc);
				text.dataLabel = label;
			}
			readFrameRec(label.frameRec);
			break;
		case 0x103C:
			PictureFormat pf = new PictureFormat();
			readPICF(pf);
			label.pictureFormat = pf;
			break;
		case 0x1024:
			if (defaultText == null) {
				defaultText = new DefaultText(chartDoc);
			}
			readDefaultTextRec(defaultText.textRec);
			point.defaultText = defaultText;
			break;
		case 0x100D:
			SeriesText seriesText = new SeriesText();
			readSeriesText(seriesText);
			text.textRecord = seriesText;
			break;
		case 0x1025:
			// A wrapped text record creates the text when there is none: it goes into the default
			// text when one exists, else onto the point. Only the fixed text fields are read,
			// since the wrapped body has no sub-records.
			if (text == null) {
				text = new DataPoint(chartDoc);
				if (defaultText != null) {
					defaultText.textDoc = text;
				} else {
					point.text = text;
				}
			}
			readTextRec(text.pointFormat);
			break;
		case 0x1026:
			FontX font = new FontX();
			readFontx(font);
			text.fontRecord = font;
			break;
		case 0x1027:
			ObjectLink ol = new ObjectLink();
			readObjectLink(ol);
			text.pointKey = ol;
			break;
		case 0x104F:
			readPos(text.shapeRecord);
			break;
		case 0x1051:
			readAI(text.markerRecord);
			break;
		case 0x1050:
			readAlRuns(text);
			break;
		default:
		}

	}

	/**
	 * Six shorts copied in order; readSecondEnd reads the same layout into a LegendRecord.
	 */
	protected void readSecondBegin(AnnotationRecord info) {
		short placement = (short) readShort();
		short shift = (short) readShort();
		short heightFactor = (short) readShort();
		short widthFactor = (short) readShort();
		short x = (short) readShort();
		short y = (short) readShort();
		info.placement = placement;
		info.shift = shift;
		info.heightFactor = heightFactor;
		info.widthFactor = widthFactor;
		info.x = x;
		info.y = y;
	}

	protected void readSecondEnd(LegendRecord info) {
		short placement = (short) readShort();
		short shift = (short) readShort();
		short heightFactor = (short) readShort();
		short widthFactor = (short) readShort();
		short x = (short) readShort();
		short y = (short) readShort();
		info.placement = placement;
		info.shift = shift;
		info.heightFactor = heightFactor;
		info.widthFactor = widthFactor;
		info.x = x;
		info.y = y;
	}

	protected void readCategoryAxisAuto(CategoryAxisAuto info) {
		short max = (short) readShort();
		short majorInterval = (short) readShort();
		short minorInterval = (short) readShort();
		short angle = (short) readShort();
		short defaultInterval = (short) readShort();
		short reserved = (short) readShort();
		info.max = max;
		info.majorInterval = majorInterval;
		info.minorInterval = minorInterval;
		info.angle = angle;
		info.defaultInterval = defaultInterval;
		info.reserved = reserved;
	}

	protected void readWrapperParent(WrapperParent info) {
		short sl = (short) readShort();
		short labelCount = (short) readShort();
		short seriesCount = (short) readShort();
		short tagCount = (short) readShort();
		short dummy = (short) readShort();
		short poSeries = (short) readShort();
		info.sl = sl;
		info.labelCount = labelCount;
		info.seriesCount = seriesCount;
		info.tagCount = tagCount;
		info.dummy = dummy;
		info.poSeries = poSeries;
	}

	protected void readWrapperBegin(WrapperBegin info) {
		short sl = (short) readShort();
		short reserved = (short) readShort();
		short labelCount = (short) readShort();
		short seriesCount = (short) readShort();
		short tagCount = (short) readShort();
		short poSeries = (short) readShort();
		info.sl = sl;
		info.reserved = reserved;
		info.labelCount = labelCount;
		info.seriesCount = seriesCount;
		info.tagCount = tagCount;
		info.poSeries = poSeries;
	}

	protected void readWrapperEnd(WrapperEnd info) {
		short sl = (short) readShort();
		short start = (short) readShort();
		short size = (short) readShort();
		short id = (short) readShort();
		short revise = (short) readShort();
		short flags = (short) readShort();
		info.sl = sl;
		info.start = start;
		info.size = size;
		info.id = id;
		info.revise = revise;
		info.flags = flags;
	}

	/**
	 * Reads the legend's position, size, placement bytes and flags, then its text, position and
	 * frame sub-records up to END; a later text, position or frame replaces an earlier one.
	 */
	protected void readLegend(Legend leg) throws IOException {
		int xPos = readInt();
		int yPos = readInt();
		int width = readInt();
		int height = readInt();
		byte legendPos = (byte) readByte();
		byte replace = (byte) readByte();
		short flags = (short) readShort();
		leg.legendRecord.xPos = xPos;
		leg.legendRecord.yPos = yPos;
		leg.legendRecord.width = width;
		leg.legendRecord.height = height;
		leg.legendRecord.legendPos = legendPos;
		leg.legendRecord.replace = replace;
		leg.legendRecord.flags = flags;
		readRecord();
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1025:
				readText(leg.text);
				break;
			case 0x104F:
				readPos(leg.position);
				break;
			case 0x1032:
				CellInfo2 frame = new CellInfo2(chartDoc);
				readFrame(frame);
				leg.frame = frame;
				break;
			}
			readRecord();
		}

	}

	/**
	 * Only the gap and the line and area formats are kept; other sub-records up to END are
	 * skipped.
	 */
	protected void readDropBar(DropBar dropBar) throws IOException {
		short gap = (short) readShort();
		dropBar.dropBarRecord.gap = gap;
		readRecord();
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1007:
				readLineFormat(dropBar.lineFormat);
				break;
			case 0x100A:
				readAreaFormat(dropBar.areaFormat);
				break;
			}

			readRecord();
		}
	}

	/**
	 * Keeps the table flags and the last nested legend block; other sub-records up to END are
	 * skipped.
	 */
	protected void readDataTable(DataTable rec) throws IOException {
		short flags = (short) readShort();
		rec.tableRecord.flags = flags;

		readRecord();
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1015:
				readLegend(rec.legend);
				break;
			}
			readRecord();
		}

	}

	/**
	 * Reads the fixed text header: color mode, orientation, text color, a position and size, a
	 * mode word, a stored color index resolved through getColorIndex, and a format value.
	 */
	protected void readTextRec(PointFormatRecord info) {

		byte foreGroundColorMode = (byte) readByte();
		byte orientation = (byte) readByte();
		short reserved = (short) readShort();
		int textColor = readRGB();
		int lft = readInt();
		int top = readInt();
		int wid = readInt();
		int hgt = readInt();
		short mod = (short) readShort();
		short rgbIndex = (short) readShort();
		short format = (short) readShort();
		short unUsed = (short) readShort();
		info.foregroundColorMode = foreGroundColorMode;
		info.orientation = orientation;
		info.reserved = reserved;
		info.textColor = textColor;
		info.left = lft;
		info.top = top;
		info.width = wid;
		info.height = hgt;
		info.setMode(mod);
		info.colorIndex = getColorIndex(textColor, rgbIndex);
		info.format = format;
		info.unused = unUsed;
	}

	/**
	 * Reads a text object and its sub records.
	 */
	protected void readText(DataPoint text) throws IOException {
		// After the fixed fields, sub-records up to END add the font, frame, link, position, runs,
		// link formula and series text. All nested data-label blocks share one ChartPoint, created
		// on the first one and stored on the text.
		readTextRec(text.pointFormat);
		readRecord();
		ChartPoint point = null;
		while (m_nRecordType != 0x1034) {
			switch (m_nRecordType) {
			case 0x1026:
				FontX font = new FontX();
				readFontx(font);
				text.fontRecord = font;
				break;
			case 0x1032:
				CellInfo2 frame = new CellInfo2(chartDoc);
				readFrame(frame);
				text.dataLabel = frame;
				break;
			case 0x1027:
				ObjectLink ol = new ObjectLink();
				readObjectLink(ol);
				text.pointKey = ol;
				break;
			case 0x104F:
				readPos(text.shapeRecord);
				break;
			case 0x1050:
				readAlRuns(text);
				break;
			case 0x0852:
				if (point == null) {
					point = new ChartPoint(chartDoc);
					text.point = point;
				}
				readDataLabelDoc(point, false);
				break;
			case 0x1051:
				readAI(text.markerRecord);
				break;
			case 0x0850:
				if (point == null) {
					point = new ChartPoint(chartDoc);
					text.point = point;
				}
				readDataLabelDoc(point, true);
				break;
			case 0x100D:
				SeriesText seriesText = new SeriesText();
				readSeriesText(seriesText);
				text.textRecord = seriesText;
				break;
			}
			readRecord();
		}
	}

	/**
	 * The separator length comes last; 0 gives a null separator and any other length is read as a
	 * Unicode string of that length.
	 */
	protected void readDataLabelOption(DataLabelOption info) {
		short labelRotation = (short) readShort();
		short unUsed = (short) readShort();
		short forceDrawLabel = (short) readShort();
		short forceDrawLegendKey = (short) readShort();
		short at = (short) readShort();
		short visible = (short) readShort();
		short automaticText = (short) readShort();
		short separatorLength = (short) readShort();
		String sep = readSeperatorString(separatorLength);
		info.labelRotation = labelRotation;
		info.unUsed = unUsed;
		info.forceDrawLabel = forceDrawLabel;
		info.forceDrawLegendKey = forceDrawLegendKey;
		info.at = at;
		info.visible = visible;
		info.automaticText = automaticText;
		info.separatorLength = separatorLength;
		info.setSeparator(sep);
	}

	/**
	 * Widens a 16-bit value without its sign: 0xFFFF, read as -1, becomes 65535, while positive
	 * values pass through unchanged.
	 */
	private final int readUnsignedShort() {
		short s = (short) readShort();
		return s < 0 ? (0xFFFF & s) : s;
	}

	private final String readSeperatorString(int length) {
		if (length == 0) {
			return null;
		}

		return readUnicode(length);
	}

	public void setChartShapeOBJID(int val) {
		chartShapeOBJID = val;
	}

}
