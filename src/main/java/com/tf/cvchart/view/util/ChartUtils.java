/*
 * Static helpers that turn chart model data into view text and layout choices: a point's
 * data-label text, a numeric label-position code for a group, a trend line's category-axis label,
 * formatted date values, rounding of values below 1, and a check that surface and bubble charts
 * have enough groups. Apart from the three shared date formats, the methods keep no state and read
 * everything from the view, context or controller they are given. The date formats are created on
 * the first formatDateValue call while holding the class lock. After that, that method only picks
 * among them or among the view's format list.
 */
package com.tf.cvchart.view.util;

import com.tf.common.manager.StringManager;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.exception.InsufficientBubbleDataException;
import com.tf.cvchart.doc.exception.InsufficientSurfaceDataException;
import com.tf.cvchart.doc.rec.SeriesTrend;
import com.tf.cvchart.doc.util.ChartStrings;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.ctrl.ChartController;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.FormatParser;
import com.tf.spreadsheet.doc.format.FormatList;
import com.tf.spreadsheet.doc.format.NumberFormat2;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * This class provides some helper methods for the chart view.
 * 
 */
public class ChartUtils {
    
    /**
     * Shared date formats, null until the first formatDateValue call creates all three together;
     * later calls reuse them.
     */
    private static NumberFormat2 shortDateFormat;
    private static NumberFormat2 yearMonthFormat;
    private static NumberFormat2 yearFormat;
    
    /**
     * Returns the label text of this data point.
     * 
     * @param dataPoint The data point of which label text is returned.
     * @param view The view component.
     */
    public static String getDataLabelText(DataPoint dataPoint, ChartView view) {
        ChartContext context = view.getChartContext();
        Workbook book = view.getDocument().getWorkbook();

        // only show custom text
        if (dataPoint.textRecord != null) {
            // Custom text takes priority over every computed label, whatever the point key says.
            return dataPoint.textRecord.text;
        }

        String str = "";

        if (dataPoint.pointKey != null) {
            short seriesIndex = dataPoint.pointKey.seriesIndex;
            short pointIndex = dataPoint.pointKey.pointIndex;
            // Type 4 points show their formatted calculated value rather than a name.
            boolean isCalc = (dataPoint.pointKey.type == 4) ? true : false;
            if (isCalc) {
                // use real value
                Double[] values = context.getValues(seriesIndex);
                // Returns "" when the series has no values, the index is past the end, or the
                // entry is null; e.g. 3 values and pointIndex 3 gives 3 - 1 < 3, so "".
                if (values == null || values.length - 1 < pointIndex
                        || values[pointIndex] == null) {
                    return str;
                }
                return NumberFormat2.format(values[pointIndex], false);
            } else if (dataPoint.pointKey.type == 3
                    || dataPoint.pointKey.type == 2
                    || dataPoint.pointKey.type == 7) {
                final String spc = "   ";
                // Both placeholders are replaced with empty text, so the template's leftover
                // spaces are trimmed and collapsed below.
                str = StringManager.getString(StringManager.getString(
                        ChartStrings.TYPE_NAMES[8],
                        "PRIMARY", ""), "TYPE", "");
                while (str.startsWith(" ")) {
                    str = str.substring(1, str.length());
                }
                while (str.endsWith(" ")) {
                    str = str.substring(0, str.length() - 1);
                }
                // Triples are replaced before doubles, each in a single pass; e.g. four spaces
                // become two here and one after the next replace.
                if (str.contains(spc)) {
                    str = str.replace(spc, " ");
                }
                final String dspc = "  ";
                if (str.contains(dspc)) {
                    str = str.replace(dspc, " ");
                }
                return str;

            } else if (dataPoint.pointKey.isMultiSeries()) {
                // Any series count other than one, zero included, gives the generic name in
                // TYPE_NAMES[5].
                if (context.seriesList.size() != 1) {
                    return ChartStrings.TYPE_NAMES[5];
                }

                byte type = context.getGroup(0).getType();
                // With one series but several groups, the generic name is still used unless the
                // first group's type is 4 or 15.
                if (context.getGroupCount() > 1 && type != 4
                        && type != 15) {
                    return ChartStrings.TYPE_NAMES[5];
                }
            }
            
            // check series name
            str = context.getSeriesName(book, seriesIndex, true);
            if (str != null) {
                return str;
            }
        }
        return "";
    }

    /**
     * Returns 0, 1 or 2 from checks in fixed order, and the first one that holds wins. More than
     * one series in the context gives 0, then overlap gives 1, surface 2, stacked groups 1 when
     * percent and 0 otherwise. Last, type 1, not stacked and percent gives 1. E.g. a single-series
     * percent-stacked group yields 1.
     */
    public static byte getLabelPosition(ChartView view, ChartGroup group, int type,
            boolean stacked) {
        boolean isPercentStacked = group.chartType.isPercent();
        boolean isStacked = group.isStacked();
        boolean isOverlap = group.isOverlap();
        boolean isSurface = group.isSurface();
        if (view.getChartContext().seriesList.size() > 1) {
            return 0;
        } else if (isOverlap) {
            return 1;
        } else if (isSurface) {
            return 2;
        } else if (isStacked) {
            if (isPercentStacked) {
                return 1;
            } else {
                return 0;
            }
        } else if (type == 1 && !stacked && isPercentStacked) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Builds "<trend name> (<category label>)". Type 0 picks CATEGORY_LABELS[1] when value is 1,
     * else [0]; type 4 puts the value into PERIOD, e.g. value 3 gives that label with PERIOD
     * replaced by "3". An unknown type leaves the name empty, giving " (label)".
     */
    public static String formatCategoryLabel(ChartView view, SeriesTrend trend, int categoryIndex) {
        String trendText = "";
        switch (trend.type) {
            case 0:
                trendText = trend.value == 1 ? ChartStrings.CATEGORY_LABELS[1]
                        : ChartStrings.CATEGORY_LABELS[0];
                break;
            case 1:
                trendText = ChartStrings.CATEGORY_LABELS[2];
                break;
            case 2:
                trendText = ChartStrings.CATEGORY_LABELS[3];
                break;
            case 3:
                trendText = ChartStrings.CATEGORY_LABELS[4];
                break;
            case 4:
                trendText = StringManager.getString(
                        ChartStrings.CATEGORY_LABELS[5],
                        "PERIOD", String.valueOf(trend.value));
                break;
            default:
                break;
        }
        // + " (" + category label text + ")"
        String categoryLabelText = view.getChartText(categoryIndex, true);
        trendText = trendText + " (" + categoryLabelText + ")";

        return trendText;
    }

    /**
     * Rounds values below 1 to the decimal scale of the given step.
     *
     * @param value the value to round
     * @param step min step value between data points
     * 
     * @return rounded value
     */
    public static final double roundToSignificant(double value, double step) {
        // Values of magnitude 1 or more are returned untouched.
        if (Math.abs(value) >= 1) {
            return value;
        }
        // The scale comes from the step's decade: step 0.05 gives log10 about -1.3, floor -2,
        // scale 2, so 0.12345 becomes 0.12 (HALF_EVEN). A step of 10 gives scale -1, which rounds
        // any value below 1 to 0.
        int exponent = (int) Math.floor(Math.log10(step));
        return new BigDecimal(value).setScale(-exponent, RoundingMode.HALF_EVEN).doubleValue();
    }
    
    public static String formatDateValue(int axisType, double value, 
                                         boolean shortDate, ChartController contr, short datesGroup) {
        ChartView view = contr.getView();
        FormatList formats = view.getFormatList();
        FormatParser parser = view.getFormatParser();
        // The class lock makes the null check and the creation of all three formats one step, so
        // checking shortDateFormat alone is enough.
        synchronized(ChartUtils.class) {
            if (shortDateFormat == null) {
                shortDateFormat = new NumberFormat2("yy-mm-dd", parser.parse("yy-mm-dd"));
                yearMonthFormat = new NumberFormat2("yyyy-mm", parser.parse("yyyy-mm"));
                yearFormat = new NumberFormat2("yyyy", parser.parse("yyyy"));
            }
        }
        // An axisType past the end of the format list falls back to entry 0.
        if (formats.size() - 1 < axisType) {
            axisType = 0;
        }
        // With shortDate, datesGroup 0 gives yy-mm-dd, 1 gives yyyy-mm and any other value gives
        // yyyy; otherwise the axis entry of the view's list is used.
        NumberFormat2 format = shortDate ? 
            (datesGroup == 0 ? 
                 shortDateFormat : ( datesGroup == 1 ?
                                         yearMonthFormat : yearFormat
                 )
            ) : (NumberFormat2) formats.get(axisType);

        char[] charArray = parser.format(format.pattern, value, view.getLocale());
        // A null result from the parser becomes "".
        return charArray == null ? "" : new String(charArray);
        
    }
    
    /**
     * Only surface and bubble charts are checked, by the kind of series 0 in group 0. Surface
     * needs at least 2 groups. Bubble needs at least one group, and with exactly one, the format
     * type of getGroupAt(0) must not be 1.
     */
    public static void validateChartData(ChartContext chartContext) throws InsufficientBubbleDataException, InsufficientSurfaceDataException {
        ChartGroup firstSeries = chartContext.getGroup(0).getSeries(0);
        int groupCount = chartContext.getGroupCount();
        if (firstSeries.isSurface()) {
            if (groupCount < 2) {
                throw new InsufficientSurfaceDataException();
            }
        } else if (firstSeries.isBubble()) {
            if (groupCount <= 0) {
                throw new InsufficientBubbleDataException();
            } else if (groupCount == 1) {
                if (chartContext.getGroupAt(0).format.type == 1) {
                    throw new InsufficientBubbleDataException();
                }
            }
        }
    }
}
