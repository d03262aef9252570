/*
 * Resolves and edits the data label flags of a chart (label, line, marker, legend, text fill,
 * separator, formatted) at three levels: the first chart group, each series, and each data point
 * keyed in the context's point formats and separate labels. Queries check the point records first,
 * then the series records, then the chart group. Each chart-level setter writes its flag into the
 * chart records, picks one record to hold the combined state, and forwards the value to every
 * keyed point through the matching setCell method. That method builds point records on demand and
 * removes them or marks them deleted once nothing shows. Standalone helpers detect a reversed
 * first series, map trend codes, complete format records and set palette colors.
 */
package com.tf.cvchart.doc.util;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.ChartPoint;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.DefaultText;
import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.BorderRecord;
import com.tf.cvchart.doc.rec.ObjectLink;
import com.tf.cvchart.doc.rec.PieFormat;
import com.tf.cvchart.doc.rec.SeriesTrend;
import com.tf.cvchart.doc.rec.PointFormatRecord;
import com.tf.cvchart.doc.rec.WrapperBegin;
import com.tf.cvchart.doc.rec.WrapperEnd;
import com.tf.cvchart.doc.rec.WrapperParent;
import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AttachedLabel;
import com.tf.cvchart.doc.rec.DataLabelOption;
import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.doc.rec.FontX;
import com.tf.cvchart.doc.rec.AnnotationRecord;
import com.tf.cvchart.doc.LegendEntry;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.ShapeContainer;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Helper methods for the data label and format records of a chart.
 */
public final class ChartDocUtils {

    /**
     * Returns true if the data of the first series comes from the sheet in reversed order.
     *
     * @param book - the workbook holding the referenced ranges
     * @param cx - chartContext
     * @return - true if data comes from sheet in reversed order
     */
    public static boolean isReversedAxis(Workbook book, ChartContext cx) {
        // With no series there is nothing to read. Only series 0 is inspected below, through the
        // first areas of its first, second and last ranges.
        if (cx.getSeriesCount() == 0) {
            return false;
        }

        boolean result = false;
        Object cellPtgRange = null;
        // A range without a key has no workbook reference, so the axis counts as not reversed.
        byte[] keyArr = cx.getSeries(0).firstRange.key;
        if (keyArr == null) {
            return result;
        }
        // The key is resolved through the workbook's reference table. Only an AreaList result is
        // usable, so a missing entry or any other range type also yields false.
        cellPtgRange = book.getRefContext().getRefTable().getRange(keyArr);
        if (cellPtgRange == null || !(cellPtgRange instanceof AreaList)) {
            return result;
        }
        // Only the first area of the list is read, here and for the second and last ranges below.
        CellArea firstCell = ((AreaList) cellPtgRange).get(0);
        // A single-cell first range has no direction of its own, so the order is inferred by
        // comparing its start row with those of the second and last ranges. Either of them may be
        // missing or may not resolve to an AreaList, which leaves it null.
        if (firstCell.isSingleCell()) {
            CellArea secondCell = null;

            keyArr = cx.getSeries(0).secondRange.key;
            if (keyArr != null) {
                cellPtgRange = book.getRefContext().getRefTable().getRange(keyArr);

                if (cellPtgRange != null && cellPtgRange instanceof AreaList) {
                    secondCell = ((AreaList) cellPtgRange).get(0);
                }
            }

            CellArea lastCell = null;
            keyArr = cx.getSeries(0).lastRange.key;
            if (keyArr != null) {
                cellPtgRange = book.getRefContext().getRefTable().getRange(keyArr);

                if (cellPtgRange != null && cellPtgRange instanceof AreaList) {
                    lastCell = ((AreaList) cellPtgRange).get(0);
                }
            }

            // With neither neighbour known the result is true. With a second range, the axis is
            // reversed only when that range starts exactly one row above the first: first at row
            // 10 and second at 9 gives true, second at 11 gives false. With only a last range, it
            // is reversed when that range starts above the first, so first 10 and last 4 gives
            // true.
            if (secondCell == null && lastCell == null) {
                result = true;
            } else if (secondCell != null) {
                result = (firstCell.startRow - 1 == secondCell.startRow);
            } else {
                result = (lastCell.startRow < firstCell.startRow);
            }
        }
        else {
            // A multi-cell first range answers for itself through CellArea.isReversed.
            result = firstCell.isReversed();
        }

        return result;
    }

    /**
     * Maps a style code to a regression type and order on the trend. Code 0 gives type 0 order 1,
     * 1 gives type 2 order 2, 2 gives type 0 order 3, 3 gives type 3 order 1, 4 gives type 1 order
     * 1, and 5 gives type 4 order 2. Any other code leaves the trend unchanged.
     */
    public static void setLineStyleFromCode(SeriesTrend trend, byte style) {
        switch (style) {
            case 0:
                trend.regressionType = 0;
                trend.order = 1;
                break;

            case 1:
                trend.regressionType = 2;
                trend.order = 2;
                break;

            case 2:
                trend.regressionType = 0;
                trend.order = 3;
                break;

            case 3:
                trend.regressionType = 3;
                trend.order = 1;
                break;

            case 4:
                trend.regressionType = 1;
                trend.order = 1;
                break;

            case 5:
                trend.regressionType = 4;
                trend.order = 2;
                break;

            default:
                break;
        }
    }

    /**
     * Create a new legend element for the specified chart.
     *
     * @param  cx     - this chart.
     * @param  index  - not used.
     * @return the new LegendEntry object.
     */
    public static LegendEntry createDefaultElement(ChartContext cx, int index) {

        LegendEntry newLegendEntry = new LegendEntry(cx);
        // The entry always starts with info index -1, whatever the caller passes.
        newLegendEntry.info.index = -1;

        return newLegendEntry;
    }
    
    /**
     * Creates a data format of the given type and series index and copies
     * the records of the given format into it.
     */
    public static DataFormat copyChartFormat(
            ChartContext cx, DataFormat fr, short type, short seriesIndex) {

        // createFormat gives the new format its chart type from type and its info index from
        // seriesIndex. Only the records set below come from fr.
        DataFormat newDataFormat;
        newDataFormat = createFormat(cx, type, seriesIndex);

        // The attached label is always new and never copied from fr, so label flags do not carry
        // over from the source.
        newDataFormat.attachedLabel = new AttachedLabel();

        AxisFormatRecord axisFormat;
        AreaFormat areaFormat;
        PieFormat pieFormat;
        BorderRecord borderRecord;
        ErrorBarRecord errorBarRecord;

        // Each record of fr is cloned. A missing record becomes a fresh default, except the fill
        // effect, which stays null when fr has none.
        if (fr != null) {
            axisFormat =
                fr.axisFormat == null ? new AxisFormatRecord((short) 0) : (AxisFormatRecord) fr.axisFormat.clone();
            areaFormat = fr.areaFormat == null ? new AreaFormat() : (AreaFormat) fr.areaFormat.clone();
            pieFormat =
                fr.pieFormat == null ? new PieFormat() : (PieFormat) fr.pieFormat.clone();
            borderRecord =
                fr.borderFormat == null ? new BorderRecord() : (BorderRecord) fr.borderFormat.clone();
            errorBarRecord =
                fr.fillEffect == null ? null : (ErrorBarRecord) fr.fillEffect.clone();
        }
        else {
            // Without a source every record is fresh, and here the fill effect is also created,
            // with a new DefaultShape attached.
            axisFormat = new AxisFormatRecord((short) 0);
            areaFormat = new AreaFormat();
            pieFormat = new PieFormat();
            borderRecord = new BorderRecord();
            errorBarRecord = new ErrorBarRecord();
            errorBarRecord.shape = new DefaultShape();
        }

        newDataFormat.axisFormat = axisFormat;
        newDataFormat.areaFormat = areaFormat;
        newDataFormat.pieFormat = pieFormat;
        newDataFormat.borderFormat = borderRecord;
        newDataFormat.fillEffect = errorBarRecord;

        return newDataFormat;
    }

    /**
     * Completes format from defaultFormat. A fresh attached label always replaces the existing
     * one. Each of the axis, area, pie and border records is filled only when format lacks it,
     * using a clone from defaultFormat or a new default. The fill effect is not touched. The
     * chart-level setters call this to obtain an attached label; setCellVisible calls it only to
     * fill the records and then resets the label.
     */
    public static void fillMissingFormat(DataFormat format, DataFormat defaultFormat) {

        // The label is replaced even when format already has one, which clears any label flags it
        // held.
        format.attachedLabel = new AttachedLabel();

        AxisFormatRecord axisFormat = new AxisFormatRecord((short) 0);
        AreaFormat areaFormat = new AreaFormat();
        PieFormat pieFormat = new PieFormat();
        BorderRecord borderRecord = new BorderRecord();

        // Each record present on defaultFormat is cloned so the two formats never share it. An
        // absent one falls back to a new default, as in the branch without defaultFormat.
        if (defaultFormat != null) {
            axisFormat =
                defaultFormat.axisFormat == null
                        ? new AxisFormatRecord((short) 0)
                        : (AxisFormatRecord) defaultFormat.axisFormat.clone();
            areaFormat =
                defaultFormat.areaFormat == null ? new AreaFormat() : (AreaFormat) defaultFormat.areaFormat.clone();
            pieFormat =
                defaultFormat.pieFormat == null
                        ? new PieFormat()
                        : (PieFormat) defaultFormat.pieFormat.clone();
            borderRecord =
                defaultFormat.borderFormat == null
                        ? new BorderRecord()
                        : (BorderRecord) defaultFormat.borderFormat.clone();
        }
        else {
            axisFormat = new AxisFormatRecord((short) 0);
            areaFormat = new AreaFormat();
            pieFormat = new PieFormat();
            borderRecord = new BorderRecord();
        }

        // Only empty slots are filled. Records that format already holds are kept, so the cloned
        // or new defaults built above are dropped for them.
        if (format.axisFormat == null) {
            format.axisFormat = axisFormat;
        }

        if (format.areaFormat == null) {
            format.areaFormat = areaFormat;
        }

        if (format.pieFormat == null) {
            format.pieFormat = pieFormat;
        }

        if (format.borderFormat == null) {
            format.borderFormat = borderRecord;
        }
    }

    /**
     * Creates a default text part of the given type, taking the label
     * options from the given data point.
     */
    private static DefaultText createPlotPart(
                                            ChartContext cx,
                                            short type,
                                            DataPoint pointInfo) {

        // Builds a chart-level text holder of the given type. Callers use type 0 for the series
        // text and type 1 for the global text, passing the data point of the context's default
        // text, if any, to copy label options from. The code reads the data point and point format
        // supplied by the DefaultText constructor without checking them.
        DefaultText defText = new DefaultText(cx);

        DataPoint dataPoint = defText.dataPoint;
        PointFormatRecord pointFormat = dataPoint.pointFormat;
        defText.textInfo.type = type;

        if (pointInfo != null) {
            // copy the label options of the given point
            pointFormat.placement = pointInfo.pointFormat.placement;
            pointFormat.rotation = pointInfo.pointFormat.rotation;
            pointFormat.horizontalAlignment = pointInfo.pointFormat.horizontalAlignment;
            pointFormat.verticalAlignment = pointInfo.pointFormat.verticalAlignment;
            pointFormat.readingOrder = pointInfo.pointFormat.readingOrder;

            // The font is cloned so the new part can change it without touching the source point.
            // A source without a font gets a new FontX. Without any source point, the font is left
            // as the constructor set it.
            if (pointInfo.fontRecord != null) {
                dataPoint.fontRecord = (FontX) pointInfo.fontRecord.clone();
            }
            else {
                dataPoint.fontRecord = new FontX();
            }
        }

        // Set on every part built here, with or without a source point.
        dataPoint.shapeRecord.style = 2;

        // Only a type 1 part gets a point key, with link type 4 and the indices ObjectLink starts
        // with. A type 0 part gets none.
        if (type == 1) {
            ObjectLink pointKey = new ObjectLink();
            pointKey.linkType = 4;
            dataPoint.pointKey = pointKey;
        }

        return defText;
    }

    /**
     * Resolves the chart-level label flag. A data label group with a default text and a visible
     * label option gives true at once. Otherwise a visible option on the series text, or failing
     * that on the global text, counts only when another chart flag is also on. For example, if the
     * series text says visible but text fill, line, legend and marker are all off, the result is
     * false.
     */
    private static boolean isLabelVisible(ChartContext cx) {

        ChartGroup chartGroup = getChartInfo(cx);

        DefaultText globalSeriesLabel = chartGroup.seriesText;
        DefaultText globalLabel = chartGroup.globalText;

        if (chartGroup.dataLabel != null && chartGroup.dataLabel.defaultText != null) {
            if (chartGroup.dataLabel.labelOption != null
                    && chartGroup.dataLabel.labelOption.isLabelVisible()) {
                return true;
            }
        }

        // A visible label option on either text holder counts only together with another chart
        // flag.
        if (globalSeriesLabel != null
                && globalSeriesLabel.dataPoint.label != null
                && globalSeriesLabel.dataPoint.label.labelOption != null
                && globalSeriesLabel.dataPoint.label.labelOption.isLabelVisible()) {

            return hasTextFill(cx) || isLineVisible(cx) || isLegendVisible(cx)
                    || isMarkerVisible(cx);
        }
        else if (globalLabel != null
                && chartGroup.globalText.dataPoint.label != null
                && globalLabel.dataPoint.label.labelOption != null
                && globalLabel.dataPoint.label.labelOption.isLabelVisible()) {

            return hasTextFill(cx) || isLineVisible(cx) || isLegendVisible(cx)
                    || isMarkerVisible(cx);
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the label flag of point dp in series sn, falling back to the series records through
     * the adapting lookups. A deleted record hides the label. Otherwise the separate label's
     * option wins, then the option on the data point's label. Only when no point or series record
     * exists does the chart level decide. Records that exist without a label option give false
     * rather than the chart value.
     */
    public static boolean hasShadeAtCell(ChartContext cx, int sn, int dp) {

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);
        ChartPoint cellLabel = findCellGroup(cx, sn, dp, true);

        // A deleted mark on the data point, or on the separate label's data point, hides the label
        // before any option is consulted.
        if (cellFormat != null && cellFormat.pointFormat.deleted) {
            return false;
        }
        else if (cellLabel != null
                && cellLabel.dataPoint != null
                && cellLabel.dataPoint.pointFormat.deleted) {
            return false;
        }
        else if (cellLabel != null && cellLabel.labelOption != null) {
            return cellLabel.labelOption.isLabelVisible();
        }
        else if (cellFormat != null
                && cellFormat.label != null
                && cellFormat.label.labelOption != null) {
            return cellFormat.label.labelOption.isLabelVisible();
        }
        else if (cellLabel == null && cellFormat == null) {
            return isLabelVisible(cx);
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the chart-level line flag. When the attached label of the group format has the line
     * on, an option on the series text can override it, then one on the global text, and otherwise
     * the result is true. When the attached label is missing or off, the flag is on only if one of
     * the two texts has it on. Example: attached label on, series text option off and global text
     * option on gives false, because the series text is checked first.
     */
    private static boolean isLineVisible(ChartContext cx) {

        ChartGroup chartGroup = getChartInfo(cx);

        DataFormat globalFormat = chartGroup.format;

        AttachedLabel format = globalFormat == null ? null : globalFormat.attachedLabel;
        DefaultText globalSeriesLabel = chartGroup.seriesText;
        DefaultText globalLabel = chartGroup.globalText;

        if (format != null && format.isLineVisible() == true) {
            if (globalSeriesLabel != null
                    && globalSeriesLabel.dataPoint.label != null
                    && globalSeriesLabel.dataPoint.label.labelOption != null) {

                return globalSeriesLabel.dataPoint.label.labelOption.isLineVisible();
            }
            else if (globalLabel != null
                    && globalLabel.dataPoint.label != null
                    && globalLabel.dataPoint.label.labelOption != null) {

                return globalLabel.dataPoint.label.labelOption.isLineVisible();
            }
            else {
                return true;
            }
        }
        else if (globalSeriesLabel != null
                && globalSeriesLabel.dataPoint.label != null
                && globalSeriesLabel.dataPoint.label.labelOption != null
                && globalSeriesLabel.dataPoint.label.labelOption.isLineVisible()) {

            return true;
        }
        else if (globalLabel != null
                && globalLabel.dataPoint.label != null
                && globalLabel.dataPoint.label.labelOption != null
                && globalLabel.dataPoint.label.labelOption.isLineVisible()) {

            return true;
        }
        else {

            return false;
        }
    }

    /**
     * Resolves the line flag of a point, in this order. A deleted data point hides it. Next the
     * separate label's option decides. Then an attached label with the line on, on the format
     * found for the point, gives true. After that come the data point label's option and the data
     * point's own line field. With no point or series record at all, the chart level decides. The
     * format lookup's result is read without a null check, so series sn must have a format.
     */
    public static boolean hasBorderAt(ChartContext cx, int sn, int dp) {

        DataFormat globalAxisFormat =
                findSeriesFormat(cx, sn, dp, true);

        AttachedLabel format = globalAxisFormat.attachedLabel;

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);
        ChartPoint cellLabel = findCellGroup(cx, sn, dp, true);

        if (cellFormat != null && cellFormat.pointFormat.deleted) {
            return false;
        }
        else if (cellLabel != null && cellLabel.labelOption != null) {
            return cellLabel.labelOption.isLineVisible();
        }
        else if (format != null && format.isLineVisible() == true) {
            return true;
        }
        else if (cellFormat != null
                && cellFormat.label != null
                && cellFormat.label.labelOption != null) {
            return cellFormat.label.labelOption.isLineVisible();
        }
        else if (cellFormat != null && cellFormat.pointFormat.lineVisible) {
            return true;
        }
        else if (cellFormat == null && cellLabel == null) {
            return isLineVisible(cx);
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the chart-level marker flag with the same precedence as isLineVisible. The attached
     * label of the group format comes first, and the series text and then global text options can
     * override it; otherwise either text option alone decides.
     */
    private static boolean isMarkerVisible(ChartContext cx) {

        ChartGroup chartGroup = getChartInfo(cx);

        DataFormat globalFormat = chartGroup.format;

        AttachedLabel format = globalFormat == null ? null : globalFormat.attachedLabel;
        DefaultText globalSeriesLabel = chartGroup.seriesText;
        DefaultText globalLabel = chartGroup.globalText;

        if (format != null && format.isMarkerVisible() == true) {
            if (globalSeriesLabel != null
                    && globalSeriesLabel.dataPoint.label != null
                    && globalSeriesLabel.dataPoint.label.labelOption != null) {

                return globalSeriesLabel.dataPoint.label.labelOption.isMarkerVisible();
            }
            else if (globalLabel != null
                    && globalLabel.dataPoint.label != null
                    && globalLabel.dataPoint.label.labelOption != null) {

                return globalLabel.dataPoint.label.labelOption.isMarkerVisible();
            }
            else {
                return true;
            }
        }
        else if (globalSeriesLabel != null
                && globalSeriesLabel.dataPoint.label != null
                && globalSeriesLabel.dataPoint.label.labelOption != null
                && globalSeriesLabel.dataPoint.label.labelOption.isMarkerVisible()) {

            return true;
        }
        else if (globalLabel != null
                && globalLabel.dataPoint.label != null
                && globalLabel.dataPoint.label.labelOption != null
                && globalLabel.dataPoint.label.labelOption.isMarkerVisible()) {

            return true;
        }
        else {

            return false;
        }
    }

    /**
     * Resolves the marker flag of a point in the same order as hasBorderAt, reading the marker
     * option and the data point's markerVisible field.
     */
    public static boolean hasPatternAt(ChartContext cx, int sn, int dp) {

        DataFormat globalAxisFormat =
                findSeriesFormat(cx, sn, dp, true);

        AttachedLabel format = globalAxisFormat.attachedLabel;

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);
        ChartPoint cellLabel = findCellGroup(cx, sn, dp, true);

        if (cellFormat != null && cellFormat.pointFormat.deleted) {
            return false;
        }
        else if (cellLabel != null && cellLabel.labelOption != null) {
            return cellLabel.labelOption.isMarkerVisible();
        }
        else if (format != null && format.isMarkerVisible() == true) {
            return true;
        }
        else if (cellFormat != null
                && cellFormat.label != null
                && cellFormat.label.labelOption != null) {
            return cellFormat.label.labelOption.isMarkerVisible();
        }
        else if (cellFormat != null && cellFormat.pointFormat.markerVisible) {
            return true;
        }
        else if (cellFormat == null && cellLabel == null) {
            return isMarkerVisible(cx);
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the chart-level legend flag with the same precedence as isLineVisible, reading the
     * legend option of the attached label and of the two text holders.
     */
    public static boolean isLegendVisible(ChartContext cx) {

        ChartGroup chartGroup = getChartInfo(cx);

        DataFormat globalFormat = chartGroup.format;

        AttachedLabel format = globalFormat == null ? null : globalFormat.attachedLabel;
        DefaultText globalSeriesLabel = chartGroup.seriesText;
        DefaultText globalLabel = chartGroup.globalText;

        if (format != null && format.isLegendVisible() == true) {
            if (globalSeriesLabel != null
                    && globalSeriesLabel.dataPoint.label != null
                    && globalSeriesLabel.dataPoint.label.labelOption != null) {

                return globalSeriesLabel.dataPoint.label.labelOption.isLegendVisible();
            }
            else if (globalLabel != null
                    && globalLabel.dataPoint.label != null
                    && globalLabel.dataPoint.label.labelOption != null) {
                return globalLabel.dataPoint.label.labelOption.isLegendVisible();
            }
            else {
                return true;
            }
        }
        else if (globalSeriesLabel != null
                && globalSeriesLabel.dataPoint.label != null
                && globalSeriesLabel.dataPoint.label.labelOption != null
                && globalSeriesLabel.dataPoint.label.labelOption.isLegendVisible()) {
            return true;
        }
        else if (globalLabel != null
                && globalLabel.dataPoint.label != null
                && globalLabel.dataPoint.label.labelOption != null
                && globalLabel.dataPoint.label.labelOption.isLegendVisible()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the legend flag of a point in the same order as hasBorderAt, reading the legend
     * option and the data point's legendVisible field.
     */
    public static boolean hasShadowAt(ChartContext cx, int sn, int dp) {

        DataFormat globalAxisFormat =
                findSeriesFormat(cx, sn, dp, true);

        AttachedLabel format = globalAxisFormat.attachedLabel;

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);
        ChartPoint cellLabel = findCellGroup(cx, sn, dp, true);

        if (cellFormat != null && cellFormat.pointFormat.deleted) {
            return false;
        }
        else if (cellLabel != null && cellLabel.labelOption != null) {
            return cellLabel.labelOption.isLegendVisible();
        }
        else if (format != null && format.isLegendVisible() == true) {

            return true;
        }
        else if (cellFormat != null
                && cellFormat.label != null
                && cellFormat.label.labelOption != null) {
            return cellFormat.label.labelOption.isLegendVisible();
        }
        else if (cellFormat != null && cellFormat.pointFormat.legendVisible) {
            return true;
        }
        else if (cellFormat == null && cellLabel == null) {
            return isLegendVisible(cx);
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the chart-level text fill flag with the same precedence as isLineVisible.
     */
    private static boolean hasTextFill(ChartContext cx) {

        ChartGroup chartGroup = getChartInfo(cx);

        DataFormat globalFormat = chartGroup.format;

        AttachedLabel format = globalFormat == null ? null : globalFormat.attachedLabel;
        DefaultText globalSeriesLabel = chartGroup.seriesText;
        DefaultText globalLabel = chartGroup.globalText;

        if (format != null && format.hasTextFill() == true) {

            if (globalSeriesLabel != null
                    && globalSeriesLabel.dataPoint.label != null
                    && globalSeriesLabel.dataPoint.label.labelOption != null) {

                return globalSeriesLabel.dataPoint.label.labelOption.hasTextFill();
            }
            else if (globalLabel != null
                    && globalLabel.dataPoint.label != null
                    && globalLabel.dataPoint.label.labelOption != null) {

                return globalLabel.dataPoint.label.labelOption.hasTextFill();
            }
            else {
                return true;
            }
        }
        else if (globalSeriesLabel != null
                && globalSeriesLabel.dataPoint.label != null
                && globalSeriesLabel.dataPoint.label.labelOption != null
                && globalSeriesLabel.dataPoint.label.labelOption.hasTextFill()) {

            return true;

        }
        else if (globalLabel != null
                && globalLabel.dataPoint.label != null
                && globalLabel.dataPoint.label.labelOption != null
                && globalLabel.dataPoint.label.labelOption.hasTextFill()) {

            return true;
        }
        else {

            return false;
        }

    }

    /**
     * Finds the data point record for (sn, dp). With adaptState set, a point without its own
     * record falls back to the series data point. Without it, only a record that stands apart is
     * returned. When the separate label for the point holds this very data point object, null is
     * returned, so callers that edit or remove records treat that data point as part of the label.
     */
    private static DataPoint findCellFormat(ChartContext cx, int sn, int dp, boolean adaptState) {

        DataPoint cellFormat = cx.getCellDataPoint(sn, dp);
        ChartPoint cellLabel = cx.getCellLabel(sn, dp);

        if (adaptState && cellFormat == null) {
            cellFormat = cx.getSeriesDataPoint(sn);

        }

        if (!adaptState && cellLabel != null && cellLabel.dataPoint == cellFormat) {
            cellFormat = null;

        }

        return cellFormat;
    }

    /**
     * Finds the separate label for (sn, dp). With adaptState set, a missing point label falls back
     * to the series label, the one keyed with point -1.
     */
    private static ChartPoint findCellGroup(ChartContext cx, int sn, int dp, boolean adaptState) {

        ChartPoint cellLabel = cx.getCellLabel(sn, dp);
        if (adaptState && cellLabel == null) {
            cellLabel = cx.getCellLabel(sn, -1);

        }

        return cellLabel;
    }

    /**
     * @param cx
     *            - context
     * @param sn
     *            - series index
     * @param dp
     *            - data point index, negative for the whole series
     * @param adaptState
     *            - use inherited format if the specified format is undeclared
     * @return the series format
     */
    private static DataFormat findSeriesFormat(
                                 ChartContext cx,
                                 int sn,
                                 int dp,
                                 boolean adaptState) {

        // For the whole series (dp negative), the series format is used, except when adapting and
        // it lacks an axis format while the format of its axis group has one; then the axis
        // group's format is used. For a point, its own point format is used, falling back to the
        // series format only when adapting. Without adapting the result may be null.
        ChartSeries2 chartSeries = cx.getSeries(sn);
        DataFormat fmtPart;

        if (dp < 0) {
            // inherit from chart level
            DataFormat globalFormat = cx.getAxisGroup(chartSeries.groupLink.index).format;

            if (adaptState && globalFormat != null && chartSeries.format.axisFormat == null) {
                if (globalFormat.axisFormat != null) {
                    fmtPart = globalFormat;
                }
                else {
                    fmtPart = chartSeries.format;
                }
            }
            else {
                fmtPart = chartSeries.format;
            }
        }
        else {
            fmtPart = chartSeries.getPointFormat(dp);

            if (adaptState && fmtPart == null) {
                // inherit from series level
                fmtPart = chartSeries.format;
            }

        }

        return fmtPart;
    }

    /**
     * Resolves the text fill flag of a point in the same order as hasBorderAt, reading the text
     * fill option and the data point's textFill field.
     */
    public static boolean isTextVisibleAt(
                         ChartContext cx,
                         int sn,
                         int dp) {

        DataFormat globalAxisFormat = findSeriesFormat(cx, sn, dp, true);
        AttachedLabel format = globalAxisFormat.attachedLabel;

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);
        ChartPoint cellLabel = findCellGroup(cx, sn, dp, true);

        if (cellFormat != null && cellFormat.pointFormat.deleted) {
            return false;
        }
        else if (cellLabel != null && cellLabel.labelOption != null) {
            return cellLabel.labelOption.hasTextFill();
        }
        else if (format != null && format.hasTextFill() == true) {
            return true;
        }
        else if (cellFormat != null
                && cellFormat.label != null
                && cellFormat.label.labelOption != null) {
            return cellFormat.label.labelOption.hasTextFill();
        }
        else if (cellFormat != null && cellFormat.pointFormat.textFill) {
            return true;
        }
        else if (cellFormat == null && cellLabel == null) {
            return hasTextFill(cx);
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the chart-level formatted flag. It is false whenever no chart flag is on. Otherwise
     * a formatted series text or global text gives true. If neither is formatted, the data label
     * group's default text decides, and without that group the result is false.
     */
    public static boolean hasOwnLabels(ChartContext cx) {

        ChartGroup group = getChartInfo(cx);

        DefaultText globalSeriesLabel = group.seriesText;
        DefaultText globalLabel = group.globalText;

        if (hasAnyFormat(cx)) {

            if (globalSeriesLabel != null
                    && globalSeriesLabel.dataPoint.pointFormat.formatted) {
                return true;
            }

            else if (globalLabel != null
                    && globalLabel.dataPoint.pointFormat.formatted) {
                return true;
            }

            else if (group.dataLabel != null && group.dataLabel.defaultText != null) {
                return group.dataLabel.defaultText.dataPoint.pointFormat.formatted;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the formatted flag of a point. A deleted data point gives false. When any point
     * flag is on, the separate label's data point decides first, then the point's data point, then
     * the chart level. With no point flag on, the chart level decides directly.
     */
    public static boolean isTextWrapAt(ChartContext cx, int sn, int dp) {

        ChartPoint groupLabel = findCellGroup(cx, sn, dp, true);

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);

        if (cellFormat != null && cellFormat.pointFormat.deleted) {
            return false;
        }
        else if (hasAnyAttribute(cx, sn, dp)) {
            if (groupLabel != null
                    && groupLabel.dataPoint != null) {
                return groupLabel.dataPoint.pointFormat.formatted;
            }
            else if (cellFormat != null) {
                return cellFormat.pointFormat.formatted;
            }
            else {
                return hasOwnLabels(cx);
            }
        }
        else {
            return hasOwnLabels(cx);
        }
    }

    /**
     * Picks the chart-level separator. Label options are searched in this order: the data label
     * group's own option, the option of its default text's label, the series text's, and the
     * global text's. The first option found decides. Only a non-empty separator replaces the comma
     * default, so an option with an empty separator still yields a comma.
     */
    private static String getDefaultSeparator(ChartContext cx) {

        ChartGroup group = getChartInfo(cx);
        DefaultText seriesLabel = group.seriesText;
        DefaultText globalLabel = group.globalText;
        String separator = ",";

        DataLabelOption labelOption = null;

        if (group.dataLabel != null) {

            if (group.dataLabel.labelOption != null) {

                labelOption = group.dataLabel.labelOption;
            }
            else if (group.dataLabel.defaultText != null) {

                labelOption = group.dataLabel.defaultText.dataPoint.label.labelOption;
            }
        }

        if (labelOption == null) {

            if (seriesLabel != null
                    && seriesLabel.dataPoint.label != null
                    && seriesLabel.dataPoint.label.labelOption != null) {

                labelOption = seriesLabel.dataPoint.label.labelOption;
            }
            else if (globalLabel != null
                    && globalLabel.dataPoint.label != null
                    && globalLabel.dataPoint.label.labelOption != null) {

                labelOption = globalLabel.dataPoint.label.labelOption;
            }
        }

        if (labelOption != null
                && labelOption.separator != null
                && !labelOption.separator.equals("")) {

            separator = labelOption.separator;
        }

        if (separator == null) {
            return ",";
        }
        else {
            return separator;
        }
    }

    /**
     * Resolves the separator of a point. A separator on the data point's label option overrides
     * one on the separate label, because it is assigned later. With no point or series record, the
     * chart default applies. Records without a separator give a line break only when the label is
     * off, line on, marker off and legend on, and a comma otherwise. A stored separator is
     * returned as is, even when empty.
     */
    public static String getSeparatorAt(ChartContext cx, int sn, int dp) {
        ChartPoint cellLabel = findCellGroup(cx, sn, dp, true);
        String separator = null;

        if (cellLabel != null && cellLabel.labelOption != null) {

            separator = cellLabel.labelOption.separator;
        }

        DataPoint cellFormat = findCellFormat(cx, sn, dp, true);

        if (cellFormat != null
                && cellFormat.label != null
                && cellFormat.label.labelOption != null) {

            separator = cellFormat.label.labelOption.separator;
        }

        if (cellFormat == null && cellLabel == null) {
            return getDefaultSeparator(cx);
        }
        else if (separator == null) {

            if (!hasShadeAtCell(cx, sn, dp) && hasBorderAt(cx, sn, dp)
                    && !hasPatternAt(cx, sn, dp) && hasShadowAt(cx, sn, dp)) {
                return "\n";
            }
            else {
                return ",";
            }
        }
        else {
            return separator;
        }
    }

    /**
     * True when any chart-level flag is on. The setters use it after a change to decide whether
     * the chart-level label records should be dropped, and restoreCell uses it to choose between
     * marking and removing point records.
     */
    private static boolean hasAnyFormat(ChartContext cx) {
        return hasTextFill(cx) || isLineVisible(cx)
                || isLegendVisible(cx) || isLabelVisible(cx)
                || isMarkerVisible(cx);
    }

    /**
     * True when any point-level flag resolves on for (sn, dp), counting inherited series and chart
     * values. The setCell methods call it both before and after a change.
     */
    public static boolean hasAnyAttribute(ChartContext cx, int sn, int dp) {
        return isTextVisibleAt(cx, sn, dp) || hasBorderAt(cx, sn, dp)
                || hasShadowAt(cx, sn, dp) || hasShadeAtCell(cx, sn, dp)
                || hasPatternAt(cx, sn, dp);
    }

    /**
     * Writes the resolved chart-level flags into a label option and then mirrors them into a point
     * format. The option must be filled first, because the format fields are read back from it.
     * legendWithLine is set only when both legend and line are on. The label flag and separator
     * stay on the option alone.
     */
    private static void applyFlags(ChartContext cx, DataLabelOption option,
        PointFormatRecord pointFormat) {

        option.setLabelVisible(isLabelVisible(cx));
        option.setLineVisible(isLineVisible(cx));
        option.setMarkerVisible(isMarkerVisible(cx));
        option.setLegendVisible(isLegendVisible(cx));
        option.setTextFill(hasTextFill(cx));
        option.setSeparator(getDefaultSeparator(cx));

        pointFormat.lineVisible = option.isLineVisible();
        pointFormat.markerVisible = option.isMarkerVisible();
        pointFormat.legendWithLine = option.isLegendVisible() && option.isLineVisible();
        pointFormat.legendVisible = option.isLegendVisible();
        pointFormat.textFill = option.hasTextFill();
        pointFormat.formatted = hasOwnLabels(cx);
    }

    /**
     * Drops every chart-level label record and the group format's attached label. Afterwards each
     * chart-level flag query returns false and the default separator is a comma.
     */
    private static void clearFormatState(ChartContext cx) {
        ChartGroup group = getChartInfo(cx);
        group.dataLabel = null;
        group.seriesText = null;
        group.globalText = null;
        if (group.format != null) {
            group.format.attachedLabel = null;
        }
    }

    /**
     * Point-level counterpart of applyFlags. Each flag is resolved for (sn, dp) and written into
     * the option, then mirrored into the record, whose formatted field comes from isTextWrapAt.
     */
    private static void applyCellFlags(ChartContext cx,
                                       int sn,
                                       int dp,
                                       DataLabelOption entry,
                                       PointFormatRecord record) {
        entry.setLabelVisible(hasShadeAtCell(cx, sn, dp));
        entry.setLineVisible(hasBorderAt(cx, sn, dp));
        entry.setMarkerVisible(hasPatternAt(cx, sn, dp));
        entry.setLegendVisible(hasShadowAt(cx, sn, dp));
        entry.setTextFill(isTextVisibleAt(cx, sn, dp));
        entry.setSeparator(getSeparatorAt(cx, sn, dp));

        record.lineVisible = entry.isLineVisible();
        record.markerVisible = entry.isMarkerVisible();
        record.legendWithLine = entry.isLegendVisible() && entry.isLineVisible();
        record.legendVisible = entry.isLegendVisible();
        record.textFill = entry.hasTextFill();
        record.formatted = isTextWrapAt(cx, sn, dp);
        
    }

    /**
     * Undoes a point's own records once nothing shows there. The lookups do not adapt, so only
     * records keyed with exactly (sn, dp) are touched. While a chart flag is still on, the records
     * stay but are marked deleted, which the point queries check first, so inherited chart values
     * are not shown. Otherwise the records are removed from the context. In both cases the
     * attached label of the matching format is cleared.
     */
    private static void restoreCell(ChartContext cx, int sn, int dp) {
        ChartPoint existingGroup = findCellGroup(cx, sn, dp, false);
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        DataFormat axisFormat = findSeriesFormat(cx, sn, dp, false);
        if (hasAnyFormat(cx)) {
            // keep the records but mark them as deleted
            if (existingGroup != null && existingGroup.dataPoint != null) {
                existingGroup.dataPoint.pointFormat.deleted = true;
            }
            if (existingFormat != null) {
                existingFormat.pointFormat.deleted = true;
            }
        } else {
            if (existingGroup != null) {
                cx.removeLabel(existingGroup);
            }
            if (existingFormat != null) {
                cx.removeDataPoint(existingFormat);
            }
        }
        if (axisFormat != null) {
            axisFormat.attachedLabel = null;
        }
    }

    /**
     * Every chart-level method works on this one group, the first chart group of the first axis
     * group; both must exist.
     */
    public static ChartGroup getChartInfo(ChartContext cx) {
        return cx.getAxisGroup(0).getChartGroup(0);
    }

    /**
     * Writes the chart-level label flag. Existing series and global text options receive value
     * first. The holder is then chosen from the other flags. If text fill, legend or marker is on,
     * the global text holds the state and the series text and data label group are dropped. If
     * only the line is on, the series text holds it. Otherwise a new data label group holds it.
     * Afterwards empty state is cleared, holder fields are tidied, and every keyed point gets
     * value through setCellVisible.
     */
    public static void setDisplayValues(
                          ChartContext cx,
                          boolean value) {

        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText chartLabel = group.globalText;

        if (seriesLabel != null
                && seriesLabel.dataPoint.label != null
                && seriesLabel.dataPoint.label.labelOption != null) {

            seriesLabel.dataPoint.label.labelOption.setLabelVisible(value);
        }

        if (chartLabel != null
                && chartLabel.dataPoint.label != null
                && chartLabel.dataPoint.label.labelOption != null) {

            chartLabel.dataPoint.label.labelOption.setLabelVisible(value);
        }

        if (hasTextFill(cx)
                || isLegendVisible(cx)
                || isMarkerVisible(cx)) {

            // A missing global text is built as a type 1 part from the context's default text,
            // taking that text's label options.
            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            ChartPoint refObject = chartLabel.dataPoint.label;
            if (refObject == null) {
                // A holder without a label gets a label part with all four annotation records.
                refObject = createLabelPart(cx, 4);
            }

            // applyFlags writes the resolved chart state, then value is set explicitly so the
            // holder carries it whatever isLabelVisible resolved.
            applyFlags(cx, refObject.labelOption, chartLabel.dataPoint.pointFormat);
            refObject.labelOption.setLabelVisible(value);

            // When the global text already existed, chartLabel is that same object, so these two
            // steps only install newly built parts.
            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

            if (group.globalText.dataPoint.label == null) {
                group.globalText.dataPoint.label = refObject;
            }

            // The global text becomes the only chart-level holder, so the series text and data
            // label group no longer compete with it in the queries.
            group.seriesText = null;
            group.dataLabel = null;
        }
        else if (isLineVisible(cx)) {

            if (seriesLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                seriesLabel = createPlotPart(cx, (short) 0, baseObject);
            }

            ChartPoint refObject = seriesLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, seriesLabel.dataPoint.pointFormat);
            refObject.labelOption.setLabelVisible(value);

            if (group.seriesText == null) {
                group.seriesText = seriesLabel;
            }

            if (group.seriesText.dataPoint.label == null) {
                group.seriesText.dataPoint.label = refObject;
            }

            group.dataLabel = null;

        }
        else {
            // Neither text holder applies, so a new data label group with a default text replaces
            // any previous one. isLabelVisible reads this group first.
            ChartPoint baseObject = createSeriesGroup(cx, (short) 18, true, 3);

            baseObject.labelOption.setLabelVisible(value);

            group.dataLabel = baseObject;
        }

        // If the change leaves every chart flag off, the chart-level records are dropped rather
        // than kept with all flags off.
        if (!hasAnyFormat(cx)) {
            clearFormatState(cx);
        }

        // Clears overlapping holder fields according to the line, marker and legend flags as now
        // resolved.
        refreshLabelFlags(cx);

        // forward to the cell formats linked to the series entries
        for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
            // Point formats and series entries share an index. An entry linked to a point carries
            // its series and point indices in its key; entries without a key are skipped. The
            // bound is read again on each pass.
            ObjectLink ln = cx.seriesEntry(i).pointKey;
            if (ln != null) {

                setCellVisible(cx, ln.seriesIndex, ln.pointIndex, value);
            }
        }

        // forward to the cell formats linked to the separate labels
        for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

            // Separate labels are scanned the same way, through the data point each one holds.
            DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
            if (chartPoint != null) {
                ObjectLink ln = chartPoint.pointKey;
                if (ln != null) {
                    setCellVisible(cx,
                        ln.seriesIndex, ln.pointIndex, value);
                }
            }
        }
    }

    /**
     * Builds a label part with a fresh option and a set of annotation records chosen by labelDef.
     * A labelDef of 1 adds the type 13 record; 2 adds 13 and 2; 3 adds 13, 0 and 5; 4 adds all
     * four. Any other value leaves the list empty. The chart-level setters pass 4, point labels 2,
     * the separate point label 1, and the data label group 3.
     */
    private static ChartPoint createLabelPart(ChartContext cx, int labelDef) {
        ChartPoint newAxisInfo = new ChartPoint(cx);

        newAxisInfo.labelOption = new DataLabelOption();

        AnnotationRecord glued1 = new AnnotationRecord();
        glued1.type = 13;
        AnnotationRecord glued2 = new AnnotationRecord();
        glued2.type = 0;
        AnnotationRecord glued3 = new AnnotationRecord();
        glued3.type = 5;
        AnnotationRecord glued4 = new AnnotationRecord();
        glued4.type = 2;
        if (labelDef == 1) {
            newAxisInfo.annotations.add(glued1);
        }
        else if (labelDef == 2) {
            newAxisInfo.annotations.add(glued1);
            newAxisInfo.annotations.add(glued4);
        }
        else if (labelDef == 3) {
            newAxisInfo.annotations.add(glued1);
            newAxisInfo.annotations.add(glued2);
            newAxisInfo.annotations.add(glued3);
        }
        else if (labelDef == 4) {
            newAxisInfo.annotations.add(glued1);
            newAxisInfo.annotations.add(glued2);
            newAxisInfo.annotations.add(glued3);
            newAxisInfo.annotations.add(glued4);
        }

        return newAxisInfo;
    }

    /**
     * Wraps a label part in parent, begin and end records, with type 18 on the begin and end
     * records. With useBasePart set, the group carries a default text, as the chart-level data
     * label group does. Otherwise it carries a data point, which setCellVisible keys to its point.
     */
    private static ChartPoint createSeriesGroup(
                                              ChartContext cx,
                                              short type,
                                              boolean useBasePart,
                                              int labelDef) {

        ChartPoint newAxisInfo = createLabelPart(cx, labelDef);

        newAxisInfo.wrapperParent = new WrapperParent();

        WrapperBegin g1 = new WrapperBegin();
        g1.type = 18;
        newAxisInfo.wrapperBegin = g1;

        WrapperEnd g2 = new WrapperEnd();
        g2.type = 18;
        newAxisInfo.wrapperEnd = g2;

        if (useBasePart) {
            newAxisInfo.defaultText = new DefaultText(cx);
        }
        else {
            newAxisInfo.dataPoint = new DataPoint(cx);
        }

        return newAxisInfo;
    }

    /**
     * Removes overlapping fields from the chart-level holders. With the line on, the series text
     * drops text fill. With the marker on, the global text drops line and text fill, and if the
     * legend is also on, it drops marker and legendWithLine too. Example: marker and legend on,
     * line off leaves the global text with line, text fill, marker and legendWithLine all false.
     */
    private static void refreshLabelFlags(ChartContext cx) {

        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText globalLabel = group.globalText;

        boolean lineVisible = isLineVisible(cx);
        boolean markerVisible = isMarkerVisible(cx);
        boolean legendVisible = isLegendVisible(cx);

        if (seriesLabel != null) {
            if (lineVisible) {
                seriesLabel.dataPoint.pointFormat.textFill = false;
            }
        }

        if (globalLabel != null) {
            if (markerVisible) {
                globalLabel.dataPoint.pointFormat.lineVisible = false;
                globalLabel.dataPoint.pointFormat.textFill = false;

                if (legendVisible) {
                    globalLabel.dataPoint.pointFormat.markerVisible = false;
                    globalLabel.dataPoint.pointFormat.legendWithLine = false;
                }
            }
        }
    }

    /**
     * Tidies the holders, then reruns the label pass with the label flag the setter captured
     * before its change. This rebuilds the label holder and every point against the new state.
     */
    private static void refreshAll(ChartContext cx, boolean value) {

        refreshLabelFlags(cx);

        setDisplayValues(cx, value);
    }

    /**
     * Point-level counterpart of refreshLabelFlags, acting only on a data point keyed exactly to
     * (sn, dp). The three flags are resolved before any field changes, so clearing one field does
     * not affect the test for the next.
     */
    private static void clearCellFlags(ChartContext cx, int sn, int dp) {
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        boolean border = hasBorderAt(cx, sn, dp);
        boolean pattern = hasPatternAt(cx, sn, dp);
        boolean shadow = hasShadowAt(cx, sn, dp);

        if (existingFormat != null) {
            if (border) {
                existingFormat.pointFormat.textFill = false;
            }

            if (pattern) {
                existingFormat.pointFormat.lineVisible = false;
                existingFormat.pointFormat.textFill = false;

                if (shadow) {
                    existingFormat.pointFormat.markerVisible = false;
                    existingFormat.pointFormat.legendWithLine = false;
                }
            }
        }
    }

    /**
     * Clears overlapping point fields, then restores the point's label flag through
     * setCellVisible. The setCell methods pass the label state they captured before their own
     * change.
     */
    private static void updateCellFormat(ChartContext cx, int sn, int dp, boolean visible) {
        clearCellFlags(cx, sn, dp);

        setCellVisible(cx, sn, dp, visible);
    }

    /**
     * Writes the chart-level line flag. The label flag is captured first, because the holder
     * changes below can alter what isLabelVisible resolves; refreshAll reapplies it at the end.
     * Existing series text, global text and attached label receive the value, and a holder is
     * chosen. The group format is then made to carry an attached label with the value, and every
     * keyed point gets the value through setCellBorder.
     */
    public static void setLegendKey(ChartContext cx, boolean value) {

        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText chartLabel = group.globalText;

        boolean labelVisible = isLabelVisible(cx);

        if (seriesLabel != null) {
            if (isLegendVisible(cx)) {
                // legendWithLine follows value only while the legend is on.
                seriesLabel.dataPoint.pointFormat.legendWithLine = value;
            }

            seriesLabel.dataPoint.pointFormat.lineVisible = value;

            if (seriesLabel.dataPoint.label != null
                    && seriesLabel.dataPoint.label.labelOption != null) {

                seriesLabel.dataPoint.label.labelOption.setLineVisible(value);
            }
        }

        if (chartLabel != null) {
            chartLabel.dataPoint.pointFormat.lineVisible = value;

            if (chartLabel.dataPoint.label != null
                    && chartLabel.dataPoint.label.labelOption != null) {

                chartLabel.dataPoint.label.labelOption.setLineVisible(value);
            }
        }

        if (group.format != null
                && group.format.attachedLabel != null) {

            group.format.attachedLabel.setLineVisible(value);
        }

        // With text fill or marker on, the global text holds the state. Its option carries the
        // line value while its own line field is forced off, and the series text and data label
        // group are dropped.
        if (hasTextFill(cx) || isMarkerVisible(cx)) {

            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            ChartPoint refObject = chartLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, chartLabel.dataPoint.pointFormat);
            refObject.labelOption.setLineVisible(value);

            chartLabel.dataPoint.pointFormat.lineVisible = false;

            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

            if (group.globalText.dataPoint.label == null) {
                group.globalText.dataPoint.label = refObject;
            }

            group.seriesText = null;
            group.dataLabel = null;
        }
        else if (isLegendVisible(cx) || isLabelVisible(cx)) {

            // Otherwise, with legend or label on, the series text holds the state, carrying the
            // line value in both its field and its option, with legendWithLine set while the
            // legend is on. The global text and data label group are dropped. With none of these
            // flags on, no holder is chosen.
            if (seriesLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                seriesLabel = createPlotPart(cx, (short) 0, baseObject);
            }

            ChartPoint refObject = seriesLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, seriesLabel.dataPoint.pointFormat);
            seriesLabel.dataPoint.pointFormat.lineVisible = value;
            refObject.labelOption.setLineVisible(value);

            if (isLegendVisible(cx)) {
                seriesLabel.dataPoint.pointFormat.legendWithLine = true;
            }

            if (group.seriesText == null) {
                group.seriesText = seriesLabel;
            }

            if (group.seriesText.dataPoint.label == null) {
                group.seriesText.dataPoint.label = refObject;
            }

            group.globalText = null;
            group.dataLabel = null;

        }

        DataFormat currentAxisFormat = group.format;

        if (currentAxisFormat == null) {
            // A new group format is built without a source, so all its records are defaults and it
            // already has an attached label.
            currentAxisFormat = copyChartFormat(cx, null, (short) -1, (short) 0);
            group.format = currentAxisFormat;
        }

        AttachedLabel currentFormat = currentAxisFormat.attachedLabel;
        // Only a group format that existed without an attached label reaches this.
        // fillMissingFormat creates the label and fills any empty record slots.
        if (currentFormat == null) {
            fillMissingFormat(currentAxisFormat, null);
            currentFormat = currentAxisFormat.attachedLabel;
        }

        currentFormat.setLineVisible(value);

        // Checked after the attached label is set, so turning the line off with nothing else on
        // drops all chart-level records, including that label.
        if (!hasAnyFormat(cx)) {
            clearFormatState(cx);
        }

        // Reruns the label pass with the label flag captured at the start.
        refreshAll(cx, labelVisible);

        // forward to the cell formats linked to the series entries
        for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
            // Forwards value to each point keyed from a series entry.
            ObjectLink ln = cx.seriesEntry(i).pointKey;
            if (ln != null) {

                setCellBorder(cx, ln.seriesIndex, ln.pointIndex, value);
            }
        }

        // forward to the cell formats linked to the separate labels
        for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

            DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
            if (chartPoint != null) {
                ObjectLink ln = chartPoint.pointKey;
                if (ln != null) {
                    setCellBorder(cx, ln.seriesIndex, ln.pointIndex, value);
                }
            }
        }

    }

    /**
     * Writes the chart-level marker flag in the same sequence as setLegendKey, forwarding to keyed
     * points through setCellInverted. The holder step differs: when text fill, line, legend or
     * label is on, the global text holds the state, with its marker field set to value and its
     * line field forced off. Only the data label group is dropped; the series text stays. With
     * none of those flags on, no holder is chosen.
     */
    public static void setInverted(ChartContext cx, boolean value) {

        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText chartLabel = group.globalText;

        boolean labelVisible = isLabelVisible(cx);
        if (seriesLabel != null) {
            seriesLabel.dataPoint.pointFormat.markerVisible = value;

            if (seriesLabel.dataPoint.label != null
                    && seriesLabel.dataPoint.label.labelOption != null) {

                seriesLabel.dataPoint.label.labelOption.setMarkerVisible(value);
            }
        }

        if (chartLabel != null) {
            chartLabel.dataPoint.pointFormat.markerVisible = value;

            if (chartLabel.dataPoint.label != null
                    && chartLabel.dataPoint.label.labelOption != null) {

                chartLabel.dataPoint.label.labelOption.setMarkerVisible(value);
            }

        }

        if (group.format != null
                && group.format.attachedLabel != null) {

            group.format.attachedLabel.setMarkerVisible(value);
        }

        if (hasTextFill(cx)
                || isLineVisible(cx)
                || isLegendVisible(cx)
                || isLabelVisible(cx)) {

            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            ChartPoint refObject = chartLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, chartLabel.dataPoint.pointFormat);
            refObject.labelOption.setMarkerVisible(value);

            chartLabel.dataPoint.pointFormat.markerVisible = value;
            chartLabel.dataPoint.pointFormat.lineVisible = false;

            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

            // chartLabel is the group's global text here, either the existing one or the one just
            // installed.
            if (chartLabel.dataPoint.label == null) {
                chartLabel.dataPoint.label = refObject;
            }

            group.dataLabel = null;
        }

        DataFormat currentAxisFormat = group.format;

        if (currentAxisFormat == null) {
            currentAxisFormat = copyChartFormat(cx, null, (short) -1, (short) 0);
            group.format = currentAxisFormat;
        }

        AttachedLabel currentFormat = currentAxisFormat.attachedLabel;
        if (currentFormat == null) {
            fillMissingFormat(currentAxisFormat, null);
            currentFormat = currentAxisFormat.attachedLabel;
        }

        currentFormat.setMarkerVisible(value);

        if (!hasAnyFormat(cx)) {
            clearFormatState(cx);
        }

        refreshAll(cx, labelVisible);

        // forward to the cell formats linked to the series entries
        for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
            ObjectLink ln = cx.seriesEntry(i).pointKey;
            if (ln != null) {

                setCellInverted(cx, ln.seriesIndex, ln.pointIndex, value);
            }
        }

        // forward to the cell formats linked to the separate labels
        for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

            DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
            if (chartPoint != null) {
                ObjectLink ln = chartPoint.pointKey;
                if (ln != null) {
                    setCellInverted(cx, ln.seriesIndex, ln.pointIndex, value);
                }
            }
        }

    }
    
    /**
     * Writes the chart-level legend flag in the same sequence as setLegendKey, forwarding to keyed
     * points through setCellHighlight.
     */
    public static void setHighlight(ChartContext cx, boolean value) {

        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText chartLabel = group.globalText;

        boolean labelVisible = isLabelVisible(cx);
        if (seriesLabel != null) {
            seriesLabel.dataPoint.pointFormat.legendVisible = value;

            // legendWithLine follows value only while the line is on.
            if (isLineVisible(cx)) {
                seriesLabel.dataPoint.pointFormat.legendWithLine = value;
            }

            if (seriesLabel.dataPoint.label != null
                    && seriesLabel.dataPoint.label.labelOption != null) {

                seriesLabel.dataPoint.label.labelOption.setLegendVisible(value);
            }

        }

        if (chartLabel != null) {

            chartLabel.dataPoint.pointFormat.legendVisible = value;

            if (chartLabel.dataPoint.label != null
                    && chartLabel.dataPoint.label.labelOption != null) {

                chartLabel.dataPoint.label.labelOption.setLegendVisible(value);
            }
        }

        if (group.format != null
                && group.format.attachedLabel != null) {

            group.format.attachedLabel.setLegendVisible(value);
        }

        // With label or marker on, the global text holds the state, with line off and legend set
        // to value. The series text and data label group are dropped.
        if (isLabelVisible(cx)
                || isMarkerVisible(cx)) {

            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            ChartPoint refObject = chartLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, chartLabel.dataPoint.pointFormat);
            refObject.labelOption.setLegendVisible(value);

            chartLabel.dataPoint.pointFormat.lineVisible = false;
            chartLabel.dataPoint.pointFormat.legendVisible = value;

            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

            if (group.globalText.dataPoint.label == null) {
                group.globalText.dataPoint.label = refObject;
            }

            group.seriesText = null;
            group.dataLabel = null;
        }
        else if (isLineVisible(cx)) {

            // With only the line among these on, the series text holds the state, with its line,
            // legendWithLine and legend fields all set to value.
            if (seriesLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                seriesLabel = createPlotPart(cx, (short) 0, baseObject);
            }

            ChartPoint refObject = seriesLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, seriesLabel.dataPoint.pointFormat);
            refObject.labelOption.setLegendVisible(value);

            seriesLabel.dataPoint.pointFormat.lineVisible = value;
            seriesLabel.dataPoint.pointFormat.legendWithLine = value;
            seriesLabel.dataPoint.pointFormat.legendVisible = value;

            if (group.seriesText == null) {
                group.seriesText = seriesLabel;
            }

            if (group.seriesText.dataPoint.label == null) {
                group.seriesText.dataPoint.label = refObject;
            }

            group.dataLabel = null;
        }
        else {

            // Otherwise the global text is used, with its legend field set to true whatever value
            // is.
            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            chartLabel.dataPoint.pointFormat.legendVisible = true;

            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

        }

        DataFormat currentAxisFormat = group.format;

        if (currentAxisFormat == null) {
            currentAxisFormat = copyChartFormat(cx, null, (short) -1, (short) 0);
            group.format = currentAxisFormat;
        }

        AttachedLabel currentFormat = currentAxisFormat.attachedLabel;
        if (currentFormat == null) {
            fillMissingFormat(currentAxisFormat, null);
            currentFormat = currentAxisFormat.attachedLabel;
        }

        currentFormat.setLegendVisible(value);

        if (!hasAnyFormat(cx)) {
            clearFormatState(cx);
        }

        refreshAll(cx, labelVisible);

        // forward to the cell formats linked to the series entries
        for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
            ObjectLink ln = cx.seriesEntry(i).pointKey;
            if (ln != null) {

                setCellHighlight(cx, ln.seriesIndex, ln.pointIndex, value);
            }
        }

        // forward to the cell formats linked to the separate labels
        for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

            DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
            if (chartPoint != null) {
                ObjectLink ln = chartPoint.pointKey;
                if (ln != null) {
                    setCellHighlight(cx, ln.seriesIndex, ln.pointIndex, value);
                }
            }
        }

    }

    /**
     * Sets the text flag of the chart's data labels.
     * 
     * @param cx - the chart context.
     * @param value - the new flag value.
     */
    public static void setTitleVisible(ChartContext cx, boolean value) {
        // Writes the chart-level text fill flag in the same sequence as setLegendKey, forwarding
        // to keyed points through setCellTitle.
        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText chartLabel = group.globalText;

        boolean labelVisible = isLabelVisible(cx);
        if (seriesLabel != null) {
            seriesLabel.dataPoint.pointFormat.textFill = value;

            if (seriesLabel.dataPoint.label != null
                    && seriesLabel.dataPoint.label.labelOption != null) {

                seriesLabel.dataPoint.label.labelOption.setTextFill(value);
            }
        }

        if (chartLabel != null) {
            chartLabel.dataPoint.pointFormat.textFill = value;

            if (chartLabel.dataPoint.label != null
                    && chartLabel.dataPoint.label.labelOption != null) {

                chartLabel.dataPoint.label.labelOption.setTextFill(value);
            }
        }

        if (group.format != null
                && group.format.attachedLabel != null) {

            group.format.attachedLabel.setTextFill(value);
        }

        // With label or marker on, the global text holds the state with text fill set to value.
        // The series text and data label group are dropped.
        if (isLabelVisible(cx)
                || isMarkerVisible(cx)) {

            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            ChartPoint refObject = chartLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, chartLabel.dataPoint.pointFormat);
            refObject.labelOption.setTextFill(value);

            chartLabel.dataPoint.pointFormat.textFill = value;

            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

            if (group.globalText.dataPoint.label == null) {
                group.globalText.dataPoint.label = refObject;
            }

            group.seriesText = null;
            group.dataLabel = null;

        }
        else if (isLineVisible(cx)) {
            // With the line on instead, the series text holds the state. value goes into the
            // option's text fill and also into the series text's line field.
            if (seriesLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                seriesLabel = createPlotPart(cx, (short) 0, baseObject);
            }

            ChartPoint refObject = seriesLabel.dataPoint.label;
            if (refObject == null) {
                refObject = createLabelPart(cx, 4);
            }

            applyFlags(cx, refObject.labelOption, seriesLabel.dataPoint.pointFormat);
            refObject.labelOption.setTextFill(value);

            seriesLabel.dataPoint.pointFormat.lineVisible = value;

            if (group.seriesText == null) {
                group.seriesText = seriesLabel;
            }

            if (group.seriesText.dataPoint.label == null) {
                group.seriesText.dataPoint.label = refObject;
            }

            group.dataLabel = null;
        }
        else {
            // Otherwise the global text is used with text fill set to true, whatever value is.
            if (chartLabel == null) {
                DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
                chartLabel = createPlotPart(cx, (short) 1, baseObject);
            }

            chartLabel.dataPoint.pointFormat.textFill = true;

            if (group.globalText == null) {
                group.globalText = chartLabel;
            }

        }

        DataFormat currentAxisFormat = group.format;

        if (currentAxisFormat == null) {
            currentAxisFormat = copyChartFormat(cx, null, (short) -1, (short) 0);
            group.format = currentAxisFormat;
        }

        AttachedLabel currentFormat = currentAxisFormat.attachedLabel;
        if (currentFormat == null) {
            fillMissingFormat(currentAxisFormat, null);
            currentFormat = currentAxisFormat.attachedLabel;
        }

        currentFormat.setTextFill(value);

        if (!hasAnyFormat(cx)) {
            clearFormatState(cx);
        }

        refreshAll(cx, labelVisible);

        // forward to the cell formats linked to the series entries
        for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
            ObjectLink ln = cx.seriesEntry(i).pointKey;
            if (ln != null) {

                setCellTitle(cx, ln.seriesIndex, ln.pointIndex, value);
            }
        }

        // forward to the cell formats linked to the separate labels
        for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

            DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
            if (chartPoint != null) {
                ObjectLink ln = chartPoint.pointKey;
                if (ln != null) {
                    setCellTitle(cx, ln.seriesIndex, ln.pointIndex, value);
                }
            }
        }
    }

    /**
     * Marks the chart-level holders as formatted. Nothing happens while every chart flag is off.
     * Existing holders get formatted set to true, and missing ones are built. A series text is
     * built only when the line or the marker is the only flag on; a global text is built whenever
     * it is missing. Keyed points then receive true through setCellWrap.
     */
    public static void setLabelsFormatted(ChartContext cx, boolean value) {

        ChartGroup group = getChartInfo(cx);

        DefaultText seriesLabel = group.seriesText;
        DefaultText chartLabel = group.globalText;

        if (!hasAnyFormat(cx)) {
            return;
        }

        if (group.dataLabel != null && group.dataLabel.defaultText != null) {
            DataPoint baseObject = group.dataLabel.defaultText.dataPoint;
            baseObject.pointFormat.formatted = true;
        }

        if (seriesLabel != null) {
            seriesLabel.dataPoint.pointFormat.formatted = true;
        }

        if (chartLabel != null) {
            chartLabel.dataPoint.pointFormat.formatted = true;
        }

        // Both tests resolve every flag. They cannot both hold, since each requires the other's
        // flag to be off.
        boolean lineOnly =
                isLineVisible(cx)
                && !hasTextFill(cx) && !isLegendVisible(cx)
                && !isLabelVisible(cx) && !isMarkerVisible(cx);

        boolean markerOnly =
                isMarkerVisible(cx)
                && !hasTextFill(cx) && !isLegendVisible(cx)
                && !isLabelVisible(cx) && !isLineVisible(cx);

        if (seriesLabel == null && (lineOnly || markerOnly)) {
            DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
            DefaultText newChartPlotPart =
                createPlotPart(cx, (short) 0, baseObject);
            // The new series text gets its line field on in both the line-only and the marker-only
            // case.
            newChartPlotPart.dataPoint.pointFormat.lineVisible = true;
            newChartPlotPart.dataPoint.pointFormat.formatted = true;

            group.seriesText = newChartPlotPart;
        }

        if (chartLabel == null) {
            DataPoint baseObject = cx.defaultText == null ? null : cx.defaultText.dataPoint;
            DefaultText newChartPlotPart =
                createPlotPart(cx, (short) 1, baseObject);
            // The new global text has marker on and copies the text fill and legend flags from the
            // chart level.
            newChartPlotPart.dataPoint.pointFormat.markerVisible = true;
            newChartPlotPart.dataPoint.pointFormat.formatted = true;
            newChartPlotPart.dataPoint.pointFormat.textFill = hasTextFill(cx);
            newChartPlotPart.dataPoint.pointFormat.legendVisible = isLegendVisible(cx);

            group.globalText = newChartPlotPart;
        }

        // forward to the cell formats linked to the series entries
        for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
            ObjectLink ln = cx.seriesEntry(i).pointKey;
            if (ln != null) {

                setCellWrap(cx, ln.seriesIndex, ln.pointIndex, true);
            }
        }

        // forward to the cell formats linked to the separate labels
        for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

            DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
            if (chartPoint != null) {
                ObjectLink ln = chartPoint.pointKey;
                if (ln != null) {
                    setCellWrap(cx, ln.seriesIndex, ln.pointIndex, true);
                }
            }
        }

    }

    /**
     * @param cx - context
     * @param sn - series index
     * @param dp - data point index, negative for the whole series
     * @param value - the new flag value
     * @return true if a new cell format was added
     */
    public static boolean setCellVisible(ChartContext cx, int sn,
        int dp, boolean value) {

        // Writes the label flag of point dp in series sn, or of the whole series when dp is
        // negative. Returns true when a new data point record was registered. Every lookup and the
        // attribute test run before any change: non-adapting lookups for the point's own records,
        // and an adapting one for the series format that copies come from.
        boolean anyAttribute = hasAnyAttribute(cx, sn, dp);
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        boolean generated = existingFormat == null;
        DataFormat localFormat = findSeriesFormat(cx, sn, dp, false);
        // series part
        DataFormat seriesFormat =
                      findSeriesFormat(cx, sn, -1, true);

        if (existingFormat != null) {

            // An existing data point gets value in its label option, and turning the label on
            // clears its deleted mark.
            if (existingFormat.label != null
                    && existingFormat.label.labelOption != null) {

                existingFormat.label.labelOption.setLabelVisible(value);
            }

        }

        boolean newPart = false;
        if (value && existingFormat != null) {
            existingFormat.pointFormat.deleted = false;
        }

        // When some point flag was already on, the state lives on a data point. An existing one is
        // reused; otherwise one is created keyed to (sn, dp) and, for a real point, given the
        // series cell info. Its label part, built with labelDef 2 when missing, receives all
        // resolved flags and then value.
        if (anyAttribute) {

            if (existingFormat == null) {
                existingFormat = createCellFormat(cx, null,
                    (short) 4, (short) sn, (short) dp);

                if (dp >= 0) {
                    copyInheritedRef(cx, sn, existingFormat, null);
                }
            }

            boolean bx = existingFormat.label != null;
            ChartPoint ei = bx ? existingFormat.label : createLabelPart(cx, 2);

            applyCellFlags(cx, sn, dp, ei.labelOption, existingFormat.pointFormat);
            ei.labelOption.setLabelVisible(value);

            if (existingFormat.label == null) {
                existingFormat.label = ei;
            }

            if (generated) {
                newPart = true;
                cx.addDataPoint(existingFormat);
            }

        }
        else {
            // With no point flag on, a separate label group holding a data point keyed to (sn, dp)
            // is added instead. No data point record is registered, so the method returns false in
            // this case.
            ChartPoint cellInfo = createSeriesGroup(cx, (short) 18, false, 1);

            cellInfo.labelOption.setLabelVisible(value);

            ObjectLink objectKey = new ObjectLink();
            objectKey.linkType = 4;

            objectKey.seriesIndex = (short) sn;
            objectKey.pointIndex = (short) dp;

            cellInfo.dataPoint.pointKey = objectKey;

            if (dp >= 0) {
                copyInheritedRef(cx, sn, null, cellInfo);
            }

            cx.addLabel(cellInfo);

            // The point also needs its own format, copied from the series format and added to
            // series sn.
            if (localFormat == null) {
                localFormat = copyChartFormat(cx, seriesFormat,
                    (short) objectKey.seriesIndex, (short) objectKey.pointIndex);
                cx.getSeries(sn).addPointFormat(localFormat);
            }

            // fillMissingFormat fills the empty records. The attached label it creates is then
            // removed again, so the point format carries no attached flags.
            if (localFormat.attachedLabel == null) {
                fillMissingFormat(localFormat, seriesFormat);
                localFormat.attachedLabel = null;
            }

        }

        // If the change left nothing showing, the point's own records are removed or marked
        // deleted.
        if (!hasAnyAttribute(cx, sn, dp)) {
            restoreCell(cx, sn, dp);
        }

        clearCellFlags(cx, sn, dp);

        // For a series call, the value is repeated on each point of series sn keyed from either
        // list. For example, keys (2,0) and (2,5) under series 2 lead to calls for points 0 and 5.
        // Keys with a negative point index, the series records themselves, are skipped so the call
        // does not recurse on itself.
        if (dp < 0) {
            // apply to the linked points of this series
            for (int i = 0; i < cx.elements.pointFormats.size(); i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;

                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellVisible(cx,
                        sn, ln.pointIndex, value);
                }
            }

            for (int i = 0; i < cx.elements.pointLabels.size(); i++) {

                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln = chartPoint == null ? null
                        : chartPoint.pointKey;

                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellVisible(cx, sn, ln.pointIndex, value);
                }
            }
        }

        return newPart;
    }

    /**
     * Writes the line flag of a point or, with dp negative, of the series and its keyed points.
     * Unlike setCellVisible, it always creates a data point when none exists, and a point format
     * whose attached label holds value, before the final visibility check. Returns true when the
     * data point was newly created.
     */
    public static boolean setCellBorder(ChartContext cx, int sn,
        int dp, boolean value) {

        boolean anyAttribute = hasAnyAttribute(cx, sn, dp);
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        DataFormat localFormat = findSeriesFormat(cx, sn, dp, false);
        boolean generated = existingFormat == null;
        boolean newPart = false;
        
        // series part
        DataFormat seriesFormat =
                      findSeriesFormat(cx, sn, -1, true);
        
        // The label flag is captured before any change so updateCellFormat can restore it
        // afterwards.
        boolean shade =
            hasShadeAtCell(cx, sn, dp);

        // An existing data point takes value in its line field and label option, and is undeleted
        // when value is true.
        if (existingFormat != null) {
            existingFormat.pointFormat.lineVisible = value;

            if (value) {
                existingFormat.pointFormat.deleted = false;
            }

            if (existingFormat.label != null
                   && existingFormat.label.labelOption != null) {
                
                existingFormat.label.labelOption.setLineVisible(value);
            }

        }

        // An attached label already on the point's own format is updated here as well; a missing
        // one is created further down.
        if (localFormat != null) {
            AttachedLabel localFmtPart = localFormat.attachedLabel;
            if (localFmtPart != null) {
                localFmtPart.setLineVisible(value);
            }

        }

        if (existingFormat == null) {
            existingFormat = createCellFormat(cx, null,
                (short) 4, (short) sn, (short) dp);
            existingFormat.pointFormat.lineVisible = value;

            if (dp >= 0) {
                copyInheritedRef(cx, sn, existingFormat, null);
            }
        }

        // When some point flag was already on and the data point has no label, one is built from
        // the resolved flags with the line forced to value. Any separate label keyed to the point
        // is then removed, so the data point alone carries the state.
        if (anyAttribute && existingFormat.label == null) {
            ChartPoint cellLabel = createLabelPart(cx, 2);
            applyCellFlags(cx, sn, dp, cellLabel.labelOption, existingFormat.pointFormat);
            existingFormat.pointFormat.lineVisible = value;
            cellLabel.labelOption.setLineVisible(value);

            existingFormat.label = cellLabel;

            ChartPoint currentLabel = cx.getCellLabel(sn, dp);
            if (currentLabel != null) {
                // remove separate label
                cx.removeLabel(currentLabel);
            }
        }

        if (generated) {
            newPart = true;

            cx.addDataPoint(existingFormat);
        }

        // Copied from the series format, which the adapting lookup may have taken from the axis
        // group.
        if (localFormat == null) {
            localFormat = copyChartFormat(cx, seriesFormat,
                (short) sn, (short) dp);
            cx.getSeries(sn).addPointFormat(localFormat);
        }

        AttachedLabel localFmtPart = localFormat.attachedLabel;

        if (localFmtPart == null) {
            fillMissingFormat(localFormat, seriesFormat);
            localFmtPart = localFormat.attachedLabel;
        }

        localFmtPart.setLineVisible(value);

        // Resolved after all the writes. With nothing left showing, the point's own records are
        // removed or marked deleted.
        boolean visible = hasAnyAttribute(cx, sn, dp);

        if (!visible) {
            restoreCell(cx, sn, dp);
        }

        // Clears overlapping fields and reapplies the label flag captured at the start.
        updateCellFormat(cx, sn, dp, shade);

        if (dp < 0) {
            // The counts are read once, so only entries present when the loop starts are visited,
            // even if the recursive calls add records.
            int childCount = cx.elements.pointFormats.size();

            // apply to the linked points of this series
            for (int i = 0; i < childCount; i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellBorder(cx,
                            sn, ln.pointIndex, value);
                }
            }

            int dataPointCount = cx.elements.pointLabels.size();

            for (int i = 0; i < dataPointCount; i++) {

                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln = chartPoint == null ? null : chartPoint.pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellBorder(cx, sn, ln.pointIndex, value);
                }
            }
        }

        return newPart;
    }

    /**
     * Writes the marker flag of a point in the same sequence as setCellBorder, including removal
     * of a separate label once a data point label is built.
     */
    public static boolean setCellInverted(ChartContext cx,
                                          int sn,
                                          int dp,
                                          boolean value) {

        boolean anyAttribute = hasAnyAttribute(cx, sn, dp);
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        boolean generated = existingFormat == null;
        DataFormat localFormat = findSeriesFormat(cx, sn, dp, false);
        // series part
        DataFormat seriesFormat =
                      findSeriesFormat(cx, sn, -1, true);

        boolean newPart = false;

        boolean shade =
            hasShadeAtCell(cx, sn, dp);

        if (existingFormat != null) {
            existingFormat.pointFormat.markerVisible = value;

            if (value) {
                existingFormat.pointFormat.deleted = false;
            }

            if (existingFormat.label != null &&
                existingFormat.label.labelOption != null) {

                existingFormat.label.labelOption.setMarkerVisible(value);
            }

        }

        if (localFormat != null) {
            AttachedLabel fmtPart = localFormat.attachedLabel;

            if (fmtPart != null) {
                fmtPart.setMarkerVisible(value);
            }
        }

        if (existingFormat == null) {
            existingFormat =
                createCellFormat(cx, null,
                    (short) 4, (short) sn, (short) dp);
            existingFormat.pointFormat.markerVisible = value;

            if (dp >= 0) {
                copyInheritedRef(cx, sn, existingFormat, null);
            }
        }

        if (anyAttribute && existingFormat.label == null) {
            ChartPoint ei = createLabelPart(cx, 2);
            applyCellFlags(cx, sn, dp, ei.labelOption, existingFormat.pointFormat);
            existingFormat.pointFormat.markerVisible = value;
            ei.labelOption.setMarkerVisible(value);

            existingFormat.label = ei;

            ChartPoint currentEi = cx.getCellLabel(sn, dp);

            if (currentEi != null) {
                cx.removeLabel(currentEi);
            }
        }

        if (generated) {
            newPart = true;
            cx.addDataPoint(existingFormat);
        }

        if (localFormat == null) {
            localFormat = copyChartFormat(cx, seriesFormat,
                (short) sn, (short) dp);
            cx.getSeries(sn).addPointFormat(localFormat);
        }

        AttachedLabel localFmtPart = localFormat.attachedLabel;
        if (localFmtPart == null) {
            fillMissingFormat(localFormat, seriesFormat);
            localFmtPart = localFormat.attachedLabel;
        }

        localFmtPart.setMarkerVisible(value);

        boolean visible = hasAnyAttribute(cx, sn, dp);
        if (!visible) {
            restoreCell(cx, sn, dp);
        }

        updateCellFormat(cx, sn, dp, shade);

        if (dp < 0) {
            int childCount = cx.elements.pointFormats.size();
            for (int i = 0; i < childCount; i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellInverted(cx, sn, ln.pointIndex, value);
                }
            }

            int dataPointCount = cx.elements.pointLabels.size();
            for (int i = 0; i < dataPointCount; i++) {
                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln = chartPoint == null ? null : chartPoint.pointKey;

                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellInverted(cx, sn, ln.pointIndex, value);
                }
            }
        }

        return newPart;
    }
    
    /**
     * Writes the legend flag of a point in the same sequence as setCellBorder.
     */
    public static boolean setCellHighlight(ChartContext cx,
                                        int sn,
                                        int dp,
                                        boolean value) {

        boolean anyAttribute = hasAnyAttribute(cx, sn, dp);
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        boolean generated = existingFormat == null;
        DataFormat localFormat = findSeriesFormat(cx, sn, dp, false);
        // series part
        DataFormat seriesFormat =
                      findSeriesFormat(cx, sn, -1, true);

        boolean newPart = false;

        boolean shade =
            hasShadeAtCell(cx, sn, dp);

        if (existingFormat != null) {
            existingFormat.pointFormat.legendVisible = value;

            if (value) {
                existingFormat.pointFormat.deleted = false;
            }

            if (existingFormat.label != null &&
                existingFormat.label.labelOption != null) {

                existingFormat.label.labelOption.setLegendVisible(value);
            }

        }

        if (localFormat != null) {
            AttachedLabel fmtPart = localFormat.attachedLabel;

            if (fmtPart != null) {
                fmtPart.setLegendVisible(value);
            }
        }

        if (existingFormat == null) {
            existingFormat =
                createCellFormat(cx, null,
                    (short) 4, (short) sn, (short) dp);
            existingFormat.pointFormat.legendVisible = value;

            if (dp >= 0) {
                copyInheritedRef(cx, sn, existingFormat, null);
            }
        }

        if (anyAttribute && existingFormat.label == null) {
            ChartPoint ei = createLabelPart(cx, 2);
            applyCellFlags(cx, sn, dp, ei.labelOption, existingFormat.pointFormat);
            existingFormat.pointFormat.legendVisible = value;
            ei.labelOption.setLegendVisible(value);

            existingFormat.label = ei;

            ChartPoint currentEi = cx.getCellLabel(sn, dp);

            if (currentEi != null) {
                cx.removeLabel(currentEi);
            }
        }

        if (generated) {
            newPart = true;
            cx.addDataPoint(existingFormat);
        }

        if (localFormat == null) {
            localFormat = copyChartFormat(cx, seriesFormat,
                (short) sn, (short) dp);
            cx.getSeries(sn).addPointFormat(localFormat);
        }

        AttachedLabel localFmtPart = localFormat.attachedLabel;
        if (localFmtPart == null) {
            fillMissingFormat(localFormat, seriesFormat);
            localFmtPart = localFormat.attachedLabel;
        }

        localFmtPart.setLegendVisible(value);

        boolean visible = hasAnyAttribute(cx, sn, dp);
        if (!visible) {
            restoreCell(cx, sn, dp);
        }

        updateCellFormat(cx, sn, dp, shade);

        if (dp < 0) {
            int childCount = cx.elements.pointFormats.size();
            for (int i = 0; i < childCount; i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellHighlight(cx, sn, ln.pointIndex, value);
                }
            }

            int dataPointCount = cx.elements.pointLabels.size();
            for (int i = 0; i < dataPointCount; i++) {
                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln = chartPoint == null ? null : chartPoint.pointKey;

                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellHighlight(cx, sn, ln.pointIndex, value);
                }
            }
        }

        return newPart;
    }
    
    /**
     * Sets the text flag for the specified cell. 
     */
    public static boolean setCellTitle(ChartContext cx,
                                          int sn,
                                          int dp,
                                          boolean value) {

        // Writes the text fill flag of a point in the same sequence as setCellBorder, except for
        // how a missing attached label is made.
        boolean anyAttribute = hasAnyAttribute(cx, sn, dp);
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        boolean generated = existingFormat == null;
        DataFormat localFormat = findSeriesFormat(cx, sn, dp, false);
        // series part
        DataFormat seriesFormat =
                      findSeriesFormat(cx, sn, -1, true);

        boolean newPart = false;

        boolean shade =
            hasShadeAtCell(cx, sn, dp);

        if (existingFormat != null) {
            existingFormat.pointFormat.textFill = value;

            if (value) {
                existingFormat.pointFormat.deleted = false;
            }

            if (existingFormat.label != null &&
                existingFormat.label.labelOption != null) {

                existingFormat.label.labelOption.setTextFill(value);
            }

        }

        if (localFormat != null) {
            AttachedLabel fmtPart = localFormat.attachedLabel;

            if (fmtPart != null) {
                fmtPart.setTextFill(value);
            }
        }

        if (existingFormat == null) {
            existingFormat =
                createCellFormat(cx, null,
                    (short) 4, (short) sn, (short) dp);
            existingFormat.pointFormat.textFill = value;

            if (dp >= 0) {
                copyInheritedRef(cx, sn, existingFormat, null);
            }
        }

        if (anyAttribute && existingFormat.label == null) {
            ChartPoint ei = createLabelPart(cx, 2);
            applyCellFlags(cx, sn, dp, ei.labelOption, existingFormat.pointFormat);
            existingFormat.pointFormat.textFill = value;
            ei.labelOption.setTextFill(value);

            existingFormat.label = ei;

            ChartPoint currentEi = cx.getCellLabel(sn, dp);

            if (currentEi != null) {
                cx.removeLabel(currentEi);
            }
        }

        if (generated) {
            newPart = true;
            cx.addDataPoint(existingFormat);
        }

        if (localFormat == null) {
            localFormat = copyChartFormat(cx, seriesFormat,
                (short) sn, (short) dp);
            cx.getSeries(sn).addPointFormat(localFormat);
        }

        // A missing attached label is created directly. If the point format also lacks an area
        // record, fillMissingFormat fills the empty records and replaces that label with another
        // new one, so the reference is read again before use.
        AttachedLabel localFmtPart = localFormat.attachedLabel;
        if (localFmtPart == null) {
            localFmtPart = new AttachedLabel();
            localFormat.attachedLabel = localFmtPart;

            if (localFormat.areaFormat == null) {
                fillMissingFormat(localFormat, seriesFormat);
                localFmtPart = localFormat.attachedLabel;
            }

        }

        localFmtPart.setTextFill(value);

        boolean visible = hasAnyAttribute(cx, sn, dp);
        if (!visible) {
            restoreCell(cx, sn, dp);
        }

        updateCellFormat(cx, sn, dp, shade);

        if (dp < 0) {
            int childCount = cx.elements.pointFormats.size();
            for (int i = 0; i < childCount; i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellTitle(cx, sn, ln.pointIndex, value);
                }
            }

            int dataPointCount = cx.elements.pointLabels.size();
            for (int i = 0; i < dataPointCount; i++) {
                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln = chartPoint == null ? null : chartPoint.pointKey;

                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellTitle(cx, sn, ln.pointIndex, value);
                }
            }
        }

        return newPart;
    }
    
    /**
     * Writes the formatted flag of a point. Nothing happens unless some point flag resolves on.
     * The flag goes on the point's own data point, or else on the data point of its separate
     * label.
     */
    public static void setCellWrap(ChartContext cx, 
                                      int sn, 
                                      int dp, 
                                      boolean value) {

        if (!hasAnyAttribute(cx, sn, dp)) {
            return;

        }
        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        ChartPoint existingGrpFormat = findCellGroup(cx, sn, dp, false);

        if (existingFormat != null) {
            existingFormat.pointFormat.formatted = value;

        }
        else if (existingGrpFormat != null && existingGrpFormat.dataPoint != null) {
            existingGrpFormat.dataPoint.pointFormat.formatted = value;

        }
        else {
            // create the cell records with the current flags first
            boolean lg = isTextVisibleAt(cx, sn, dp);
            boolean lx = hasBorderAt(cx, sn, dp);
            boolean le = hasShadowAt(cx, sn, dp);
            boolean lp = hasShadeAtCell(cx, sn, dp);
            boolean ly = hasPatternAt(cx, sn, dp);

            // All five flags are resolved before any is written, so these calls store the values
            // the point showed beforehand rather than values changed by the earlier calls.
            // Together they create the point's own records.
            setCellTitle(cx, sn, dp, lg);
            setCellBorder(cx, sn, dp, lx);
            setCellHighlight(cx, sn, dp, le);
            setCellVisible(cx, sn, dp, lp);
            setCellInverted(cx, sn, dp, ly);

            // Looked up again, because the five calls may have created or replaced the records.
            DataPoint existingFormat2 = findCellFormat(cx, sn, dp, false);
            ChartPoint existingGrpFormat2 = findCellGroup(cx, sn, dp, false);

            if (existingFormat2 != null) {
                existingFormat2.pointFormat.formatted = value;
            }
            else if (existingGrpFormat2 != null) {
                existingGrpFormat2.dataPoint.pointFormat.formatted = value;
            }

            if (dp >= 0) {
                copyInheritedRef(cx, sn, existingFormat2, existingGrpFormat2);
            }
        }

        if (dp < 0) {
            int childCount = cx.elements.pointFormats.size();
            for (int i = 0; i < childCount; i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellWrap(cx,
                            sn, ln.pointIndex, value);
                }
            }

            int dataPointCount = cx.elements.pointLabels.size();
            for (int i = 0; i < dataPointCount; i++) {
                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln =
                        (chartPoint == null) ? null : chartPoint.pointKey;

                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellWrap(cx,
                            sn, ln.pointIndex, value);
                }
            }
        }
    }

    /**
     * Stores value as the separator of a point, following the pattern of setCellWrap. It requires
     * some point flag to be on, writes to the data point's label option or else the separate
     * label's, and otherwise first builds the point's records from the resolved flags.
     * getSeparatorAt returns whatever is stored, so an empty string stays empty there.
     */
    public static void setCellText(ChartContext cx, 
                                   int sn, 
                                   int dp, 
                                   String value) {

        if (!hasAnyAttribute(cx, sn, dp)) {
            return;
        }

        DataPoint existingFormat = findCellFormat(cx, sn, dp, false);
        ChartPoint existingGrpFormat = findCellGroup(cx, sn, dp, false);

        if (existingFormat != null && existingFormat.label != null
                && existingFormat.label.labelOption != null) {
            existingFormat.label.labelOption.setSeparator(value);
        }
        else if (existingGrpFormat != null && existingGrpFormat.labelOption != null) {
            existingGrpFormat.labelOption.setSeparator(value);
        }
        else {
            // create the cell records with the current flags first
            boolean lg = isTextVisibleAt(cx, sn, dp);
            boolean lx = hasBorderAt(cx, sn, dp);
            boolean le = hasShadowAt(cx, sn, dp);
            boolean lp = hasShadeAtCell(cx, sn, dp);
            boolean ly = hasPatternAt(cx, sn, dp);

            setCellTitle(cx, sn, dp, lg);
            setCellBorder(cx, sn, dp, lx);
            setCellHighlight(cx, sn, dp, le);
            setCellVisible(cx, sn, dp, lp);
            setCellInverted(cx, sn, dp, ly);

            DataPoint existingFormat2 = findCellFormat(cx, sn, dp, false);
            ChartPoint existingGrpFormat2 = findCellGroup(cx, sn, dp, false);

            if (existingFormat2 != null && existingFormat2.label != null
                    && existingFormat2.label.labelOption != null) {
                existingFormat2.label.labelOption.setSeparator(value);
            }
            else if (existingGrpFormat2 != null
                    && existingGrpFormat2.labelOption != null) {
                existingGrpFormat2.labelOption.setSeparator(value);
            }

            if (dp >= 0) {
                copyInheritedRef(cx, sn, existingFormat2, existingGrpFormat2);
            }
        }

        if (dp < 0) {
            int childCount = cx.elements.pointFormats.size();
            for (int i = 0; i < childCount; i++) {
                ObjectLink ln = cx.seriesEntry(i).pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellText(cx, sn, ln.pointIndex, value);
                }

            }

            int dataPointCount = cx.elements.pointLabels.size();
            for (int i = 0; i < dataPointCount; i++) {
                DataPoint chartPoint = cx.getDataPoint(i).dataPoint;
                ObjectLink ln =
                    chartPoint == null ? null : chartPoint.pointKey;
                if (ln == null) {
                    continue;
                }

                if (ln.seriesIndex == sn && ln.pointIndex >= 0) {
                    setCellText(cx, sn, ln.pointIndex, value);
                }
            }
        }
    }

    /**
     * Copies the cell info of the series level records to the given cell records.
     */
    private static void copyInheritedRef(ChartContext cx,
                                         int sn,
                                         DataPoint existingFormat,
                                         ChartPoint existingGrpFormat) {

        // The series-level records are looked up without adapting. Cell info from the series data
        // point is copied first, then from the series label's data point, which overrides it when
        // both have some. Each target receives its own clone, so later edits on the point leave
        // the series info unchanged.
        DataPoint globalFormat = findCellFormat(cx, sn, -1, false);
        ChartPoint parentLabel = findCellGroup(cx, sn, -1, false);

        if (globalFormat != null && globalFormat.cellInfo != null) {
            if (existingFormat != null) {
                // make a deep copy
                existingFormat.cellInfo = (CellInfo2) globalFormat.cellInfo
                                .clone();
            }

            if (existingGrpFormat != null
                    && existingGrpFormat.dataPoint != null) {
                // make a deep copy
                existingGrpFormat.dataPoint.cellInfo = (CellInfo2) globalFormat.cellInfo
                                .clone();
            }

        }

        if (parentLabel != null && parentLabel.dataPoint != null
                           && parentLabel.dataPoint.cellInfo != null) {
            if (existingFormat != null) {
                // make a deep copy
                existingFormat.cellInfo = (CellInfo2) parentLabel.dataPoint.cellInfo
                                .clone();
            }

            if (existingGrpFormat != null
                    && existingGrpFormat.dataPoint != null) {
                // make a deep copy
                existingGrpFormat.dataPoint.cellInfo = (CellInfo2) parentLabel.dataPoint.cellInfo
                        .clone();
            }

        }

    }

    /**
     * Convenience method for creating an empty format.
     */
    private static DataPoint createCellFormat(ChartContext cx,
                                              String formulaPosition,
                                              short klass,
                                              short row,
                                              short column) {

        // Builds a bare data point. A key with link type 4 is attached only when the series index
        // is not negative, with column as the point index. For example, (3, -1) gives a
        // series-level key and (-1, 0) gives none.
        DataPoint cellInfo = new DataPoint(cx);

        if (row >= 0) {
            ObjectLink objectKey = new ObjectLink();
            objectKey.linkType = 4;
            objectKey.seriesIndex = row;
            objectKey.pointIndex = column;

            cellInfo.pointKey = objectKey;
        }

        return cellInfo;
    }
    
    /**
     * Sets the fill color.
     */
    public static void setFillColor(AxisFormatRecord axisFormat, MSOColor color,
                                    ColorTable clrTab, ShapeContainer graphic) {
        
        // The color is resolved to RGB against graphic and reduced to the nearest palette index.
        // The record stores the index, the palette color at that index, and the original color, so
        // the exact color is kept next to its palette approximation.
        byte colorIndex = clrTab.getNearestIndex(color.getRGB(graphic, 0xff));
        axisFormat.colorIndex = (short) colorIndex;
        axisFormat.color = clrTab.getColor(colorIndex);
        axisFormat.msoColor = color;
    }
    
    /**
     * Sets the line color, either the main one or the second one.
     */
    public static void setLineColor(BorderRecord borderRecord, MSOColor color,
                           ColorTable clrTab, ShapeContainer graphic, boolean mainLine) {
        
        // Same color resolution as setFillColor. mainLine selects the primary color fields;
        // otherwise the second color fields are written.
        byte colorIndex = clrTab.getNearestIndex(color.getRGB(graphic, 0xff));
        if (mainLine) {
            borderRecord.colorIndex = (short) colorIndex;
            borderRecord.color = clrTab.getColor(colorIndex);
            borderRecord.msoColor = color;
        } else {
            borderRecord.secondColorIndex = (short) colorIndex;
            borderRecord.secondColor = clrTab.getColor(colorIndex);
            borderRecord.secondMsoColor = color;
        }
    }
    
    /**
     * Convenience method for creating an empty format.
     */
    public static DataFormat createFormat(ChartContext cx, short other, short refs) {

        // refs becomes the info index. other becomes the chart type, set both through setChartType
        // and directly on info.type.
        DataFormat formatStruct = new DataFormat(cx);
        formatStruct.info.index = refs;
        formatStruct.setChartType(other);

        formatStruct.info.type = other;

        return formatStruct;
    }
}
