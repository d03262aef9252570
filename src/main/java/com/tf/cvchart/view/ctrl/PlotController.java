/*
 * Lays out and paints one plot. layout() builds a ChartGroupController for every chart group of
 * every plot area in the context. When any group is not a pie, it also computes one value scale,
 * the category labels, the margins for axis labels and an optional data table, and the inner
 * rectangle the groups draw in. paint() draws the frame and gridlines, then super.paint, then the
 * axes and the table. valueToScreen, xToScreen and categoryToScreen read inner, horizontal and the
 * axis scales, so they give meaningful positions only after layout has set them; child controllers
 * such as up/down bars call them during their own layout.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.ChartTextMeasurer;
import com.tf.spreadsheet.doc.Workbook;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;

/**
 * The plot of an axis group: its value and category axes with their labels and gridlines, and
 * the chart groups drawn inside the inner plot rectangle.
 */
public class PlotController extends ChartController {

    /**
     * Rebuilt on every layout; the first entry alone decides orientation, scatter, the category
     * labels and the data table.
     */
    public final ArrayList<ChartGroupController> groups = new ArrayList<ChartGroupController>();
    public AxisController valueAxis;
    public AxisController categoryAxis;
    /** The rectangle the data is drawn in (inside the axis labels). */
    public final Rectangle inner = new Rectangle();
    /**
     * For a scatter chart, one formatted tick per step of the x scale; otherwise the first group's
     * category labels.
     */
    public String[] categoryLabels = new String[0];
    /** Only every labelStep-th category label is drawn, so that they do not overlap. */
    public int labelStep = 1;
    /**
     * True when at least one group is not a pie; false selects the square pie layout, and no
     * frame, gridlines or axes are drawn.
     */
    private boolean hasAxes;
    /** The data table under the plot (its header row of categories, then a row a series), or null. */
    public Rectangle dataTable;
    /**
     * tableRow is the height of one data table row and tableNames the width of its series-name
     * column, key square and gaps included; both are set in layout and read by paintDataTable.
     */
    private int tableRow, tableNames;
    private boolean horizontal;
    /** A scatter chart's category axis is a value axis of x values. */
    private boolean scatter;

    public PlotController(PlotArea plotArea, ChartController parent) {
        super(plotArea, parent);
    }

    public PlotArea getPlotArea() {
        return (PlotArea) model;
    }

    /** True for bar charts, whose category axis stands vertically. */
    public boolean isHorizontal() {
        return horizontal;
    }

    @Override
    public void layout() {
        // Children and groups are cleared first so that repeated layouts do not pile up
        // controllers.
        removeAllChildren();
        groups.clear();
        ChartContext context = ((ChartRootController) parent).getContext();
        hasAxes = false;
        // Groups are gathered from every plot area of the context, while the axes below come only
        // from this controller's own plot area.
        for (int i = 0; i < context.getGroupCount(); i++) {
            PlotArea area = context.getPlotArea(i);
            for (int j = 0; j < area.getChartGroupCount(); j++) {
                ChartGroup group = area.getChartGroup(j);
                ChartGroupController gc = new ChartGroupController(group, context, this);
                groups.add(gc);
                if (!group.isPie()) {
                    hasAxes = true;
                }
            }
        }
        if (groups.isEmpty()) {
            return;
        }
        // The first group's orientation applies to the whole plot.
        horizontal = groups.get(0).getGroup().isHorizontal();
        PlotArea area = getPlotArea();
        valueAxis = new AxisController(area.getAxis(AxisController.VALUE), AxisController.VALUE, this);
        categoryAxis = new AxisController(area.getAxis(AxisController.CATEGORY), AxisController.CATEGORY, this);

        // Inner starts as the full bounds; both branches below replace it.
        inner.setBounds(bounds);
        if (!hasAxes) {
            // a pie is drawn in the largest square of the plot
            int side = Math.min(bounds.width, bounds.height);
            // Example: bounds (0, 0, 200, 100) give side 100 and inner (50, 0, 100, 100).
            inner.setBounds(bounds.x + (bounds.width - side) / 2, bounds.y + (bounds.height - side) / 2, side, side);
            for (ChartGroupController gc : groups) {
                gc.layout();
                addChild(gc);
            }
            return;
        }

        // the value scale over all groups that have axes
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        int points = 0;
        for (ChartGroupController gc : groups) {
            if (gc.getGroup().isPie()) {
                continue;
            }
            double[] range = gc.getValueRange();
            lo = Math.min(lo, range[0]);
            hi = Math.max(hi, range[1]);
            // Points is the largest point count among the non-pie groups; it sets the number of
            // category slots for the label step.
            points = Math.max(points, gc.data.getPointCount());
        }
        // If the ranges left lo above hi, for instance still at the infinities, the scale falls
        // back to 0..1.
        if (lo > hi) {
            lo = 0;
            hi = 1;
        }
        valueAxis.setScale(lo, hi);
        scatter = groups.get(0).getGroup().isScatter();
        if (scatter) {
            double[] x = groups.get(0).getXRange();
            categoryAxis.setScale(x[0], x[1]);
            // A scale of n steps has n + 1 ticks, so 4 steps give 5 labels.
            categoryLabels = new String[categoryAxis.getStepCount() + 1];
            for (int i = 0; i < categoryLabels.length; i++) {
                categoryLabels[i] = formatTick(categoryAxis, categoryAxis.getTick(i));
            }
        } else {
            categoryLabels = groups.get(0).getCategoryLabels();
        }

        ChartTextMeasurer measurer = getView().getMeasurer();
        int vFont = valueAxis.getFont(), cFont = categoryAxis.getFont();
        // One text height serves both axes: the taller of the two fonts' heights of "0".
        int textHeight = Math.max(measurer.getTextHeight(vFont, "0"), measurer.getTextHeight(cFont, "0"));
        int valueLabelWidth = 0;
        // The widest label over every tick sets the left margin of a vertical chart.
        for (int i = 0; i <= valueAxis.getStepCount(); i++) {
            valueLabelWidth = Math.max(valueLabelWidth, measurer.getTextWidth(vFont, formatValue(valueAxis.getTick(i))));
        }
        int categoryLabelWidth = 0;
        for (String label : categoryLabels) {
            categoryLabelWidth = Math.max(categoryLabelWidth, measurer.getTextWidth(cFont, label));
        }
        // At least 3 pixels; a text height of 12 gives 4.
        int gap = Math.max(3, textHeight / 3);
        int left, bottom;
        // In a bar chart the category labels stand at the left and the value labels at the bottom,
        // so the margins swap their sources.
        if (horizontal) {
            left = valueAxis.hasLabels() || categoryAxis.hasLabels() ? categoryLabelWidth + gap : 0;
            bottom = valueAxis.hasLabels() ? textHeight + gap : 0;
        } else {
            left = valueAxis.hasLabels() ? valueLabelWidth + gap : 0;
            bottom = categoryAxis.hasLabels() ? textHeight + gap : 0;
        }
        dataTable = null;
        ChartGroupController first = groups.get(0);
        // A data table is laid out only for vertical, non-scatter charts.
        if (context.dataTable != null && !horizontal && !scatter) {
            // the table's header row of categories stands for the category labels; its first column names the series
            tableRow = textHeight + gap;
            tableNames = 0;
            for (int sx = 0; sx < first.data.getSeriesCount(); sx++) {
                tableNames = Math.max(tableNames, measurer.getTextWidth(cFont, first.data.getSeriesName(sx, context.lines.indexOf(first.data.getSeries(sx)))));
            }
            // Room for the key square and two gaps; a widest name of 40 with gap 4 and text height
            // 12 gives 60.
            tableNames += 2 * gap + textHeight;
            left = Math.max(left, tableNames);
            // Bottom is replaced by one header row plus one row for each series; 3 series with
            // tableRow 16 give 64.
            bottom = tableRow * (1 + first.data.getSeriesCount());
        }
        // Half the widest value label on the right, so that the last label of a bar chart, centred
        // on the right edge, still fits.
        int right = horizontal ? valueLabelWidth / 2 : 0;
        // The top is inset by half a text height so the top tick label is not cut off; width and
        // height never fall below 1.
        inner.setBounds(bounds.x + left, bounds.y + textHeight / 2, Math.max(1, bounds.width - left - right),
                Math.max(1, bounds.height - bottom - textHeight / 2));
        int categories = Math.max(1, points);
        int slot = (horizontal ? inner.height : inner.width) / categories;
        int need = horizontal ? textHeight : categoryLabelWidth + gap;
        // Example: inner width 300 and 20 categories give slot 15; labels 40 wide plus a gap of 4
        // need 44, so labelStep is ceil(44 / 15) = 3 and every third label is drawn. A slot of 0
        // makes the step equal to the category count, so only the first label is drawn.
        labelStep = slot <= 0 ? categories : Math.max(1, (int) Math.ceil(need / (double) Math.max(1, slot)));
        if (horizontal) {
            // In a bar chart the step is set from the text height against the slot height.
            labelStep = Math.max(1, (int) Math.ceil(textHeight / (double) Math.max(1, slot)));
        }
        // The groups are laid out only now, after inner is final, because they map their points
        // through it.
        for (ChartGroupController gc : groups) {
            gc.layout();
            addChild(gc);
        }
        if (bottom > 0 && context.dataTable != null && !horizontal && !scatter) {
            // The table hangs below inner and reaches left by the name column.
            dataTable = new Rectangle(inner.x - tableNames, inner.y + inner.height, inner.width + tableNames, bottom);
        }
    }

    /**
     * The data table (DataTableRecord: horizontal borders 0x1, vertical 0x2, outline 0x4, keys
     * 0x8): the categories over their slots, then each series' name (after its key) and values
     * in its number format.
     */
    private void paintDataTable(AbstractRenderer<?> renderer) {
        ChartContext context = ((ChartRootController) parent).getContext();
        short flags = context.dataTable.tableRecord.flags;
        ChartGroupController first = groups.get(0);
        ChartTextMeasurer measurer = getView().getMeasurer();
        int font = categoryAxis.getFont(), count = Math.max(1, first.data.getPointCount());
        float width = renderer.zoom;
        // Width of one category slot, used to centre each cell.
        double slot = inner.width / (double) count;
        // Row 0 is the header of categories; row n shows series n - 1.
        for (int row = 0; row <= first.data.getSeriesCount(); row++) {
            int y = dataTable.y + row * tableRow;
            // The header's top line is drawn only with the outline flag and starts at inner.x,
            // since the name column has no header cell. The other rows' lines need the
            // horizontal-border flag and span the full width.
            if (row > 0 && (flags & 0x1) != 0 || row == 0 && (flags & 0x4) != 0) {
                ChartPaint.stroke(renderer, new Line2D.Double(row == 0 ? inner.x : dataTable.x, y, dataTable.x + dataTable.width, y), ChartPaint.BLACK, width);
            }
            int sx = row - 1;
            if (sx >= 0) {
                int file = context.lines.indexOf(first.data.getSeries(sx));
                String name = first.data.getSeriesName(sx, file);
                // The key square is half a row high and centred vertically in the row.
                int key = tableRow / 2;
                if ((flags & 0x8) != 0) {
                    // Line groups key a series with its line colour, the others with its fill
                    // colour.
                    ChartPaint.fill(renderer, new Rectangle(dataTable.x + 2, y + (tableRow - key) / 2, key, key), first.getGroup().isLine() ? first.getLineColor(renderer, sx, -1) : first.getFillColor(renderer, sx, -1));
                }
                ChartPaint.drawText(renderer, measurer, name, font, ChartPaint.BLACK,
                        new Rectangle(dataTable.x + key + 4, y, measurer.getTextWidth(font, name), tableRow), (short) 0);
            }
            for (int px = 0; px < first.data.getPointCount(); px++) {
                // Header cells take the category labels, blank past their end; series cells take
                // the first group's label text for that point.
                String cell = sx < 0 ? (px < categoryLabels.length ? categoryLabels[px] : "")
                        : first.labelText(0x1, sx, px, context.lines.indexOf(first.data.getSeries(sx)));
                int w = measurer.getTextWidth(font, cell);
                ChartPaint.drawText(renderer, measurer, cell, font, ChartPaint.BLACK,
                        new Rectangle((int) (categoryToScreen(px, count) + slot / 2) - w / 2, y, w, tableRow), (short) 0);
            }
        }
        // Count + 1 vertical lines, one at each slot edge, running the full table height including
        // the header.
        for (int px = 0; px <= count && (flags & 0x2) != 0; px++) {
            double x = categoryToScreen(px, count);
            ChartPaint.stroke(renderer, new Line2D.Double(x, dataTable.y, x, dataTable.y + dataTable.height), ChartPaint.BLACK, width);
        }
        if ((flags & 0x4) != 0) {
            // The outline leaves out the header row by starting one row down.
            ChartPaint.stroke(renderer, new Rectangle(dataTable.x, dataTable.y + tableRow, dataTable.width, dataTable.height - tableRow), ChartPaint.BLACK, width);
        }
    }

    /** The screen position along the value axis of a value. */
    public double valueToScreen(double value) {
        // A ratio of 0 is the low end of the scale.
        double r = valueAxis.toRatio(value);
        // Screen y grows downwards, so a vertical axis subtracts from the bottom edge; with inner
        // y 10, height 200 and ratio 0.25 the result is 160.
        return horizontal ? inner.x + r * inner.width : inner.y + inner.height - r * inner.height;
    }

    /** The screen position along the x axis of a scatter chart of an x value. */
    public double xToScreen(double x) {
        return inner.x + categoryAxis.toRatio(x) * inner.width;
    }

    /** The screen position of the start of category slot i (of count slots). */
    public double categoryToScreen(double i, int count) {
        double slot = (horizontal ? inner.height : inner.width) / (double) Math.max(1, count);
        // Bar-chart categories run from the bottom up: with inner y 0, height 100 and count 4,
        // slot 0 starts at y 75.
        return horizontal ? inner.y + inner.height - (i + 1) * slot : inner.x + i * slot;
    }

    /** A tick label of the value axis: in the axis' number format, else plainly. */
    public String formatValue(double value) {
        return formatTick(valueAxis, value);
    }

    /**
     * A tick of an axis in the axis' number format (its IFmt, a format of the workbook), else
     * with as many decimals as the axis' steps need.
     */
    String formatTick(AxisController axis, double value) {
        ChartSeries model = axis.getAxis();
        ChartContext context = ((ChartRootController) parent).getContext();
        Workbook book = context.sheet == null ? null : context.sheet.getWorkbook();
        // The workbook format is used only with a nonzero index, a workbook and a pattern that is
        // not General; otherwise the view formats the value by the axis' major unit.
        if (model != null && model.numberFormat != null && book != null && model.numberFormat.formatIndex != 0) {
            String pattern = book.numberFormats.get(model.numberFormat.formatIndex).pattern;
            if (!book.formatter.isGeneral(pattern)) {
                return book.formatter.format(pattern, Double.valueOf(value), 0);
            }
        }
        return getView().formatNumber(value, axis.majorUnit);
    }

    @Override
    public void paint(AbstractRenderer<?> renderer) {
        if (groups.isEmpty()) {
            return;
        }
        PlotArea area = getPlotArea();
        // Pie-only plots skip the frame, gridlines and axes.
        if (hasAxes) {
            // the plot area is filled grey by default in a 2-D chart of old files, white here
            ChartPaint.paintFrame(renderer, inner, area.frame, false);
            paintGridlines(renderer);
        }
        // The frame and gridlines lie beneath what super.paint draws, and the axes and table above
        // it.
        super.paint(renderer);
        if (hasAxes) {
            paintAxes(renderer);
        }
        if (dataTable != null) {
            paintDataTable(renderer);
        }
    }

    private void paintGridlines(AbstractRenderer<?> renderer) {
        ChartSeries axis = valueAxis.getAxis();
        if (axis == null || !axis.majorGridlines.isShown()) {
            return;
        }
        int color = ChartPaint.line(renderer, axis.majorGridlines.elementRecord, ChartPaint.BLACK);
        // One gridline for each tick, across inner and perpendicular to the value axis.
        for (int i = 0; i <= valueAxis.getStepCount(); i++) {
            double p = valueToScreen(valueAxis.getTick(i));
            Line2D line = horizontal ? new Line2D.Double(p, inner.y, p, inner.y + inner.height)
                    : new Line2D.Double(inner.x, p, inner.x + inner.width, p);
            ChartPaint.stroke(renderer, line, color, renderer.zoom);
        }
    }

    private void paintAxes(AbstractRenderer<?> renderer) {
        ChartTextMeasurer measurer = getView().getMeasurer();
        float width = renderer.zoom;
        ChartSeries vAxis = valueAxis.getAxis();
        ChartSeries cAxis = categoryAxis.getAxis();
        int vColor = ChartPaint.line(renderer, vAxis == null ? null : vAxis.axisLine.elementRecord, ChartPaint.BLACK);
        int cColor = ChartPaint.line(renderer, cAxis == null ? null : cAxis.axisLine.elementRecord, ChartPaint.BLACK);
        // The other axis line is drawn where the value axis reaches its cross value.
        double cross = valueToScreen(valueAxis.getCrossValue());
        int vFont = valueAxis.getFont(), cFont = categoryAxis.getFont();
        int textHeight = Math.max(measurer.getTextHeight(vFont, "0"), measurer.getTextHeight(cFont, "0"));
        int tick = Math.max(3, textHeight / 4);
        // value axis line, ticks and labels
        if (horizontal) {
            // In a bar chart the value axis line runs along the bottom edge and the category axis
            // line stands at the cross position.
            ChartPaint.stroke(renderer, new Line2D.Double(inner.x, inner.y + inner.height, inner.x + inner.width, inner.y + inner.height), vColor, width);
            ChartPaint.stroke(renderer, new Line2D.Double(cross, inner.y, cross, inner.y + inner.height), cColor, width);
        } else {
            ChartPaint.stroke(renderer, new Line2D.Double(inner.x, inner.y, inner.x, inner.y + inner.height), vColor, width);
            ChartPaint.stroke(renderer, new Line2D.Double(inner.x, cross, inner.x + inner.width, cross), cColor, width);
        }
        if (valueAxis.hasLabels()) {
            for (int i = 0; i <= valueAxis.getStepCount(); i++) {
                double v = valueAxis.getTick(i);
                double p = valueToScreen(v);
                String label = formatValue(v);
                int w = measurer.getTextWidth(vFont, label);
                Rectangle r;
                if (horizontal) {
                    ChartPaint.stroke(renderer, new Line2D.Double(p, inner.y + inner.height, p, inner.y + inner.height + tick), vColor, width);
                    r = new Rectangle((int) p - w / 2, inner.y + inner.height + tick, w, textHeight);
                } else {
                    ChartPaint.stroke(renderer, new Line2D.Double(inner.x - tick, p, inner.x, p), vColor, width);
                    // The label is right-aligned one pixel left of the tick.
                    r = new Rectangle(inner.x - tick - 1 - w, (int) p - textHeight / 2, w, textHeight);
                }
                ChartPaint.drawText(renderer, measurer, label, vFont, ChartPaint.BLACK, r, (short) 0);
            }
        }
        // Scatter x labels sit at their own tick positions, and every one is drawn.
        if (categoryAxis.hasLabels() && scatter) {
            for (int i = 0; i < categoryLabels.length; i++) {
                double p = xToScreen(categoryAxis.getTick(i));
                int w = measurer.getTextWidth(cFont, categoryLabels[i]);
                ChartPaint.stroke(renderer, new Line2D.Double(p, inner.y + inner.height, p, inner.y + inner.height + tick), cColor, width);
                ChartPaint.drawText(renderer, measurer, categoryLabels[i], cFont, ChartPaint.BLACK,
                        new Rectangle((int) p - w / 2, inner.y + inner.height + tick, w, textHeight), (short) 0);
            }
        } else if (categoryAxis.hasLabels() && dataTable == null) {
            int count = Math.max(1, groups.get(0).data.getPointCount());
            for (int i = 0; i < categoryLabels.length && i < count; i += labelStep) {
                double start = categoryToScreen(i, count);
                double slot = (horizontal ? inner.height : inner.width) / (double) count;
                String label = categoryLabels[i];
                int w = measurer.getTextWidth(cFont, label);
                Rectangle r;
                if (horizontal) {
                    r = new Rectangle(inner.x - tick - 1 - w, (int) (start + slot / 2) - textHeight / 2, w, textHeight);
                } else {
                    r = new Rectangle((int) (start + slot / 2) - w / 2, inner.y + inner.height + tick, w, textHeight);
                }
                ChartPaint.drawText(renderer, measurer, label, cFont, ChartPaint.BLACK, r, (short) 0);
            }
        }
    }
}
