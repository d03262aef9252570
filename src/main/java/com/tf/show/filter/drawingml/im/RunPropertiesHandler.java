/*
 * Writes size, bold, italic, underline and baseline into the current run attribute set. For
 * endParaRPr it first replaces that set, so the paragraph's closing newline gets these properties
 * instead of the last run's.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.SimpleAttributeSet;

import org.xml.sax.Attributes;

/**
 * The properties of the run being read (rPr), of the paragraph end (endParaRPr), or of a level of text styles (defRPr): size (hundredths of a point), bold, italic, underline, baseline.
 */
final class RunPropertiesHandler
  extends ElementHandler
{
  public RunPropertiesHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // defRPr counts only inside text styles, where a level has opened its own set.
    if (tagName.equals("defRPr") && getStyleData().textStyleTarget == null) {
      return;
    }
    if (tagName.equals("endParaRPr")) {
      getStyleData().runAttributes = new SimpleAttributeSet();
    }
    SimpleAttributeSet run = getStyleData().runAttributes;
    String sz = attributes.getValue("sz");
    if (sz != null) {
      // Size is in hundredths of a point, so 1800 gives 18.0.
      AttributeUtil.setFontSize(run, Integer.parseInt(sz) / 100f);
    }
    Boolean b = parseBoolean(attributes.getValue("b"));
    if (b != null) {
      run.addAttribute(AttributeUtil.BOLD, b);
    }
    Boolean i = parseBoolean(attributes.getValue("i"));
    if (i != null) {
      run.addAttribute(AttributeUtil.ITALIC, i);
    }
    String u = attributes.getValue("u");
    if (u != null) {
      // Any value other than "none" turns underline on.
      run.addAttribute(AttributeUtil.UNDERLINE, Boolean.valueOf(!u.equals("none")));
    }
    String baseline = attributes.getValue("baseline");
    if (baseline != null) {
      // Baseline is in thousandths of a percent, and integer division truncates. For example,
      // 30000 gives 30 and -2500 gives -2.
      run.addAttribute(AttributeUtil.BASELINE_OFFSET, Integer.valueOf(Integer.parseInt(baseline) / 1000));
    }
  }
}
