/*
 * Reads a theme override with the same path routing as ThemeHandler, but into a
 * DrawingMLCTBaseStylesOverride that getDefaults wraps once parsing is done.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTBaseStylesOverride;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;

import org.xml.sax.Attributes;

/**
 * Reads a theme override part (a:themeOverride): the colour and font scheme a slide uses in
 * place of its theme's.
 */
public class ThemeOverrideHandler extends ThemeHandler {

    public ThemeOverrideHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // Replaces the style sheet super.start made, so every element read afterwards lands in the
        // override object.
        object = new DrawingMLCTBaseStylesOverride();
    }

    /**
     * @return the drawing defaults of the override
     */
    public DrawingMlDefaults getDefaults() {
        // Wraps object as it stands when called.
        return new DrawingMlDefaults(object);
    }
}
