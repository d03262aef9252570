/*
 * Builds and paints the legend. place() first collects one entry per series, or per category of a
 * group with varied colours, and skips entries the series mark deleted. It then measures the text
 * to size the keys, padding and legend box, cuts that box out of the area it is given, and sets
 * each entry's key and label rectangles. paint() reads those rectangles, so it shows nothing
 * before place() has run. Line, scatter and radar groups draw a short line with a marker as the
 * key; other groups draw a filled square.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.LegendEntry;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.ChartTextMeasurer;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The legend: one entry (key and name) per series, or per point of a chart with varied colours,
 * stacked at the right or left of the plot, or in a row above or below it.
 */
public class LegendController extends ChartController {

    /** An entry of the legend: whose colours its key takes, its text and its place. */
    public static final class Entry {
        /**
         * The group controller made during collect, which supplies the key's fill or line colour.
         */
        public ChartGroupController group;
        public int series;
        /**
         * -1 for a series entry; otherwise the category index, with series 0.
         */
        public int point;
        public String text;
        /**
         * key and label are filled in by place().
         */
        public final Rectangle key = new Rectangle();
        public final Rectangle label = new Rectangle();
    }

    public final ArrayList<Entry> entries = new ArrayList<Entry>();

    public LegendController(Legend legend, ChartController parent) {
        super(legend, parent);
    }

    public Legend getLegend() {
        return (Legend) model;
    }

    /** The font of the legend's text (its FontX), 0 for the default font. */
    public int getFont() {
        Legend legend = getLegend();
        return legend.text == null || legend.text.fontRecord == null ? 0 : legend.text.fontRecord.fontIndex;
    }

    /** Collects the entries from the chart groups laid out later (names only). */
    private void collect(ChartContext context) {
        entries.clear();
        for (ChartGroup group : context.getChartGroups()) {
            // A fresh group controller is made here just to read names and colours; it is not the
            // plot's.
            ChartGroupController gc = new ChartGroupController(group, context, this);
            if (gc.variesColors() && gc.data.getSeriesCount() > 0) {
                String[] names = gc.data.getCategoryNames();
                for (int px = 0; px < names.length; px++) {
                    // A point is tested by its category index against series 0's exceptions.
                    if (isDeleted(gc.data.getSeries(0), px)) {
                        continue;
                    }
                    Entry e = new Entry();
                    e.group = gc;
                    e.series = 0;
                    e.point = px;
                    e.text = names[px];
                    entries.add(e);
                }
            } else {
                for (int sx = 0; sx < gc.data.getSeriesCount(); sx++) {
                    if (isDeleted(gc.data.getSeries(sx), -1)) {
                        continue;
                    }
                    Entry e = new Entry();
                    e.group = gc;
                    e.series = sx;
                    e.point = -1;
                    // The second argument is the series' index in context.lines, or -1 when the
                    // list does not hold it.
                    e.text = gc.data.getSeriesName(sx, context.lines.indexOf(gc.data.getSeries(sx)));
                    entries.add(e);
                }
            }
        }
    }

    /**
     * Whether the legend entry of a series (point -1: the series' own entry) or of one of its
     * points is deleted: a LegendException of the series (-1) or the point with flag 0x1.
     */
    private static boolean isDeleted(ChartSeries2 series, int point) {
        for (LegendEntry entry : series.legendEntries) {
            // Only an exception with flag 0x1 counts, and its index must equal point exactly, so
            // -1 matches only the series' own exception.
            if ((entry.entryRecord.legendTextFlags & 0x1) != 0 && entry.entryRecord.seriesIndex == point) {
                return true;
            }
        }
        return false;
    }

    /** Takes the legend's room out of area (the rest is the plot's) and lays out the entries. */
    public void place(Rectangle area, int margin) {
        ChartContext context = ((ChartRootController) parent).getContext();
        collect(context);
        ChartTextMeasurer measurer = getView().getMeasurer();
        int font = getFont();
        // Key and padding scale with the font: textHeight 12 gives keySize max(6, 8) = 8 and pad
        // max(3, 4) = 4.
        int textHeight = measurer.getTextHeight(font, "0");
        int keySize = Math.max(6, textHeight * 2 / 3);
        int pad = Math.max(3, textHeight / 3);
        int maxText = 0;
        for (Entry e : entries) {
            maxText = Math.max(maxText, measurer.getTextWidth(font, e.text));
        }
        // Every entry gets the width of the longest text: with maxText 50 the entry is 8 + 4 + 50
        // = 62.
        int entryWidth = keySize + pad + maxText;
        byte pos = getLegend().legendRecord.legendPos;
        boolean row = pos == Legend.BOTTOM || pos == Legend.TOP;
        int w, h;
        if (row) {
            // Each slot is entryWidth plus 2 * pad; with area width 400 that is (392) / 70 = 5 per
            // row, and 7 entries make 2 rows, a width of 5 * 70 + 8 = 358 and a height of 2 * 16 +
            // 4 = 36.
            int perRow = Math.max(1, (area.width - 2 * pad) / (entryWidth + 2 * pad));
            int rows = (entries.size() + perRow - 1) / Math.max(1, perRow);
            w = Math.min(area.width, entries.size() * (entryWidth + 2 * pad) + 2 * pad);
            if (rows > 1) {
                w = perRow * (entryWidth + 2 * pad) + 2 * pad;
            }
            h = rows * (textHeight + pad) + pad;
        } else {
            // A column is one slot wide and one line per entry high: 7 entries give 70 x 116 with
            // the numbers above.
            w = entryWidth + 2 * pad;
            h = entries.size() * (textHeight + pad) + pad;
        }
        w = Math.min(w, area.width);
        h = Math.min(h, area.height);
        // Each case cuts the legend and the margin out of the shared area; CORNER sits at the top
        // right, and RIGHT and any unlisted position are centred on the right.
        switch (pos) {
            case Legend.BOTTOM:
                bounds.setBounds(area.x + (area.width - w) / 2, area.y + area.height - h, w, h);
                area.height -= h + margin;
                break;
            case Legend.TOP:
                bounds.setBounds(area.x + (area.width - w) / 2, area.y, w, h);
                area.y += h + margin;
                area.height -= h + margin;
                break;
            case Legend.LEFT:
                bounds.setBounds(area.x, area.y + (area.height - h) / 2, w, h);
                area.x += w + margin;
                area.width -= w + margin;
                break;
            case Legend.CORNER:
                bounds.setBounds(area.x + area.width - w, area.y, w, h);
                area.width -= w + margin;
                break;
            default:
                bounds.setBounds(area.x + area.width - w, area.y + (area.height - h) / 2, w, h);
                area.width -= w + margin;
                break;
        }
        int x = bounds.x + pad, y = bounds.y + pad;
        for (Entry e : entries) {
            // A row entry wraps when it would pass the legend's right edge, which can be narrower
            // than planned after clamping to the area.
            if (row && x + entryWidth > bounds.x + bounds.width) {
                x = bounds.x + pad;
                y += textHeight + pad;
            }
            // The key is centred on the text line: with textHeight 12 and keySize 8 it starts 2
            // pixels down.
            e.key.setBounds(x, y + (textHeight - keySize) / 2, keySize, keySize);
            e.label.setBounds(x + keySize + pad, y, measurer.getTextWidth(font, e.text), textHeight);
            if (row) {
                x += entryWidth + 2 * pad;
            } else {
                y += textHeight + pad;
            }
        }
    }

    @Override
    public void paint(AbstractRenderer<?> renderer) {
        Legend legend = getLegend();
        ChartPaint.paintFrame(renderer, bounds, legend.frame, false);
        if (legend.frame == null) {
            // With no frame record, a black outline one zoomed pixel wide is drawn over the
            // automatic frame.
            ChartPaint.stroke(renderer, bounds, ChartPaint.BLACK, renderer.zoom);
        }
        ChartTextMeasurer measurer = getView().getMeasurer();
        for (Entry e : entries) {
            ChartGroup group = e.group.getGroup();
            if (group.isLine() || group.isScatter() || group.isRadar()) {
                int color = e.group.getLineColor(renderer, e.series, e.point);
                double cy = e.key.getCenterY();
                // The line reaches 2 pixels past the key on each side and is drawn two zoomed
                // pixels wide, with a 5 x 5 marker of the same colour at its centre.
                ChartPaint.stroke(renderer, new Line2D.Double(e.key.x - 2, cy, e.key.x + e.key.width + 2, cy), color, 2 * renderer.zoom);
                Rectangle2D box = new Rectangle2D.Double(e.key.getCenterX() - 2.5, cy - 2.5, 5, 5);
                ChartPaint.fill(renderer, box, color);
            } else {
                ChartPaint.fill(renderer, e.key, e.group.getFillColor(renderer, e.series, e.point));
                // Fill keys always get a black outline, whatever the series' border.
                ChartPaint.stroke(renderer, e.key, ChartPaint.BLACK, renderer.zoom);
            }
            ChartPaint.drawText(renderer, measurer, e.text, getFont(), ChartPaint.BLACK, e.label, (short) 0);
        }
    }
}
