/*
 * Lays out and paints a whole chart: it shrinks its bounds by a margin, puts the title centred at
 * the top, lets the legend take its room from a side of what remains, and gives the rest to the
 * plot. Each step narrows the same Rectangle, so the order title, legend, plot decides who gets
 * space. Layout throws away and rebuilds all children, and the title, legend and plot fields point
 * at the newest ones or are null when absent. Painting draws the chart-area frame first and then
 * the children over it.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.abs.AbstractRenderer;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * The root of a chart's layout: the chart area, the title at its top, the legend at its side and
 * the plot (axes and chart groups) in what remains.
 */
public class ChartRootController extends ChartController {

    private final ChartView view;

    public TextController title;
    public LegendController legend;
    public PlotController plot;

    public ChartRootController(ChartView view, ChartContext context) {
        super(context, null);
        this.view = view;
    }

    @Override
    public ChartView getView() {
        return view;
    }

    public ChartContext getContext() {
        return (ChartContext) model;
    }

    @Override
    public void layout() {
        // Layout can run again on a resize; old children are dropped so none is painted twice.
        removeAllChildren();
        ChartContext context = getContext();
        Rectangle area = new Rectangle(bounds);
        // The margin is a thirtieth of the shorter side, at least 4: a 600 x 400 chart gets 13
        // pixels.
        int margin = Math.max(4, Math.min(bounds.width, bounds.height) / 30);
        area.grow(-margin, -margin);

        String titleText = getTitleText();
        title = null;
        if (titleText != null && titleText.length() > 0) {
            title = new TextController(context.chartTitle != null ? context.chartTitle
                    : context.defaults.dataPoint, titleText, this);
            title.textLayout.fontIndex = context.chartTitle != null
                    ? DataPoint.getFontIndex(context.chartTitle) : 0;
            title.setPosition(view.getMeasurer(), 0, area.y);
            // The title is centred on the chart's full width, not on the inset area.
            title.bounds.x = bounds.x + (bounds.width - title.bounds.width) / 2;
            area.y += title.bounds.height + margin;
            area.height -= title.bounds.height + margin;
            addChild(title);
        }

        legend = null;
        Legend legendModel = context.getLegend();
        if (legendModel != null) {
            legend = new LegendController(legendModel, this);
            // place() shrinks area in place, so the plot below gets only the legend's leftovers.
            legend.place(area, margin);
            addChild(legend);
        }

        plot = null;
        if (context.getGroupCount() > 0) {
            // Only the first plot area is laid out, and only when the chart has at least one
            // group.
            plot = new PlotController(context.getPlotArea(0), this);
            plot.bounds.setBounds(area);
            plot.layout();
            addChild(plot);
        }
    }

    /**
     * The text of the chart title: its own text, the text of the cells it links to, or the name of the only series when the title
     * is automatic.
     */
    public String getTitleText() {
        ChartContext context = getContext();
        DataPoint title = context.chartTitle;
        if (title != null && title.textRecord != null && title.textRecord.getText() != null) {
            return title.textRecord.getText();
        }
        String linked = title == null ? null : context.getLinkedText(title.markerRecord);
        if (linked != null) {
            return linked;
        }
        if (title != null) {
            ArrayList<ChartSeries2> series = new ArrayList<ChartSeries2>();
            for (ChartGroup group : context.getChartGroups()) {
                series.addAll(context.getSeriesOf(group));
            }
            if (series.size() == 1) {
                String name = series.get(0).getTitle();
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }

    /** All chart groups of the chart, in drawing order. */
    public ArrayList<ChartGroupController> getGroupControllers() {
        // A new list each call, empty before layout or when there is no plot.
        ArrayList<ChartGroupController> out = new ArrayList<ChartGroupController>();
        if (plot != null) {
            out.addAll(plot.groups);
        }
        return out;
    }

    public boolean isPieChart() {
        ArrayList<ChartGroupController> groups = getGroupControllers();
        // Whether the chart is a pie is judged by its first group only.
        return !groups.isEmpty() && ((ChartGroup) groups.get(0).model).isPie();
    }

    public PlotArea getPlotArea() {
        return plot == null ? null : (PlotArea) plot.model;
    }

    @Override
    public void paint(AbstractRenderer<?> renderer) {
        // The frame is painted before super.paint so the children draw over it.
        ChartPaint.paintFrame(renderer, bounds, getContext().chartRecords.frameRecord, true);
        super.paint(renderer);
    }
}
