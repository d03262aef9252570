/*
 * Start turns the prst name into a pattern index and clears both pattern colours in the shared
 * style data. End builds a filled pattern FillFormat from the index and colours, using defaults
 * for any colour not given, and stores it on the target named by the parent tag.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.FillFormat;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * A pattern fill (pattFill): its preset (prst, in the order of the drawing part's 54 patterns) and the colours fgClr and bgClr give; at its end it goes where the parent says: the fill of the shape, the background or the group.
 */
final class PatternFillHandler
  extends ElementHandler
{
  public PatternFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  /**
   * The index of a name in this array is the pattern number. For example, "pct5" is 0 and "horz"
   * is 12.
   */
  private static final String[] PRESETS = { "pct5", "pct10", "pct20", "pct25", "pct30", "pct40", "pct50", "pct60",
    "pct70", "pct75", "pct80", "pct90", "horz", "vert", "ltHorz", "ltVert", "dkHorz", "dkVert", "narHorz", "narVert",
    "dashHorz", "dashVert", "cross", "dnDiag", "upDiag", "ltDnDiag", "ltUpDiag", "dkDnDiag", "dkUpDiag", "wdDnDiag",
    "wdUpDiag", "dashDnDiag", "dashUpDiag", "diagCross", "smCheck", "lgCheck", "smGrid", "lgGrid", "dotGrid",
    "smConfetti", "lgConfetti", "horzBrick", "diagBrick", "solidDmnd", "openDmnd", "dotDmnd", "plaid", "sphere",
    "weave", "divot", "shingle", "wave", "trellis", "zigZag" };

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    // indexOf returns -1 for a missing or unknown prst, so that case falls back to pattern 0, the
    // first name.
    data.pattern = java.util.Arrays.asList(PRESETS).indexOf(attributes.getValue("prst"));
    if (data.pattern < 0) {
      data.pattern = 0;
    }
    // The colours are cleared so that colours from an earlier pattern fill are not reused.
    data.patternForeground = null;
    data.patternBackground = null;
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    FillFormat fill = new FillFormat();
    fill.setFilled(true);
    // Fill type 1 is set together with the pattern index.
    fill.setFillType(1);
    fill.setPattern(data.pattern);
    // If no colour was given, the foreground is black (0) and the background is white (0xFFFFFF).
    fill.setForeColor(data.patternForeground != null ? data.patternForeground : new DrawingMLMSOColor(new Color(0)));
    fill.setBackColor(data.patternBackground != null ? data.patternBackground : new DrawingMLMSOColor(new Color(0xFFFFFF)));
    // The index is set back to -1 once it has been used.
    data.pattern = -1;
    String parentTag = getParentTag();
    // With any other parent tag, the built fill is discarded. The shape and group targets are
    // skipped when absent.
    if (parentTag.equals("spPr") && getShape() != null) {
      getShape().setFillFormat(fill);
    } else if (parentTag.equals("bgPr")) {
      this.saxHandler.filterContext.slide.getBackground().setFillFormat(fill);
    } else if (parentTag.equals("grpSpPr") && this.saxHandler.filterContext.getGroupShape() != null) {
      this.saxHandler.filterContext.getGroupShape().fillFormat = fill;
    }
  }
}
