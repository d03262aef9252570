/*
 * Turns one chart group's series data into screen shapes inside its parent plot, and paints them.
 * Layout reads the plot's inner rectangle and axis mappings, so the plot's area and scales must be
 * set before it runs. Layout picks the pie, bar, area or line pass to fill shapes and lines, then
 * rebuilds the children that depend on those shapes (up/down bars, trendlines, data labels) and
 * finally the error bars. Paint draws up/down bars first, then the series, the error bars, and the
 * remaining children on top. getValueRange and getXRange supply the data extents that the axes
 * scale to.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.rec.BorderRecord;
import com.tf.cvchart.doc.rec.charttype.BarType;
import com.tf.cvchart.doc.rec.charttype.PieType;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.ctrl.data.ChartData;
import com.tf.cvchart.view.ctrl.util.ShapeDrawUtil;

import com.tf.spreadsheet.doc.Workbook;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * One chart group laid out in its plot: the bars, lines, areas, pie slices or markers of its
 * series, each point's shape kept in shapes[series][point] (null for a gap).
 */
public class ChartGroupController extends ChartController {

    /**
     * Series values and names for this group, built once from the context; every layout reads them
     * again.
     */
    public final ChartData data;
    /** The shape of each point, by series and point. */
    public Shape[][] shapes = new Shape[0][];
    /** The line through the points of each series (line, scatter and radar charts). */
    public Path2D[] lines = new Path2D[0];
    /** The error bars of the series' points, each a line with its caps. */
    public final ArrayList<Path2D> errorBars = new ArrayList<Path2D>();

    public ChartGroupController(ChartGroup group, ChartContext context, ChartController parent) {
        super(group, parent);
        this.data = new ChartData(context, group);
    }

    public ChartGroup getGroup() {
        return (ChartGroup) model;
    }

    /**
     * The cast assumes the parent is a PlotController, which supplies the axes and the inner
     * rectangle.
     */
    private PlotController plot() {
        return (PlotController) parent;
    }

    /**
     * The smallest and largest value the axis must show: the values themselves, or the tops and
     * bottoms of the stacks, or 0 to 100 for a percent chart.
     */
    public double[] getValueRange() {
        ChartGroup group = getGroup();
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        int points = data.getPointCount();
        // Percent charts always span 0..100, whatever the data.
        if (group.isPercent()) {
            return new double[] {0, 100};
        }
        if (group.isStacked()) {
            // Stacked: within each category, positives and negatives are summed separately, so
            // values 5, -2 and 3 stack from -2 to 8.
            for (int px = 0; px < points; px++) {
                double pos = 0, neg = 0;
                for (int sx = 0; sx < data.getSeriesCount(); sx++) {
                    Double v = data.getValue(ChartData.VALUES, sx, px, false);
                    if (v != null) {
                        if (v >= 0) pos += v; else neg += v;
                    }
                }
                lo = Math.min(lo, neg);
                hi = Math.max(hi, pos);
            }
        } else {
            for (int sx = 0; sx < data.getSeriesCount(); sx++) {
                for (int px = 0; px < points; px++) {
                    Double v = data.getValue(ChartData.VALUES, sx, px, false);
                    if (v != null) {
                        lo = Math.min(lo, v);
                        hi = Math.max(hi, v);
                    }
                }
            }
        }
        // When there are no values at all, lo stays +∞ and hi stays -∞, and 0..1 is returned
        // instead.
        if (lo > hi) {
            return new double[] {0, 1};
        }
        return new double[] {lo, hi};
    }

    /** The category axis labels: category names, or the x values of a scatter chart. */
    public String[] getCategoryLabels() {
        return data.getCategoryNames();
    }

    /** The value of a point as it is plotted (summed up the stack, or in percent). */
    private double[] stackedRange(int sx, int px) {
        ChartGroup group = getGroup();
        Double v = data.getValue(ChartData.VALUES, sx, px, false);
        // A missing value counts as 0, so its bar or point sits on its base.
        double value = v == null ? 0 : v;
        if (!group.isStacked() && !group.isPercent()) {
            // Unstacked: the point spans from the value axis's crossing value to its own value,
            // which is where bars grow from.
            return new double[] {plot().valueAxis.getCrossValue(), value};
        }
        double base = 0;
        // Only earlier series of the same sign add to the base. With values 5, -2 and 3, series 2
        // spans 5..8 and series 1 spans 0..-2; a 0 counts as positive.
        for (int i = 0; i < sx; i++) {
            Double w = data.getValue(ChartData.VALUES, i, px, false);
            if (w != null && (w >= 0) == (value >= 0)) {
                base += w;
            }
        }
        double top = base + value;
        if (group.isPercent()) {
            // Percent: both ends are scaled by the category total from ChartData, and a zero total
            // collapses the point to 0..0.
            double total = data.getPointTotal(px, true);
            if (total == 0) {
                return new double[] {0, 0};
            }
            // For example, base 5 and top 8 over a total of 20 become 25..40.
            base = base * 100 / total;
            top = top * 100 / total;
        }
        return new double[] {base, top};
    }

    @Override
    public void layout() {
        ChartGroup group = getGroup();
        int series = data.getSeriesCount();
        int points = data.getPointCount();
        // Fresh arrays on every run, so no shape from an earlier layout survives.
        shapes = new Shape[series][points];
        lines = new Path2D[series];
        // Order matters: pie is tested before bar, then area. Everything else, including scatter
        // and radar, goes through layoutLines.
        if (group.isPie()) {
            layoutPie();
        } else if (group.isBar()) {
            layoutBars();
        } else if (group.isArea()) {
            layoutAreas();
        } else {
            layoutLines();
        }
        // Children are rebuilt only after the shapes exist, because labels and error bars read
        // them.
        removeAllChildren();
        // Up/down bars need a line group with a drop-bar record and at least two series. Each
        // child of the bars is laid out after the container itself.
        if (group.isLine() && group.firstDropBar != null && data.getSeriesCount() > 1) {
            UpDownBarsController bars = new UpDownBarsController(group, this);
            bars.layout();
            for (int i = 0; i < bars.getChildCount(); i++) {
                if (bars.getChild(i) != null) {
                    bars.getChild(i).layout();
                }
            }
            addChild(bars);
        }
        // the trendlines of the group's series, with their equations
        for (ChartSeries2 aux : getGroup().context.lines) {
            // An auxiliary line belongs to this group when its parent's 1-based series index
            // (hence the -1) resolves to one of this group's series; its fit is computed before it
            // is added.
            if (aux.trendLine != null && data.getSeriesCount() > 0
                    && indexOfSeries(aux.context.getSeries(aux.seriesParent.seriesIndex - 1)) >= 0) {
                TrendlineController trend = new TrendlineController(aux, this);
                trend.updateTrendline();
                addChild(trend);
            }
        }
        // Labels are measured with getView().getMeasurer(), which ChartView.layout creates before
        // it lays out the root.
        addLabels();
        // Error bars come last, since they read the finished shapes and the plot's scale.
        layoutErrorBars();
    }

    /**
     * The error bars that hang on the group's series (SeriesErrorBar: 1 x plus, 2 x minus, 3 y
     * plus, 4 y minus; sized by a percentage of the value, a fixed value, or the standard
     * deviation or standard error of the series times the amount), from each point's value, with
     * caps unless they have none; x bars only on a scatter chart.
     */
    private void layoutErrorBars() {
        errorBars.clear();
        PlotController plot = plot();
        ChartContext context = getGroup().context;
        for (ChartSeries2 aux : context.lines) {
            // sx is -1 when the auxiliary line has no error bar or its series is not in this
            // group; skipping those also keeps the errorBar dereferences below from seeing null.
            int sx = aux.errorBar == null ? -1 : indexOfSeries(context.getSeries(aux.seriesParent.seriesIndex - 1));
            boolean alongX = aux.errorBar != null && aux.errorBar.errorBarType <= 2;
            // X error bars (types 1 and 2) apply only to scatter groups.
            if (sx < 0 || alongX && !getGroup().isScatter()) {
                continue;
            }
            double spread = 0;
            int n = 0;
            double sum = 0, squares = 0;
            // Sample standard deviation of the series' present values, used by sources 3 and 5. It
            // stays 0 with fewer than two values.
            for (int px = 0; px < data.getPointCount(); px++) {
                Double v = data.getValue(alongX ? ChartData.X_VALUES : ChartData.VALUES, sx, px, false);
                if (v != null) {
                    n++;
                    sum += v;
                    squares += v * v;
                }
            }
            if (n > 1) {
                // Values 2, 4 and 6: sum 12, squares 56, (56 - 144/3) / 2 = 4, so the spread is 2.
                spread = Math.sqrt((squares - sum * sum / n) / (n - 1));
            }
            // Odd types (1, 3) extend in the plus direction and even types (2, 4) in the minus
            // direction.
            int sign = aux.errorBar.errorBarType % 2 == 1 ? 1 : -1;
            for (int px = 0; px < shapes[sx].length; px++) {
                Double v = data.getValue(alongX ? ChartData.X_VALUES : ChartData.VALUES, sx, px, false);
                if (v == null || shapes[sx][px] == null) {
                    continue;
                }
                byte source = aux.errorBar.barsType;
                // Source 1 is a percent of |value|, so 10 on a value of 50 gives 5. Source 3 is
                // the spread times the amount, source 5 is the spread / √n, and any other source
                // uses the amount itself.
                double amount = source == 1 ? Math.abs(v) * aux.errorBar.relativeValue / 100 : source == 3 ? spread * aux.errorBar.relativeValue
                        : source == 5 ? spread / Math.sqrt(n) : aux.errorBar.relativeValue;
                // Y bars start at the plotted top, so on a stacked chart they hang from the stack
                // rather than from the raw value.
                double from = alongX ? v : stackedRange(sx, px)[1];
                Rectangle2D box = shapes[sx][px].getBounds2D();
                boolean horizontal = alongX || plot.isHorizontal();
                // The bar runs along its value direction through the centre of the point's shape.
                double across = horizontal ? box.getCenterY() : box.getCenterX();
                double a = alongX ? plot.xToScreen(from) : plot.valueToScreen(from);
                double b = alongX ? plot.xToScreen(from + sign * amount) : plot.valueToScreen(from + sign * amount);
                // Cap half-length is 1/60 of the inner height, at least 3 pixels, so a 300 px plot
                // gives 5; an uncapped bar draws a zero-length cap.
                double cap = aux.errorBar.capped ? Math.max(3, plot.inner.height / 60.0) : 0;
                Path2D.Double bar = new Path2D.Double();
                if (horizontal) {
                    bar.moveTo(a, across);
                    bar.lineTo(b, across);
                    bar.moveTo(b, across - cap);
                    bar.lineTo(b, across + cap);
                } else {
                    bar.moveTo(across, a);
                    bar.lineTo(across, b);
                    bar.moveTo(across - cap, b);
                    bar.lineTo(across + cap, b);
                }
                errorBars.add(bar);
            }
        }
    }

    /**
     * The data labels that a series' or point's format shows (AttachedLabel: value 0x1, percent
     * 0x2, category 0x10, series name 0x40), each a text of the chart (the point's or series'
     * label text, painted by CellPainter) at its label position.
     */
    private void addLabels() {
        ChartContext context = getGroup().context;
        for (int sx = 0; sx < shapes.length; sx++) {
            ChartSeries2 series = data.getSeries(sx);
            // The series' place in the context's line list, used to look up point records and
            // series names.
            int file = context.lines.indexOf(series);
            for (int px = 0; px < shapes[sx].length; px++) {
                DataFormat format = pointFormat(sx, px);
                // A point format without an attached label falls back to the series format.
                if (format == null || format.attachedLabel == null) {
                    format = series.seriesFormat;
                }
                // Points without a shape get no label, and an empty text adds no child.
                String text = format == null || format.attachedLabel == null || shapes[sx][px] == null ? ""
                        : labelText(format.attachedLabel.flags, sx, px, file);
                if (text.length() == 0) {
                    continue;
                }
                // The label record is the point's own, else the series-wide record at index -1,
                // else the context's default.
                DataPoint label = context.getDataPoint(file, px) != null ? context.getDataPoint(file, px) : context.getDataPoint(file, -1);
                TextController item = new TextController(label != null ? label : context.defaults.dataPoint, text, this);
                // placeLabel below uses item.bounds' width and height, so the label is measured
                // here first.
                item.setPosition(getView().getMeasurer(), 0, 0);
                Double v = data.getValue(ChartData.VALUES, sx, px, false);
                placeLabel(item.bounds, shapes[sx][px].getBounds2D(), label == null ? 0 : label.pointFormat.getLabelPosition(), v != null && v < 0);
                addChild(item);
            }
        }
    }

    /** The text of a point's label that shows these parts (AttachedLabel's flags). */
    String labelText(int flags, int sx, int px, int file) {
        StringBuilder text = new StringBuilder();
        Double v = data.getValue(ChartData.VALUES, sx, px, false);
        String[] categories = data.getCategoryNames();
        // Parts join with ", " in a fixed order: series name, category, value, percent.
        if ((flags & 0x40) != 0) {
            text.append(data.getSeriesName(sx, file));
        }
        // The category part is added only when the point's index has a category name.
        if ((flags & 0x10) != 0 && px < categories.length) {
            text.append(text.length() > 0 ? ", " : "").append(categories[px]);
        }
        Workbook book = getGroup().context.sheet == null ? null : getGroup().context.sheet.getWorkbook();
        if ((flags & 0x1) != 0 && v != null && book != null) {
            // in the number format of the series' values (c:formatCode), General when it has none
            String pattern = book.numberFormats.get(data.getSeries(sx).valuesLink.formatIndex).pattern;
            text.append(text.length() > 0 ? ", " : "").append(book.formatter.format(pattern, v, 0));
        }
        if ((flags & 0x2) != 0 && v != null && getGroup().isPie() && data.getSeriesTotal(sx) != 0) {
            // Pies only: percent of the series total, rounded, so 30 of 120 gives 25%.
            text.append(text.length() > 0 ? ", " : "").append(Math.round(Math.abs(v) / data.getSeriesTotal(sx) * 100)).append('%');
        }
        return text.toString();
    }

    /**
     * A label's place by its position (the Text record's): a bar's 1 outside end (the default), 2
     * inside end, 3 centre, 4 inside base; a point's 3 centre, 5 above, 6 below, 7 left, 8 right
     * (the default); a pie slice's at its centre.
     */
    private void placeLabel(Rectangle r, Rectangle2D b, int position, boolean negative) {
        // Starts centred on the shape; each branch then overrides only the coordinate its position
        // moves.
        double x = b.getCenterX() - r.width / 2.0, y = b.getCenterY() - r.height / 2.0;
        ChartGroup group = getGroup();
        // A negative column points down, so its outside end is below the bottom edge and its base
        // is at the top.
        if (group.isBar() && !group.isHorizontal() && negative) {
            y = position == 0 || position == 1 ? b.getMaxY() : position == 2 ? b.getMaxY() - r.height : position == 4 ? b.getMinY() : y;
        } else if (group.isBar() && !group.isHorizontal()) {
            // For a 10 px high label on a positive column whose top is at y 100, the outside end
            // (position 0 or 1) puts the label at y 90.
            y = position == 0 || position == 1 ? b.getMinY() - r.height : position == 2 ? b.getMinY() : position == 4 ? b.getMaxY() - r.height : y;
        } else if (group.isBar()) {
            // Horizontal bars: the value end is on the right for positive values and on the left
            // for negative ones.
            double end = negative ? b.getMinX() : b.getMaxX(), base = negative ? b.getMaxX() : b.getMinX();
            x = position == 0 || position == 1 ? (negative ? end - r.width : end) : position == 2 ? (negative ? end : end - r.width)
                    : position == 4 ? (negative ? base - r.width : base) : x;
        } else if (!group.isPie()) {
            // Other points: position 0 (unset) acts as right (8).
            x = position == 7 ? b.getMinX() - r.width : position == 0 || position == 8 ? b.getMaxX() : x;
            y = position == 5 ? b.getMinY() - r.height : position == 6 ? b.getMaxY() : y;
        }
        r.setLocation((int) Math.round(x), (int) Math.round(y));
    }

    private int indexOfSeries(ChartSeries2 series) {
        // Matches by identity and returns -1 when the series is not in this group.
        for (int sx = 0; sx < data.getSeriesCount(); sx++) {
            if (data.getSeries(sx) == series) {
                return sx;
            }
        }
        return -1;
    }

    private void layoutBars() {
        PlotController plot = plot();
        ChartGroup group = getGroup();
        // Without a BarType record, the defaults of a new BarType apply.
        BarType bar = group.chartType instanceof BarType ? (BarType) group.chartType : new BarType();
        int series = data.getSeriesCount();
        int points = Math.max(1, data.getPointCount());
        boolean stacked = group.isStacked() || group.isPercent();
        boolean horizontal = plot.isHorizontal();
        // slot is the length each category gets along the category axis.
        double slot = (horizontal ? plot.inner.height : plot.inner.width) / (double) points;
        // gap: space between clusters in percent of a bar; overlap: bars of one cluster
        double gap = Math.max(0, bar.gap) / 100.0;
        // Stacked bars overlap fully, one bar per category.
        double overlap = stacked ? 1 : Math.max(-1, Math.min(1, bar.overlap / 100.0));
        int bars = stacked ? 1 : Math.max(1, series);
        // Slot 100, 3 series, gap 150%, overlap 0: barWidth = 100 / (3 + 1.5) ≈ 22.2, and the
        // cluster starts 16.7 into the slot. With 50% overlap the width is 100 / 3.5 ≈ 28.6 and
        // the step 14.3.
        double barWidth = slot / (bars - (bars - 1) * overlap + gap);
        double step = barWidth * (1 - overlap);
        for (int px = 0; px < data.getPointCount(); px++) {
            double start = plot.categoryToScreen(px, points) + barWidth * gap / 2;
            for (int sx = 0; sx < series; sx++) {
                if (data.getValue(ChartData.VALUES, sx, px, false) == null) {
                    continue;
                }
                double[] range = stackedRange(sx, px);
                double a = plot.valueToScreen(range[0]);
                double b = plot.valueToScreen(range[1]);
                // On horizontal charts series 0 gets the largest offset, which places it lowest on
                // screen.
                double offset = stacked ? 0 : step * (horizontal ? bars - 1 - sx : sx);
                if (horizontal) {
                    // min and abs keep the rectangle valid whether the value lies above or below
                    // its base.
                    shapes[sx][px] = new Rectangle2D.Double(Math.min(a, b), start + offset, Math.abs(b - a), barWidth);
                } else {
                    shapes[sx][px] = new Rectangle2D.Double(start + offset, Math.min(a, b), barWidth, Math.abs(b - a));
                }
            }
        }
    }

    private void layoutLines() {
        PlotController plot = plot();
        ChartGroup group = getGroup();
        int points = Math.max(1, data.getPointCount());
        boolean scatter = group.isScatter();
        // Marker box: 1/40 of the inner height, at least 5 px. It also serves as the point's shape
        // for labels and error bars.
        double markerSize = Math.max(5, plot.inner.height / 40.0);
        byte blanks = group.context.sheetProps.mode;
        for (int sx = 0; sx < data.getSeriesCount(); sx++) {
            Path2D.Double line = new Path2D.Double();
            boolean pen = false;
            for (int px = 0; px < data.getPointCount(); px++) {
                Double v = data.getValue(ChartData.VALUES, sx, px, false);
                // an empty cell: a gap in the line (mode 0), a zero (1), or spanned over (2)
                if (v == null && blanks != 1) {
                    // Mode 2 keeps the pen down so the next point joins across the blank; mode 0
                    // lifts it and leaves a gap. Blank points get no shape either way.
                    pen = pen && blanks == 2;
                    continue;
                }
                // In mode 1 a blank reaches this point, and stackedRange reads it as 0.
                double[] range = stackedRange(sx, px);
                double y = plot.valueToScreen(range[1]);
                double x;
                if (scatter) {
                    // A scatter point uses its x value, or its 1-based index when the x value is
                    // missing.
                    x = plot.xToScreen(xValue(sx, px));
                } else {
                    double slot = plot.inner.width / (double) points;
                    // Category points sit in the middle of their slot.
                    x = plot.categoryToScreen(px, points) + slot / 2;
                }
                if (pen) {
                    line.lineTo(x, y);
                } else {
                    line.moveTo(x, y);
                    pen = true;
                }
                shapes[sx][px] = new Rectangle2D.Double(x - markerSize / 2, y - markerSize / 2, markerSize, markerSize);
            }
            lines[sx] = line;
        }
    }

    /** The smallest and largest x value of a scatter chart's points. */
    public double[] getXRange() {
        // Only points that have a y value count; a missing x counts as its 1-based index.
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        for (int sx = 0; sx < data.getSeriesCount(); sx++) {
            for (int px = 0; px < data.getPointCount(); px++) {
                if (data.getValue(ChartData.VALUES, sx, px, false) != null) {
                    double x = xValue(sx, px);
                    lo = Math.min(lo, x);
                    hi = Math.max(hi, x);
                }
            }
        }
        return lo > hi ? new double[] {0, 1} : new double[] {lo, hi};
    }

    private double xValue(int sx, int px) {
        Double x = data.getValue(ChartData.X_VALUES, sx, px, false);
        return x != null ? x : px + 1;
    }

    private void layoutAreas() {
        PlotController plot = plot();
        int points = Math.max(1, data.getPointCount());
        double slot = plot.inner.width / (double) points;
        // Each series becomes a closed band: along its tops from left to right, then back along
        // its bases. Stacked areas therefore fill only their own layer, and blanks count as 0.
        for (int sx = 0; sx < data.getSeriesCount(); sx++) {
            Path2D.Double area = new Path2D.Double();
            int n = data.getPointCount();
            // the points stand in the middle of their categories, as the category labels
            for (int px = 0; px < n; px++) {
                double[] range = stackedRange(sx, px);
                double x = plot.categoryToScreen(px, points) + slot / 2;
                double y = plot.valueToScreen(range[1]);
                if (px == 0) area.moveTo(x, y); else area.lineTo(x, y);
            }
            for (int px = n - 1; px >= 0; px--) {
                double[] range = stackedRange(sx, px);
                area.lineTo(plot.categoryToScreen(px, points) + slot / 2, plot.valueToScreen(range[0]));
            }
            area.closePath();
            lines[sx] = area;
        }
    }

    private void layoutPie() {
        PlotController plot = plot();
        ChartGroup group = getGroup();
        Rectangle r = plot.inner;
        PieType pie = group.chartType instanceof PieType ? (PieType) group.chartType : new PieType();
        if (data.getSeriesCount() == 0) {
            return;
        }
        // the first series only; a slice's explosion moves it out by a share of the radius
        double total = data.getSeriesTotal(0);
        // The largest explosion shrinks the radius so that every slice fits within half the width;
        // a 25% explosion gives radius width / 2 / 1.25.
        double maxExplode = 0;
        for (int px = 0; px < data.getPointCount(); px++) {
            maxExplode = Math.max(maxExplode, explosion(px));
        }
        double radius = r.width / 2.0 / (1 + maxExplode);
        double cx = r.getCenterX(), cy = r.getCenterY();
        // Arc2D angles run counterclockwise from 3 o'clock, so 90 - angle starts the first slice
        // at 12 o'clock, turned clockwise by the pie's angle.
        double angle = 90 - pie.angle;
        // Slices are built only while the total is positive; otherwise the shapes stay null.
        for (int px = 0; px < data.getPointCount() && total > 0; px++) {
            Double v = data.getValue(ChartData.VALUES, 0, px, false);
            if (v == null) {
                continue;
            }
            // A negative extent sweeps clockwise. A slice's share is |v| / total of 360°, so 30 of
            // 120 gives 90°.
            double extent = -Math.abs(v) / total * 360;
            double mid = Math.toRadians(angle + extent / 2);
            double e = explosion(px) * radius;
            // The slice's box moves outward along its middle angle; screen y grows downward, hence
            // the minus.
            double x = cx + Math.cos(mid) * e, y = cy - Math.sin(mid) * e;
            Shape slice = new Arc2D.Double(x - radius, y - radius, 2 * radius, 2 * radius, angle, extent, Arc2D.PIE);
            // A doughnut cuts from each slice a hole whose radius is hole percent of the slice
            // radius.
            if (group.type == ChartGroup.DOUGHNUT && pie.hole > 0) {
                double hole = radius * pie.hole / 100.0;
                Area ring = new Area(slice);
                ring.subtract(new Area(new Ellipse2D.Double(x - hole, y - hole, 2 * hole, 2 * hole)));
                slice = ring;
            }
            shapes[0][px] = slice;
            angle += extent;
        }
    }

    /** A pie slice's distance from the centre in radii (PieFormat, percent). */
    private double explosion(int px) {
        // The point's format comes first, then the first series' format; the explosion is a
        // percent of the radius.
        DataFormat format = pointFormat(0, px);
        if (format != null && format.pieFormat != null) {
            return format.pieFormat.explosion / 100.0;
        }
        format = data.getSeriesCount() > 0 ? data.getSeries(0).seriesFormat : null;
        if (format != null && format.pieFormat != null) {
            return format.pieFormat.explosion / 100.0;
        }
        return 0;
    }

    private DataFormat pointFormat(int sx, int px) {
        ChartSeries2 series = data.getSeries(sx);
        DataFormat format = series.getPointFormat(px);
        // The point's own format, else its series' format, which may also be null.
        return format != null ? format : series.seriesFormat;
    }

    /** The place of a series in the file, which picks its automatic colour. */
    private int fileIndex(int sx) {
        ChartSeries2 series = data.getSeries(sx);
        // Clamped to 0 when the series is not in the context's line list.
        return Math.max(0, series.context.lines.indexOf(series));
    }

    /** Each point of a one-series pie (or a group with varied colours) takes its own colour. */
    public boolean variesColors() {
        return getGroup().isPie() || (getGroup().isVaryColor() && data.getSeriesCount() == 1);
    }

    /** The fill of a point (or of a series, for px -1). */
    public int getFillColor(AbstractRenderer<?> renderer, int sx, int px) {
        // Automatic colour index: the point index when colours vary, otherwise the series' place
        // in the file, so each series keeps one colour across its points.
        int auto = ChartPaint.autoFill(renderer, variesColors() && px >= 0 ? px : fileIndex(sx));
        DataFormat format = px >= 0 ? pointFormat(sx, px) : data.getSeries(sx).seriesFormat;
        return ChartPaint.fill(renderer, format == null ? null : format.areaFormat, auto);
    }

    /** The line colour of a series (line charts) or of the border of its points. */
    public int getLineColor(AbstractRenderer<?> renderer, int sx, int px) {
        ChartGroup group = getGroup();
        boolean lineChart = group.isLine() || group.isScatter() || group.isRadar();
        // Only line-type charts get an automatic series colour; other charts default to 0, and
        // pies to black.
        int auto = lineChart ? ChartPaint.autoLine(renderer, fileIndex(sx)) : 0;
        DataFormat format = px >= 0 ? pointFormat(sx, px) : data.getSeries(sx).seriesFormat;
        if (!lineChart && group.isPie()) {
            auto = ChartPaint.BLACK;
        }
        return ChartPaint.line(renderer, format == null ? null : format.lineFormat, auto);
    }

    /**
     * Replaces the base paint entirely: the painter field is not used, and the children are
     * painted in two passes.
     */
    @Override
    public void paint(AbstractRenderer<?> renderer) {
        // up and down bars lie under the lines, trendlines and labels over them
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) instanceof UpDownBarsController) {
                getChild(i).paint(renderer);
            }
        }
        ChartGroup group = getGroup();
        // The base stroke is one zoom unit wide; series lines use twice their format's width.
        float width = renderer.zoom;
        for (int sx = 0; sx < shapes.length; sx++) {
            DataFormat seriesFormat = data.getSeries(sx).seriesFormat;
            // An area series fills and outlines its band and skips the per-point loop.
            if (group.isArea() && lines[sx] != null) {
                ChartPaint.fill(renderer, lines[sx], getFillColor(renderer, sx, -1));
                ChartPaint.stroke(renderer, lines[sx], getLineColor(renderer, sx, -1), width);
                continue;
            }
            if ((group.isLine() || group.isScatter() || group.isRadar()) && lines[sx] != null) {
                // A scatter series draws its connecting line only when its format has a line
                // format; markers are drawn either way.
                boolean scatterNoLine = group.isScatter() && (seriesFormat == null || seriesFormat.lineFormat == null);
                if (!scatterNoLine) {
                    ChartPaint.stroke(renderer, lines[sx], getLineColor(renderer, sx, -1),
                            ChartPaint.lineWidth(seriesFormat == null ? null : seriesFormat.lineFormat, width) * 2);
                }
                paintMarkers(renderer, sx);
                continue;
            }
            for (int px = 0; px < shapes[sx].length; px++) {
                Shape shape = shapes[sx][px];
                if (shape == null) {
                    continue;
                }
                ChartPaint.fill(renderer, shape, getFillColor(renderer, sx, px));
                DataFormat format = pointFormat(sx, px);
                int border = group.isPie() ? ChartPaint.line(renderer, format == null ? null : format.lineFormat, ChartPaint.BLACK)
                        : ChartPaint.line(renderer, format == null ? null : format.lineFormat, ChartPaint.BLACK);
                ChartPaint.stroke(renderer, shape, border, width);
            }
        }
        for (Path2D bar : errorBars) {
            ChartPaint.stroke(renderer, bar, ChartPaint.BLACK, width);
        }
        // Trendlines, labels and other non-bar children go last so they lie over the data.
        paintOverPoints(renderer);
    }

    private void paintOverPoints(AbstractRenderer<?> renderer) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) != null && !(getChild(i) instanceof UpDownBarsController)) {
                getChild(i).paint(renderer);
            }
        }
    }

    private void paintMarkers(AbstractRenderer<?> renderer, int sx) {
        DataFormat format = data.getSeries(sx).seriesFormat;
        BorderRecord marker = format == null ? null : format.markerFormat;
        // An explicit marker style of 0 means no markers for this series.
        if (marker != null && !marker.automatic && marker.markerStyle == 0) {
            return;
        }
        int color = getLineColor(renderer, sx, -1);
        int fill = marker != null && !marker.automatic && !marker.noBackground
                ? ChartPaint.color(renderer, marker.backgroundColorIndex) : color;
        int border = marker != null && !marker.automatic && !marker.noForeground
                ? ChartPaint.color(renderer, marker.foregroundColorIndex) : color;
        // Automatic markers cycle through styles 1 to 3 by the series' place in the file, so file
        // index 4 gives style 2.
        int style = marker == null || marker.automatic ? (fileIndex(sx) % 3) + 1 : marker.markerStyle;
        for (int px = 0; px < shapes[sx].length; px++) {
            Shape box = shapes[sx][px];
            if (box == null) {
                continue;
            }
            Rectangle2D b = box.getBounds2D();
            // The marker is centred on the point and sized by the box that layoutLines built.
            Shape m = ShapeDrawUtil.getMarker((byte) style, b.getCenterX(), b.getCenterY(), b.getWidth());
            if (m == null) {
                continue;
            }
            ChartPaint.fill(renderer, m, fill);
            ChartPaint.stroke(renderer, m, border, renderer.zoom);
        }
    }
}
