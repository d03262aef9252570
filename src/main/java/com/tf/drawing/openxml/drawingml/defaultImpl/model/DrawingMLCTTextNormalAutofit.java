/*
 * Holds the two percentages of a:normAutofit, each in 1000ths of a percent as parseThousandths
 * reads them, so "62.5%" and "62500" both give 62500.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTTextFontScalePercent;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTTextSpacingPercent;

import java.io.Serializable;

/**
 * Text shrunk to fit its shape (a:normAutofit): the font scale and line spacing reduction.
 */
public class DrawingMLCTTextNormalAutofit implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields start null; nothing in this class sets them.
     */
    public DrawingMLSTTextFontScalePercent fontScale;
    public DrawingMLSTTextSpacingPercent lnSpcReduction;
}
