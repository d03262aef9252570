/*
 * Models one chart group: a chart type kept twice, as the int code type and as the record
 * chartType it came from, plus the group's optional parts. Each setX method sets both through
 * setType so they stay in step, and most isX queries read type, while isStacked and isPercent look
 * at the record's class instead. A PlotArea links the group to itself when adding it, and copy
 * builds an independent twin for another context.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.BopPopCustom;
import com.tf.cvchart.doc.rec.Chart3D;
import com.tf.cvchart.doc.rec.ChartFormatRecord;
import com.tf.cvchart.doc.rec.SeriesList;
import com.tf.cvchart.doc.rec.SeriesParent;
import com.tf.cvchart.doc.rec.charttype.AreaType;
import com.tf.cvchart.doc.rec.charttype.BarType;
import com.tf.cvchart.doc.rec.charttype.BopPopType;
import com.tf.cvchart.doc.rec.charttype.ChartTypeRecord;
import com.tf.cvchart.doc.rec.charttype.LineType;
import com.tf.cvchart.doc.rec.charttype.PieType;
import com.tf.cvchart.doc.rec.charttype.RadarAreaType;
import com.tf.cvchart.doc.rec.charttype.RadarType;
import com.tf.cvchart.doc.rec.charttype.ScatterType;
import com.tf.cvchart.doc.rec.charttype.SurfaceType;

/**
 * A chart group (BIFF ChartFormat block, 0x1014): one chart type with its series on one axis
 * group, with its legend, drop and high-low lines, up and down bars and default texts.
 */
public class ChartGroup extends ChartObject {

    /**
     * Type codes; DOUGHNUT and BUBBLE are not chosen by record class alone but by a field of the
     * pie or scatter record.
     */
    public static final int BAR = 0, LINE = 1, PIE = 2, AREA = 3, SCATTER = 4, RADAR = 5,
            RADAR_AREA = 6, SURFACE = 7, BOP_POP = 8, BUBBLE = 9, DOUGHNUT = 10;

    public ChartFormatRecord chartFormat;
    /** The kind of chart: one of BAR ... DOUGHNUT. */
    public int type = BAR;
    /** The chart type record (BarType, LineType ...) that type was read from. */
    public ChartTypeRecord chartType = new BarType();

    public SeriesList seriesList;
    public SeriesParent seriesLink = new SeriesParent();
    public BopPopCustom bopPopCustom;
    public boolean has3D;
    public Chart3D chart3D;
    public int surfaceCode;
    public Legend legend;
    public DataFormat dataFormat;
    public DropBar firstDropBar;
    public DropBar secondDropBar;
    public ChartLine dropLine;
    public ChartLine hiLoLine;
    public ChartLine seriesLine;
    public ChartLine leaderLine;
    public DefaultText seriesDefaultText;
    public DefaultText axisGroupDefaultText;
    public ChartPoint point;
    public PlotArea plotArea;

    public ChartGroup(ChartContext context, ChartFormatRecord chartFormat) {
        super(context);
        this.chartFormat = chartFormat;
    }

    /**
     * The one place that sets type and chartType together; the setters below rely on it to keep
     * the code matching the record class.
     */
    private void setType(int type, ChartTypeRecord record) {
        this.type = type;
        this.chartType = record;
    }

    public void setBar(BarType bar) {
        setType(BAR, bar);
    }

    public void setLine(LineType line) {
        setType(LINE, line);
    }

    public void setPie(PieType pie) {
        // A pie with hole 0 is a PIE; any positive hole makes it a DOUGHNUT, so hole 50 gives
        // DOUGHNUT.
        setType(pie.hole > 0 ? DOUGHNUT : PIE, pie);
    }

    public void setArea(AreaType area) {
        setType(AREA, area);
    }

    public void setScatter(ScatterType scatter) {
        // The bubbles flag of the scatter record decides between BUBBLE and SCATTER.
        setType(scatter.bubbles ? BUBBLE : SCATTER, scatter);
    }

    public void setSurface(SurfaceType surface) {
        setType(SURFACE, surface);
    }

    public void setRadar(RadarType radar) {
        setType(RADAR, radar);
    }

    public void setRadarArea(RadarAreaType radarArea) {
        setType(RADAR_AREA, radarArea);
    }

    public void setBopPop(BopPopType bopPop) {
        setType(BOP_POP, bopPop);
    }

    public boolean isBar() {
        return type == BAR;
    }

    public boolean isLine() {
        return type == LINE;
    }

    /**
     * DOUGHNUT and BOP_POP groups count as pies too, so callers handle them with pie charts.
     */
    public boolean isPie() {
        return type == PIE || type == DOUGHNUT || type == BOP_POP;
    }

    public boolean isArea() {
        return type == AREA;
    }

    public boolean isScatter() {
        // Bubble groups count as scatter groups.
        return type == SCATTER || type == BUBBLE;
    }

    public boolean isSurface() {
        return type == SURFACE;
    }

    public boolean isRadar() {
        // RADAR_AREA groups count as radar groups.
        return type == RADAR || type == RADAR_AREA;
    }

    /** Bars lying along the category axis drawn vertically (a bar chart, not a column chart). */
    public boolean isHorizontal() {
        // The type check comes first, so the cast to BarType runs only for bar groups.
        return type == BAR && ((BarType) chartType).isHorizontal();
    }

    public boolean isStacked() {
        // Decided by the record's class, not by type; a pie, scatter, radar or surface group is
        // never stacked.
        if (chartType instanceof BarType) return ((BarType) chartType).isStacked();
        if (chartType instanceof LineType) return ((LineType) chartType).isStacked();
        if (chartType instanceof AreaType) return ((AreaType) chartType).isStacked();
        return false;
    }

    public boolean isPercent() {
        // Same class dispatch as isStacked; any other record gives false.
        if (chartType instanceof BarType) return ((BarType) chartType).isPercent();
        if (chartType instanceof LineType) return ((LineType) chartType).isPercent();
        if (chartType instanceof AreaType) return ((AreaType) chartType).isPercent();
        return false;
    }

    /** Each point of a one-series group takes its own colour. */
    public boolean isVaryColor() {
        // False when the group has no format record.
        return chartFormat != null && chartFormat.varyColor;
    }

    /** The index by which series join this group (SeriesToCrt). */
    public int getGroupIndex() {
        // A group without a format record reports index 0.
        return chartFormat == null ? 0 : chartFormat.groupIndex;
    }

    @Override
    public Object copy(ChartContext context) {
        // chartType and seriesLink are cloned without a null check, so both must be non-null;
        // plotArea is not set here but when PlotArea.copy adds the twin through addChartGroup.
        ChartGroup out = new ChartGroup(context, chartFormat == null ? null : (ChartFormatRecord) chartFormat.clone());
        out.type = type;
        out.chartType = (ChartTypeRecord) chartType.clone();
        if (seriesList != null) out.seriesList = (SeriesList) seriesList.clone();
        out.seriesLink = (SeriesParent) seriesLink.clone();
        if (bopPopCustom != null) out.bopPopCustom = (BopPopCustom) bopPopCustom.clone();
        out.has3D = has3D;
        if (chart3D != null) out.chart3D = (Chart3D) chart3D.clone();
        out.surfaceCode = surfaceCode;
        if (legend != null) out.legend = (Legend) legend.copy(context);
        if (dataFormat != null) out.dataFormat = (DataFormat) dataFormat.copy(context);
        if (firstDropBar != null) out.firstDropBar = (DropBar) firstDropBar.copy(context);
        if (secondDropBar != null) out.secondDropBar = (DropBar) secondDropBar.copy(context);
        // Lines are ChartBase values with no context, so they are cloned rather than copied.
        if (dropLine != null) out.dropLine = (ChartLine) dropLine.clone();
        if (hiLoLine != null) out.hiLoLine = (ChartLine) hiLoLine.clone();
        if (seriesLine != null) out.seriesLine = (ChartLine) seriesLine.clone();
        if (leaderLine != null) out.leaderLine = (ChartLine) leaderLine.clone();
        if (seriesDefaultText != null) out.seriesDefaultText = (DefaultText) seriesDefaultText.copy(context);
        if (axisGroupDefaultText != null) out.axisGroupDefaultText = (DefaultText) axisGroupDefaultText.copy(context);
        if (point != null) out.point = (ChartPoint) point.copy(context);
        return out;
    }
}
