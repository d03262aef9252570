/*
 * Fits a trendline to one chart series and prepares what the renderer and the equation label need.
 * The constructor finds the series in the group's data, fetches its y and x values, and fits a
 * straight line, polynomial, logarithmic, exponential or power curve, or takes a moving average,
 * chosen by the trend options' type. Each branch fills sampleX/sampleY with the points to draw and
 * coefficients with the fitted constants. buildEquation then turns the constants into text through
 * formatNumber and formatSigned. updateTrendline, called after construction, attaches a label
 * controller showing that text and sets a superscript run for the exponent of exponential and
 * power equations.
 */
package com.tf.cvchart.view.ctrl;

import java.text.NumberFormat;

import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.spreadsheet.doc.text.FontRun;

public final class TrendlineController extends ChartController {
    /**
     * point count for curved fits; the straight line uses 2, since its two end points define it.
     */
    private static int sampleCount = 20;  
    public static java.awt.BasicStroke defaultStroke = new java.awt.BasicStroke(4.0f);
        
    // calculated information
    public java.awt.Shape bounds;
    public java.awt.geom.GeneralPath outline;
        
    /**
     * span of the sampled curve, set only when sampleX is not null.
     */
    public double firstX;
    public double lastX;
    public double minY;
    public double maxY;    
    
    /**
     * the series' data, with x replaced by point numbers 1..n on category charts.
     */
    private double[] xValues;
    private double[] yValues;

    /**
     * points the renderer draws, evenly spaced for fitted curves or one per window for a moving
     * average.
     */
    public double[] sampleX;
    public double[] sampleY;    
    
    /**
     * stays empty for a moving average, for polynomials above order 1, and when the fit is
     * skipped.
     */
    String equationText;
    
    /**
     * for the straight-line fits coefficients[0] is the intercept or factor and coefficients[1]
     * the slope or exponent; for polynomials index i multiplies x to the power i.
     */
    private double[] coefficients;
    private double fixedIntercept;
    
    public TrendlineController(com.tf.cvchart.doc.ChartBase chartBase, ChartController parent) {
        super(chartBase, parent);
        
        // get the data
        // the series it hangs on (SeriesParent: one-based in the chart's list), among its group's
        com.tf.cvchart.doc.ChartSeries2 trendSeries = (com.tf.cvchart.doc.ChartSeries2) model;
        com.tf.cvchart.view.ctrl.data.ChartData cache = ((ChartGroupController) this.parent).data;
        int seriesCount = 0;
        // Stops on the cache series that is the trendline's parent series; when none matches it
        // stops on the last series instead of running past the end.
        while (seriesCount < cache.getSeriesCount() - 1
                && cache.getSeries(seriesCount) != trendSeries.context.getSeries(trendSeries.seriesParent.seriesIndex - 1)) {
            seriesCount++;
        }

        this.yValues = fetchValues((byte) 0, seriesCount, cache);
        // the x of a point of a category chart is its number, 1 to n
        this.xValues = fetchValues((byte) 1, seriesCount, cache);
        // x values are only kept for scatter groups with one x per y; otherwise x becomes 1, 2,
        // ... n, e.g. three points give x = 1, 2, 3.
        if (!((ChartGroupController) this.parent).getGroup().isScatter() || this.xValues.length != this.yValues.length) {
            this.xValues = new double[this.yValues.length];
            for (int i = 0; i < this.xValues.length; i++) {
                this.xValues[i] = i + 1;
            }
        }
        
        this.equationText = "";
        
        // exponential and power trendlines need positive y values
        boolean seriesGood = true;
        byte trendlineType = this.getOptions().type;
        // Types 1 (exponential) and 3 (power) take logarithms of y, so any zero or negative y
        // skips the fit and leaves sampleX null.
        if (trendlineType == 1 || trendlineType == 3){
            int yi = this.yValues == null ? 0 : this.yValues.length;
            for (int i = 0; i < yi; i++){
                if (this.yValues[i] <= 0){
                    seriesGood = false;
                    break;
                }
            }
        }
        // depending upon the trendline, calculate the data for it
        if (seriesGood){
            byte method = trendlineType;
            double[] xVals, yVals, coeff;
            com.tf.cvchart.doc.rec.SeriesTrend trend;
            switch (method){
                case 0:
                    trend = this.getOptions();
                    byte order = trend.order;
                    this.fixedIntercept = trend.intercept;
                    // order 1 fits y = a + bx, honouring a fixed intercept when the option is not
                    // NaN.
                    if (order == 1){  // linear polynomial
                        coeff = fitLine(this.xValues, this.yValues, this.fixedIntercept);
                        this.sampleX = sampleRange(this.xValues, 2);
                        this.sampleY = new double[this.sampleX.length];
                        for (int i = 0; i < sampleX.length; i++){
                            sampleY[i] = coeff[0] + coeff[1] * sampleX[i];
                        }
                        this.coefficients = coeff;
                        this.equationText = buildEquation(method);
                        break;
                    }
                    
                    // higher orders ignore the fixed intercept and solve the
                    // normal equations by Gaussian elimination
                    xVals = this.xValues;
                    yVals = this.yValues;
                    // Example for order 2: bb = 3 unknowns, and l is 3 by 4, holding the normal
                    // equations with their right-hand side in the last column.
                    coeff = new double[order + 1];
                    int bb = order + 1, size = xVals.length, sz = bb+1;
                    double sum = 0;
                    double[][] matrix = new double[size][bb];
                    double[][] l = new double[bb][sz];
                    
                    // set up the x-matrix for normal equation
                    for (int row = 0; row < size; row++){
                        // each row is 1, x, x², ... up to x to the power order for one data point.
                        for (int col = 0; col < bb; col++){
                            if (col == 0){
                                matrix[row][col] = 1;
                            }else{
                                matrix[row][col] = Math.pow(xVals[row], col);
                            }
                        }
                    }
                    
                    // multiply the transposed x-matrix with the x-matrix
                    for (int i = 0; i < bb; i++){
                        // l[i][j] becomes the sum over all points of x to the power i+j.
                        for (int j = 0; j < bb; j++){
                            sum = 0.0;
                            for (int col = 0; col < size; col++){
                                sum += matrix[col][i] * matrix[col][j];
                            }
                            l[i][j] = sum;
                        }
                    }
                    
                    // append the transposed x-matrix times y as the last column
                    for (int i = 0; i < bb; i++){
                        // l[i][bb] becomes the sum over all points of y times x to the power i.
                        sum = 0.0;
                        for (int row = 0; row < size; row++){
                            sum += matrix[row][i] * yVals[row];
                        }
                        l[i][bb] = sum;
                    }
                    
                    int pivot;
                    // we conduct triangulation directly
                    for (int i = 0; i < order; i++) { // for every column
                        // rows below row i are reduced using row i, with no row swapping; entries
                        // left of the pivot are never cleared, but back substitution reads only
                        // columns right of the diagonal.
                        pivot = i + 1; // the next row is the pivot
                        for (int row = pivot; row < bb; row++) { 
                            // for every row below the pivot...
                            for (int col = pivot; col < sz; col++) { 
                                // for every corresponding column in pivot [row reduction]
                                l[row][col] = l[row][col] - l[i][col]/l[i][i] * l[row][i];
                            }
                        }
                    }
                    
                    // back substitution starts from the last row; an infinite top coefficient from
                    // a zero divisor is replaced by 0.
                    coeff[order] = l[order][order + 1] / l[order][order];
                    if (coeff[order] == Double.POSITIVE_INFINITY || coeff[order] == Double.NEGATIVE_INFINITY){
                        coeff[order] = 0;
                    }
                    for (int row = order - 1; row >= 0; row--) {
                        sum = 0.0;
                        for (int col = row + 1; col < bb; col++) {
                            sum += l[row][col] * coeff[col]; // add on independent non-zero factor multiplied by solved values for each factor
                        }
                        coeff[row] = (l[row][bb] - sum) / l[row][row];
                    }

                    this.coefficients = coeff;
                    
                    // the fitted polynomial is evaluated as the sum of coeff[i]·x^i at each of the
                    // 20 sample points.
                    this.sampleX = sampleRange(this.xValues, sampleCount);
                    this.sampleY = new double[this.sampleX.length];
                    coeff = this.coefficients;
                    xVals = this.sampleX;
                    if (xVals != null && coeff != null){
                        yVals = new double[xVals.length];
                        for (int j = 0; j < xVals.length; j++){
                            yVals[j] = 0;
                            for (int i = 0; i < coeff.length; i++){
                                yVals[j] += coeff[i] * Math.pow(xVals[j], i);
                            }
                        }
                    }else{
                        yVals = null;
                    }
                    this.sampleY = yVals;
                    this.equationText = buildEquation(method);
                    break;
                case 2:
                    yVals = this.yValues;
                    xVals = logValues(this.xValues);
                    
                    // the logarithmic fit is y = a + b·ln(x), a straight-line fit of y against
                    // ln(x) with a free intercept.
                    coeff = fitLine(xVals, yVals, Double.NaN);
                    
                    this.coefficients = coeff;
                    this.sampleX = sampleRange(this.xValues, sampleCount);
                    this.sampleY = new double[this.sampleX.length];
                    coeff = this.coefficients;
                    xVals = this.sampleX;
                    if (xVals != null){
                        yVals = new double[xVals.length];
                        for (int j = 0; j < xVals.length; j++){
                            yVals[j] = coeff[0] + coeff[1] * Math.log(xVals[j]);
                        }
                    }else{
                        yVals = null;
                    }
                    this.sampleY = yVals;
                    this.equationText = buildEquation(method);
                    break;
                case 1:
                    // the exponential fit is y = a·e^(bx), found as a straight-line fit of ln(y)
                    // against x.
                    yVals = logValues(this.yValues);
                    xVals = this.xValues;
                    this.fixedIntercept = this.getOptions().intercept;
                    
                    // the fixed intercept is moved into log space; NaN stays NaN and gives a free
                    // fit.
                    coeff = fitLine(xVals, yVals, Math.log(this.fixedIntercept));
                    // the intercept comes back from log space as the factor a.
                    coeff[0] = Math.pow(Math.E, coeff[0]);
                    
                    this.coefficients = coeff;
                    this.sampleX = sampleRange(this.xValues, sampleCount);
                    this.sampleY = new double[this.sampleX.length];
                    coeff = this.coefficients;
                    xVals = this.sampleX;
                    if (xVals != null){
                        yVals = new double[xVals.length];
                        for (int j = 0; j < xVals.length; j++){
                            yVals[j] = coeff[0] * Math.pow(Math.E, coeff[1] * xVals[j]);
                        }
                    }else{
                        yVals = null;
                    }
                    this.sampleY = yVals;
                    
                    this.equationText = buildEquation(method);
                    break;
                case 3:
                    // the power fit is y = a·x^b, a straight-line fit of ln(y) against ln(x).
                    yVals = logValues(this.yValues);
                    xVals = logValues(this.xValues);
                    
                    coeff = fitLine(xVals, yVals, Double.NaN);
                    coeff[0] = Math.pow(Math.E, coeff[0]);
                    
                    this.coefficients = coeff;
                    this.sampleX = sampleRange(this.xValues, sampleCount);
                    this.sampleY = new double[this.sampleX.length];
                    coeff = this.coefficients;
                    xVals = this.sampleX;
                    if (xVals != null){
                        yVals = new double[xVals.length];
                        for (int j = 0; j < xVals.length; j++){
                            if (coeff[0] == 0){
                                yVals[j] = 0;
                            }else{
                                yVals[j] = coeff[0] * Math.pow(xVals[j], coeff[1]);
                            }
                        }
                    }else{
                        yVals = null;
                    }
                    this.sampleY = yVals;
                    
                    this.equationText = buildEquation(method);
                    break;
                case 4:
                    trend = this.getOptions();
                    // for moving averages the order field holds the period; a period larger than
                    // the count minus 1 drops to 2.
                    byte period = trend.order;
                    if (period > this.xValues.length - 1){
                        period = 2;
                    }
                    
                    // one average per full window, e.g. 5 points with period 3 give 3 averages.
                    int cnt = this.xValues.length - period + 1;
                    if (cnt < 1){
                        break;
                    }
                    this.sampleX = new double[cnt];
                    this.sampleY = new double[cnt];
                    double current;
                    for (int i = 0; i < cnt; i++){
                        current = 0;
                        // window i covers y[i] to y[i+period-1] and is plotted at the x of its
                        // last point; with period 3, i = 0 averages y[0], y[1] and y[2] at x[2].
                        int vtStart = period + i - 1;
                        int vtEnd = vtStart - period;
                        
                        for (int j = vtStart; j > vtEnd; j--){
                            current += this.yValues[j];
                        }
                        this.sampleX[i] = this.xValues[vtStart];
                        this.sampleY[i] = current / period;
                    }
                    
                    this.coefficients = null;
                    break;
                default:
                    break;
            } 
        }
        
        // pre-calculate the range of the sampled trendline
        if (this.sampleX != null){
            // range of the sampled curve, taken from sampleX's ends and from a sorted copy of
            // sampleY.
            this.firstX = this.sampleX[0];
            this.lastX = this.sampleX[this.sampleX.length -1];

            double[] tmp = com.tf.cvchart.doc.BitFlags.sortedCopy(this.sampleY);
            this.minY = tmp[0];
            this.maxY = tmp[tmp.length-1];
        }
        
        this.painter = new com.tf.cvchart.view.TrendlineRenderer(this);
    }

    /**
     * Does nothing unless the series has a trendline whose displayEquation is set and a matching
     * label exists with non-empty equation text.
     */
    public final void updateTrendline(){
        com.tf.cvchart.doc.ChartSeries2 series = (com.tf.cvchart.doc.ChartSeries2) this.model;
        if (series.trendLine != null ? series.trendLine.displayEquation : false){
            com.tf.cvchart.doc.ChartContext context = series.context;
            // the label is the first entry whose pointKey.level equals the series' position in
            // context.lines.
            int selectedSeries = context.lines.indexOf(series);
            com.tf.cvchart.doc.ChartEntryList points = context.entryList;

            // find the label that belongs to this series
            int i = 0;
            com.tf.cvchart.doc.DataPoint label;
            while (true) {
                if (i >= points.dataPoints.size()) {
                    label = null;
                    break;
                }
                label = (com.tf.cvchart.doc.DataPoint) points.dataPoints.get(i);
                if (label.pointKey.level == selectedSeries) {
                    break;
                }
                i++;
            }

            String equation = this.equationText;
            if (label != null && !equation.equals("")) {
                // exponential and power equations need a superscript exponent, so the label gets
                // two font runs.
                if (this.getOptions().type == 1 || this.getOptions().type == 3) {
                    FontRun[] textRuns = label.textRuns;
                    if (textRuns == null) {
                        FormatTable formatTable = context.sheet.getWorkbook().formatTable;

                        // the exponent gets a font derived from the label's font
                        ColumnFormat format = formatTable.get(com.tf.cvchart.doc.DataPoint.getFontIndex(label)).clone();
                        // the exponent font is the label's font set to plain, not struck out and
                        // superscript, added to the workbook's format table.
                        format.setBold(false);
                        format.setItalic(false);
                        format.setStrikeout(false);
                        format.setSuperscript(true);
                        int secondRunFont = formatTable.add(format);

                        // the superscript run starts just after the first "e" (exponential) or "x"
                        // (power); for "y = 2e 0.5x" it covers " 0.5x".
                        int secondRunIndex;
                        if (this.getOptions().type == 1) {
                            secondRunIndex = equation.indexOf("e");
                        } else {
                            secondRunIndex = equation.indexOf("x");
                        }
                        FontRun firstFormat = new FontRun((short) 0, com.tf.cvchart.doc.DataPoint.getFontIndex(label));
                        FontRun secondFormat = new FontRun((short) (secondRunIndex + 1), (short) secondRunFont);
                        label.textRuns = new FontRun[] { firstFormat, secondFormat };
                    } else if (textRuns.length > 2) {
                        // labels with more than two runs are cut back to their first two.
                        FontRun firstRun = new FontRun(textRuns[0].start, textRuns[0].font);
                        FontRun secondRun = new FontRun(textRuns[1].start, textRuns[1].font);
                        label.textRuns = new FontRun[] { firstRun, secondRun };
                    }
                }
                // the label controller is refreshed before it is added as a child.
                TrendlineLabelController labelController = new TrendlineLabelController(label, this);
                labelController.refresh();
                this.addChild(labelController);
            }
        }
    }
    
    /**
     * a missing value array gives an empty result instead of null.
     */
    private static double[] fetchValues(byte dimension, int numberPoints, com.tf.cvchart.view.ctrl.data.ChartData cache){
        Double[] values = cache.getValues(dimension, numberPoints, false);
        return com.tf.cvchart.doc.BitFlags.toDoubleArray(java.util.Arrays.asList(values == null ? new Double[0] : values));
    }
    
    /**
     * Least squares line returning {intercept, slope}. NaN asks for a free intercept from the
     * usual formula, e.g. x = 1, 2, 3 and y = 2, 4, 6 give slope 2 and intercept 0; any other
     * value keeps that intercept.
     */
    private static double[] fitLine(double[] xValues, double[] yValues, double fixedIntercept){
        if (xValues == null || yValues == null){
            return null;
        }
        double[] constants = new double[2];
        double sumX = 0, sumX2 = 0, sumXY = 0, sumY = 0;
        
        for(int i = 0; i < xValues.length; i++){
            sumX += xValues[i];    // Sum(x)
            sumY += yValues[i];    // Sum(y)
            sumXY += xValues[i] * yValues[i];
            sumX2 += Math.pow(xValues[i], 2);
        }        
        double slope;
        if (Double.isNaN(fixedIntercept)){
            double meanX = sumX / xValues.length;
            double meanY = sumY / yValues.length;
            
            slope = (xValues.length * sumXY - sumX * sumY) / (xValues.length * sumX2 - Math.pow(sumX, 2));
            fixedIntercept = meanY - meanX * slope;
        }else{
            // with the intercept b held fixed, the least squares slope is (Σxy − b·Σx) / Σx².
            slope = (sumXY - fixedIntercept * sumX) / sumX2;
        }
        constants[0] = fixedIntercept;
        constants[1] = slope;
        return constants;
    }
    
    // spreads sampleCount x values evenly over the data range,
    // extended by the trendline's backward and forward distances
    private double[] sampleRange(double[] xValues, int sampleCount){
        // Example: x = 1..5, backward 0, forward 1 and 20 samples span 1 to 6 in steps of 5/19.
        double[] newXValues = new double[sampleCount];
        
        // calculate the range of x values
        double[] xs = com.tf.cvchart.doc.BitFlags.sortedCopy(xValues);
        double xMin = xs[0] - this.getOptions().backward;
        double xMax = xs[xs.length - 1] + this.getOptions().forward;
        
        double xIncrement = (xMax - xMin) / (sampleCount - 1);
        
        for (int i = 0; i < newXValues.length; i++){
            newXValues[i] = xMin + xIncrement * i;
        }
        
        return newXValues;
    }
    
    // to calculate logarithmic trendlines, we use the logarithmic points 
    private static double[] logValues(double[] zs){
        // null passes through as null; elements are logged one by one without checks.
        if (zs == null){
            return null;
        }
        double[] ws = new double[zs.length];
        for (int j = 0; j < ws.length; j++){
            ws[j] = Math.log(zs[j]);
        }
        return ws;
    }
    
    /** A point of the trendline on the plot: x a scatter chart's x, or a category's number (1 to n). */
    public static java.awt.geom.Point2D toDisplayPoint(ChartGroupController area, double x, double y){
        // The caller's area must be a group whose parent is a PlotController.
        PlotController plot = (PlotController) area.parent;
        int count = Math.max(1, area.data.getPointCount());
        // a category x of k maps to the start of category k−1 plus half a category width, putting
        // the point at the category's centre.
        double along = area.getGroup().isScatter() ? plot.xToScreen(x)
                : plot.categoryToScreen(x - 1, count) + (plot.isHorizontal() ? plot.inner.height : plot.inner.width) / (2.0 * count);
        double value = plot.valueToScreen(y);
        // horizontal plots swap the roles, so the value axis runs along x.
        return plot.isHorizontal() ? new java.awt.geom.Point2D.Double(value, along) : new java.awt.geom.Point2D.Double(along, value);
    }
    
    /**
     * the trend options live on the series model; null when it has no trendline.
     */
    private com.tf.cvchart.doc.rec.SeriesTrend getOptions(){
        return ((com.tf.cvchart.doc.ChartSeries2) this.model).trendLine;
    }
    
    /**
     * Formats the magnitude with the US locale, then reattaches a minus sign, aiming at about five
     * significant characters.
     */
    private String formatNumber(double value){
        double x = value >= 0 ? value : (-1 * value);
        NumberFormat formatter = NumberFormat.getInstance(java.util.Locale.US);
        String result = formatter.format(x);
        
        // commas are removed before the decimal point is located, so its position counts only
        // digits.
        result = stripCommas(result);
        int decimalPos = result.indexOf(".");
        if (decimalPos != -1){
            // fewer than 3 integer digits keep 5 − position decimals, e.g. 3.14159 gives 3.1416.
            if (decimalPos < 3){
                formatter.setMaximumFractionDigits(5 - decimalPos);
                result = formatter.format(x);
            }else if (decimalPos < 5){
                // 3 or 4 integer digits keep 1 or 2 decimals, e.g. 1234.5678 gives 1234.6.
                formatter.setMaximumFractionDigits(5 - decimalPos);
                result = formatter.format(x);
                result = stripCommas(result);
            }else if (decimalPos > 7){
                // more than 7 integer digits become a mantissa digit and an exponent, e.g.
                // 12345678.9 becomes 0.123456789, then "0.1", then "1E + 7".
                x /= Math.pow(10, decimalPos);
                formatter.setMaximumFractionDigits(1);
                result = formatter.format(x);
                result = result.length() > 2 ? "" + result.charAt(2) + "E + " + (decimalPos - 1) : result + "E + " + decimalPos;
            }else{
                // 5 to 7 integer digits drop the fraction, e.g. 123456.7 gives 123456; numbers
                // printed with no decimal point skip all of these cases.
                result = result.substring(0, result.indexOf("."));
            }
        }
        
        if (value < 0){
            result = "-" + result;
        }
        return result;
    }
    
    // strips out any commas from a number that has been formatted
    private static String stripCommas(String number){
        // US grouping separators only, e.g. "12,345.6" becomes "12345.6".
        if (number.indexOf(",") != -1){
            number = number.replaceAll(",","");
        }
        
        return number; 
    }
    
    /**
     * Negative values come out as "- 1.5"; positive ones get "+ " except in exponential and power
     * equations, where the term is an exponent.
     */
    private String formatSigned(double x, byte trendType){
        String result = formatNumber(x);
        
        int valIndex = result.indexOf("-");
        if (valIndex != -1){
            return result.replaceFirst("-", "- ");
        }else if (trendType != 3 && trendType != 1){
            return "+ " + result;
        }
        
        return result;
    }
    
    /**
     * Only types 0 (order 1), 1, 2 and 3 give text; a fit that did not run leaves coefficients
     * null and returns the empty string.
     */
    private String buildEquation(byte trendType){
        String result = "";
        if (this.coefficients != null){
            switch (trendType){
                case 0:
                    if (this.getOptions().order == 1){
                        result = "y = " + formatNumber(coefficients[1]) + "x " + formatSigned(coefficients[0], trendType);
                    }
                    break;
                case 2:
                    result = "y = " + formatNumber(coefficients[1]) + "Ln(x) " + formatSigned(coefficients[0], trendType);
                    break;
                case 1:
                    // e.g. a = 2 and b = 0.5 give "y = 2e 0.5x", whose part after the "e"
                    // updateTrendline superscripts.
                    result = "y = " + formatNumber(coefficients[0]) + "e " + formatSigned(coefficients[1], trendType) + 
                    "x";
                    break;
                case 3:
                    result = "y = " + formatNumber(coefficients[0]) + "x" + formatSigned(coefficients[1], trendType);
                    break;
                case 4:
                    break;
            }
        }
        return result;
    }

}
