/*
 * Builds the label children of a chart group and rebuilds them on every layout. With state 0 it
 * makes one value label per visible data point, or one per series when series-level labels are on.
 * Label text joins the series name, category, value, percentage and secondary value with the
 * configured separator. With state 1 it makes one category-name label per point, styled from the
 * first axis's font and text format. Formats come from a fallback chain: point, then series, then
 * chart defaults, then document default. getMaxWidth and getMaxHeight read the labels built by the
 * last layout.
 */
package com.tf.cvchart.view.ctrl;

import java.awt.Rectangle;

import com.tf.cvchart.doc.AxisFormat;
import com.tf.cvchart.doc.ChartDocument;
import com.tf.cvchart.doc.ChartElement;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartGroupModel;
import com.tf.cvchart.doc.ChartModel;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.LabelInfo;
import com.tf.cvchart.doc.SeriesReference;
import com.tf.cvchart.doc.rec.LabelTextRecord;
import com.tf.cvchart.doc.rec.NumberFormatRecord;
import com.tf.cvchart.doc.rec.TextRecord;
import com.tf.cvchart.doc.util.ChartMessages;
import com.tf.cvchart.doc.util.LabelUtil;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.ctrl.data.ChartData;
import com.tf.cvchart.view.ctrl.render.RenderUtil;
import com.tf.cvchart.view.util.ChartViewUtils;
import com.tf.spreadsheet.doc.format.CellFormat;

public final class DataLabelsController extends ContainerController {
  // 0 lays out the value labels, 1 lays out one category label per point.
  public byte state = 0;

  /**
   * The parent must be a ChartGroupController, and its parent's parent must be the
   * ChartRootController, because the casts below depend on both.
   */
  public DataLabelsController(ChartElement model, ChartController parent) {
    super(model, parent);
  }

  @Override
  public final void layout() {
    // Clearing first keeps repeated layouts from stacking duplicate labels.
    this.removeAllChildren();
    switch (this.state) {
      case 0:
        if (!((ChartGroupController) this.parent).isLabelsHidden()) {
          ChartGroupController sc = (ChartGroupController) this.parent;
          ChartData data = sc.data;
          int sCount = data.getSeriesCount();
          if (sCount != 0) {
            ChartRootController root = (ChartRootController) this.parent.parent.parent;
            // Single-series pie and doughnut charts label only the first series, so a pie with 3
            // series that is not multi-series gets count 1.
            int count = !root.isPieChart() && !root.isDoughnutChart() || root.isMultiSeries() ? sCount : 1;
            int othersSlot;
            // When the group has an others point that is not suppressed, one extra point index
            // past the last data value is labelled.
            if (sc.hasOthersPoint() && !sc.isOthersSuppressed()) {
              othersSlot = 1;
            } else {
              othersSlot = 0;
            }
            LabelInfo groupInfo = ((ChartGroup) sc.model).labelInfo;
            ChartView chart = this.getView();
            ChartDocument model = chart.getDocument();
            int isPieOthers = 0;
            for (int sx = 0; sx < count; sx++) {
              LabelInfo info;
              // A group-level label setting takes precedence over the per-series label format.
              if (groupInfo == null) {
                info = this.getLabelFormat(sx, -1, true).labelInfo;
              } else {
                info = groupInfo;
              }
              boolean valid = info != null && info.extension != null && info.extension.isSeriesLevel();
              // Series-level labels produce one label per series, which is built and placed at
              // point 0.
              if (sc.usesSeriesLabel() && valid) {
                String label = this.buildLabelText(chart, sc, sx, 0, isPieOthers != 0);
                if (label != null && !label.equals("")) {
                  ((ChartGroupController) this.parent).selectPoint(sx, 0);
                  int before = this.getChildCount();
                  this.addLabel(sx, 0, label, model, false);
                  // addLabel adds nothing when the format marks the text deleted, so the child
                  // count is compared before touching the last child; pointIndex -1 marks the
                  // label as series-level.
                  if (this.getChildCount() > before) {
                    ((LabelItem) this.getChild(this.getChildCount() - 1)).pointIndex = -1;
                  }
                }
              } else {
                Double[] values = data.getValues((byte) 0, sx, false);
                // With 5 values and an others slot, pCount is 6, and px 5 passes the test below
                // because it lies past the values array.
                int pCount = (values == null ? 0 : values.length) + othersSlot;
                for (int px = 0; px < pCount; px++) {
                  // Null values are gaps and get no label.
                  if (px > values.length - 1 || values[px] != null) {
                    ((ChartGroupController) this.parent).selectPoint(sx, px);
                    // This is 1 only when the others slot exists and px is at or beyond the real
                    // point count, as for px 5 in the example above.
                    isPieOthers = othersSlot & (px >= sc.data.getPointCount() ? 1 : 0);
                    // Visibility is looked up by the document series index, not by the position sx
                    // within the group.
                    if (LabelUtil.isLabelVisible(model, sc.getSeriesInfo(sx).index, px)) {
                      String label = this.buildLabelText(chart, sc, sx, px, isPieOthers != 0);
                      if (label != null && !label.equals("")) {
                        this.addLabel(sx, px, label, model, false);
                      }
                    }
                  }
                }
              }
            }
          }
        }
        return;
      case 1:
        {
          ChartGroupController sc = (ChartGroupController) this.parent;
          int pCount = sc.data.getPointCount();
          if (sc.data.getSeriesCount() != 0) {
            new TextRecord().setAutoText(true);
            // Category names come from the first series in the group, and numbered defaults are
            // used when there are none.
            String[] cat = this.getView().getCategoryNames(this.getSeriesIndex(0), false);
            if (cat == null) {
              cat = this.defaultLabels();
            }
            for (int px = 0; px < pCount; px++) {
              // Points beyond the category list reuse the first name, so with 3 names and 5
              // points, points 3 and 4 show cat[0].
              String text = px > cat.length - 1 ? cat[0] : cat[px];
              DataFormat itemFormat = null;
              AxisFormat axisFormat = (AxisFormat) ((ChartRootController) this.parent.parent.parent).getAxis((byte) 0).model;
              if (axisFormat.font != null) {
                ChartDocument doc = this.getDocModel();
                itemFormat = new DataFormat(doc);
                itemFormat.text.autoColor = false;
                itemFormat.text.color = axisFormat.font.color;
              }
              if (axisFormat.textFormat != null) {
                if (itemFormat == null) {
                  ChartDocument doc = this.getDocModel();
                  itemFormat = new DataFormat(doc);
                }
                itemFormat.textFormat = axisFormat.textFormat;
              }
              // A new DataFormat is made per label only when the axis has a font or text format;
              // otherwise every label shares the document's default data-label format.
              if (itemFormat == null) {
                itemFormat = this.getDocModel().defaultFormats.dataLabel;
              }
              LabelItem label = new LabelItem(itemFormat, this);
              label.setText(text);
              // Category labels use item type 12, while value labels use 8.
              label.itemType = 12;
              label.calculateBounds();
              this.addChild(label);
            }
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * Creates one value label, using the format from getLabelFormat for this point. When the label
   * is linked to its source, it also gets a ValueLinkItem.
   */
  private void addLabel(int sx, int px, String text, ChartDocument model, boolean detailPie) {
    int ix = getSeriesIndex(sx);
    DataFormat format = getLabelFormat(sx, px, true);
    if (format.text.deleted) {
      return;
    }
    LabelItem label = new LabelItem(format, this);
    label.linked = LabelUtil.isLinked(model, ix, px);
    label.setText(text);
    label.itemType = 8;
    label.seriesIndex = sx;
    label.pointIndex = px;
    label.calculateBounds();
    if ((label.textBox != null) && text.contains("\n")) {
      label.textBox.wrapText = true;//set the wrap text for the multiline labels.
    }
    if (label.linked) {
      // The label's parent is this controller, so its grandparent is the group controller.
      ChartGroupController sc = (ChartGroupController) label.parent.parent;
      // The link refers to a point or a series depending on the group's link mode.
      int linkIndex = sc.isLinkedByPoint() ? label.pointIndex : label.seriesIndex;
      SeriesReference ref = new SeriesReference(label.getView().getDocument(), linkIndex, sc.getSeriesInfo(label.seriesIndex).series);
      label.link = new ValueLinkItem(ref, label);
      label.link.index = linkIndex;
      label.link.byPoint = sc.isLinkedByPoint();
      label.link.linkType = 2;
      // A label on the others point, past the real point count, gets link format type 4 instead of
      // the group's computed format.
      if (sc.hasOthersPoint() && label.pointIndex >= sc.data.getPointCount()) {// auto excluded point
        label.link.formatType = 4;
      } else {
        label.link.formatType = ChartViewUtils.getLinkFormat(label.getView(), (ChartGroup) sc.model, sc.data.getSeriesCount(), false);
      }
      label.linkBounds = new Rectangle();
    }
    this.addChild(label);
  }

  /**
   * Maps a position within the group to the document's series index, which the document lookups
   * expect.
   */
  private int getSeriesIndex(int sx) {
    return ((ChartGroupController) this.parent).getSeriesInfo(sx).index;
  }

  /**
    * Returns the value label's text. The text includes the series' name, category's name, value, percentage and other value according to the settings of the chart.
    *
    * @param  sx a series' index.
    * @param  px a point's index.
    * @param  isOthers <code>true</code> if the label belongs to the combined "other" point, whose value is taken from the renderer instead of the chart data.
    * @return the value label's text.
    */
  private String buildLabelText(ChartView chart, ChartGroupController sc, int sx, int px, boolean isOthers) {
    ChartDocument doc = chart.getDocument();
    int ix = getSeriesIndex(sx);
    // Custom text on the point replaces all generated parts.
    DataFormat entry = doc.getPointFormat(ix, px);
    if (entry != null) {
      LabelTextRecord customText = entry.customText;
      if (customText != null) {
        return customText.text;
      }
    }
    int formatIndex = this.getNumberFormatIndex(chart, sx, px, false);
    ChartData data = sc.data;
    String[] cat = chart.getCategoryNames(ix, false);
    boolean showSeriesName = LabelUtil.showSeriesName(doc, ix, px);
    boolean showCategoryName = LabelUtil.showCategoryName(doc, ix, px);
    boolean showValue = LabelUtil.showValue(doc, ix, px);
    boolean showPercent = LabelUtil.showPercent(doc, ix, px);
    boolean showOtherValue = LabelUtil.showSecondaryValue(doc, ix, px);
    if (cat == null) {
      if (sx > 0) {
        cat = chart.getCategoryNames(sc.getSeriesInfo(0).index, false);
      }
      if (cat == null) {
        cat = this.defaultLabels();
      }
    }
    String sep = LabelUtil.getSeparator(doc, ix, px);
    // Parts are joined by the separator only after a non-empty part, so series "Sales" and
    // category "Q1" give "Sales", then the separator, then "Q1", followed by the formatted value.
    String text = showSeriesName ? chart.getSeriesName(ix, true) : "";
    if (showCategoryName) {
      if (!(text.equals(""))) {
        text = text + sep;
      }
      // The others point has no category of its own, so it shows a localized name from the message
      // bundle.
      if (isOthers) {
        text = text + ChartMessages.bundle.getString("BOPPOP_OTHER_NAME");
      } else {
        text = px > cat.length - 1 ? text + cat[0] : text + cat[px];
      }
    }
    if (showValue) {
      double lv;
      if (isOthers) {
        lv = RenderUtil.getOthersValue(sc);
      } else {
        Double value = data.getValue((byte) 0, sx, px, false);
        lv = value == null ? 0.0 : value;
      }
      if (!(text.equals(""))) {
        text = text + sep;
      }
      // When a percentage is also shown, the value takes its format from the percent branch of
      // getNumberFormatIndex, which skips a custom label format.
      text = showPercent ? text + formatValue(chart, this.getNumberFormatIndex(chart, sx, px, true), lv, false) : text + formatValue(chart, formatIndex, lv, false);
    }
    // Percentages are added only for pie-type groups and are computed against the series total.
    if (showPercent && sc.isPieType()) {
      double lv;
      if (isOthers) {
        lv = RenderUtil.getOthersValue(sc);
      } else {
        Double value = data.getValue((byte) 0, sx, px, false);
        lv = value == null ? 0.0 : value.doubleValue();
      }
      // A value of 25 in a series totalling 200 gives 0.125, which formatValue renders as "13%"
      // for built-in formats.
      double v = lv / data.getSeriesTotal(sx);
      if (!(text.equals(""))) {
        text = text + sep;
      }
      DataFormat dGroup = this.getLabelFormat(sx, px, true);
      NumberFormatRecord numFmt;
      short pctFormat;
      // Only a custom number format on a type-4 format link overrides the default percent format
      // 0.
      if (dGroup.formatLink != null && dGroup.formatLink.type == 4 && (numFmt = dGroup.numberFormat) != null && numFmt.custom) {
        pctFormat = numFmt.formatIndex;
      } else {
        pctFormat = 0;
      }
      text = text + formatValue(chart, pctFormat, v, true);
    }
    // Secondary values are read from data slot 2.
    if (showOtherValue && sc.hasSecondaryValues()) {
      Double ov = data.getValue((byte) 2, sx, px, false);
      double ov2 = ov == null ? 0.0 : ov;
      if (!(text.equals(""))) {
        text = text + sep;
      }
      text = LabelUtil.isSourceLinked(doc) ? text + formatValue(chart, this.getNumberFormatIndex(chart, sx, px, true), ov2, false) : text + formatValue(chart, formatIndex, ov2, false);
    }
    return text;
  }

  /**
   * Returns "1", "2", ... "n", one entry per point, so three points give {"1", "2", "3"}.
   */
  private String[] defaultLabels() {
    int n = ((ChartGroupController) this.parent).data.getPointCount();
    String[] label = new String[n];
    int i = 0;
    while (i < n) {
      label[i] = String.valueOf(i + 1);
      ++i;
    }
    return label;
  }

  /**
   * Indexes beyond the format table fall back to format 0. Percentages with built-in indexes below
   * 61, other than 9 and 10, are rounded directly: 0.125 becomes "13%". All other cases format
   * through the table's pattern using the chart's 1904 date-system flag.
   */
  private static String formatValue(ChartView chart, int formatIndex, double value, boolean isPercent) {
    if (chart.getFormatTable().getCount() - 1 < formatIndex) {
      formatIndex = 0;
    }
    if (isPercent && formatIndex < 61 && formatIndex != 9 && formatIndex != 10) {
      return Math.round(value * 100.0) + "%";
    }
    CellFormat numFmt = (CellFormat) chart.getFormatTable().getFormat(formatIndex);
    boolean isChartLabel = chart.isDate1904();
    return String.valueOf(chart.getFormatter().format(numFmt.pattern, value, isChartLabel));
  }

  /**
   * With a type-4 format link and a number format, a custom format is used directly unless
   * isPercent is set. Otherwise the series' per-point formats are tried, then the series format.
   * Without such a link, the series number format is used when the model is a ChartGroup, and 0 in
   * every other case.
   */
  private int getNumberFormatIndex(ChartView chart, int sx, int px, boolean isPercent) {
    DataFormat dLabel = this.getLabelFormat(sx, px, true);
    if (dLabel.formatLink != null && dLabel.formatLink.type == 4) {
      NumberFormatRecord numFmt = dLabel.numberFormat;
      if (numFmt != null) {
        if (numFmt.custom && !isPercent) {
          return numFmt.formatIndex;
        }
        NumberFormatRecord fill = ((ChartGroupController) this.parent).getSeriesInfo(sx).series.numberFormat;
        byte[] pointFormats = fill.pointFormats;
        if (pointFormats != null) {
          return chart.getFormatIndex(pointFormats, px);
        }
        return fill.formatIndex;
      }
      return 0;
    }
    if (this.model instanceof ChartGroup) {
      ChartDocument doc = ((ChartGroup) this.model).document;
      int ix = getSeriesIndex(sx);
      if (doc.getSeries(ix).numberFormat != null) {
        return doc.getSeries(ix).numberFormat.formatIndex;
      }
    }
    return 0;
  }

  /**
   * The first non-null of these wins: point format, series format, chart default label format,
   * chart default text format, then the document's default data-label format.
   */
  private DataFormat getLabelFormat(int sx, int px, boolean isPivotChart) {
    DataFormat format;
    ChartDocument doc = this.getDocModel();
    int id = ((ChartGroupController) this.parent).getSeriesInfo(sx).index;
    format = doc.getPointFormat(id, px);
    if (format == null) {
      format = doc.getSeriesFormat(id);
    }
    if (format == null && ((ChartModel) this.parent.parent.parent.model).getDefaultLabelFormat() != null) {
      format = ((ChartModel) this.parent.parent.parent.model).getDefaultLabelFormat().format;
    }
    if (format == null && ((ChartModel) this.parent.parent.parent.model).getDefaultTextFormat() != null) {
      format = ((ChartModel) this.parent.parent.parent.model).getDefaultTextFormat().format;
    }
    if (format == null) {
      format = doc.defaultFormats.dataLabel;
    }
    return format;
  }

  /**
   * The model must be a ChartGroupModel.
   */
  private ChartDocument getDocModel() {
    return ((ChartGroupModel) this.model).document;
  }

  /**
   * Returns 0 when there are no labels, and every child must be a LabelItem.
   */
  public final int getMaxWidth() {
    int max = 0;
    int n = this.getChildCount();
    int i = 0;
    while (i < n) {
      LabelItem baseItem = (LabelItem) this.getChild(i);
      if (baseItem.width > max) {
        max = baseItem.width;
      }
      ++i;
    }
    return max;
  }

  public final int getMaxHeight() {
    int max = 0;
    int n = this.getChildCount();
    int i = 0;
    while (i < n) {
      LabelItem baseItem = (LabelItem) this.getChild(i);
      if (baseItem.height > max) {
        max = baseItem.height;
      }
      ++i;
    }
    return max;
  }
}
