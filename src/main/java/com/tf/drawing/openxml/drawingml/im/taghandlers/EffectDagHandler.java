/*
 * Reads an effect container exactly as EffectListHandler reads a list, changing only the object
 * created in start.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTEffectContainer;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTEffectList;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;

import org.xml.sax.Attributes;

/**
 * Reads an effect container (a:effectDag) as the list of its effects.
 */
public final class EffectDagHandler extends EffectListHandler {

    public EffectDagHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    protected DrawingMLCTEffectList createList(Attributes attributes) {
        DrawingMLCTEffectContainer container = new DrawingMLCTEffectContainer();
        container.type = attributes == null ? null : attributes.getValue("type");
        return container;
    }
}
