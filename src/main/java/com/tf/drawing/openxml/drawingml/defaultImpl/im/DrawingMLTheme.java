/*
 * Builds a theme from a read theme part. The colours and fonts come through the inherited apply
 * and the name straight from the part; setName may replace the name later.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTOfficeStyleSheet;

/**
 * A theme read from a DrawingML theme part.
 */
public class DrawingMLTheme extends DrawingMlDefaults implements Theme {

    private static final long serialVersionUID = 1L;

    private String name;

    public DrawingMLTheme(DrawingMLCTOfficeStyleSheet styleSheet) {
        apply(styleSheet);
        name = styleSheet.name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
