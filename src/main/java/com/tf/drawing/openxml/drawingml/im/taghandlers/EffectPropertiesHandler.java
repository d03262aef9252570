/*
 * Imports an effect-properties element by handing its first effectLst or effectDag child to a
 * dedicated handler and recording that child's result when it ends. For picture imports, an effect
 * list's EffectFormatContext is added to pictureEffectOps after a noShadow shadow format is filled
 * in if none was set. For all other import types the child's model object, list or container, is
 * stored in object.object. start must run first, because it creates both object and, for pictures,
 * pictureEffectOps.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.EffectFormatContext;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ShadowFormatContext;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTEffectContainer;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTEffectList;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLEGEffectProperties;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.TagHandler;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;

import org.xml.sax.Attributes;

/**
 * a:EG_EffectProperties 에 대응하는 tag handler.<br />
 * 
 */
public final class EffectPropertiesHandler extends ElementTagHandler<DrawingMLEGEffectProperties> {
    /** Picture effect settings converted from {@link DrawingMLEGEffectProperties}. */
    EffectFormatContext pictureEffectOps = null;
    
    /**
     * Constructor.
     * 
     * @param context
     *            import context
     */
    
    public EffectPropertiesHandler(DrawingMLImportContext context) {
        super(context);
    }

    /**
     * Becomes true after the first recognized child, so only one of effectLst or effectDag is ever
     * handled per element.
     */
    private boolean hasChild = false;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void start(String tag, Attributes atts) {
        super.start(tag, atts);
        
        // A fresh model object per element, so an earlier element's effects are not carried over.
        object = new DrawingMLEGEffectProperties();
        
        // pictureEffectOps is created only for picture imports. In every other context it stays
        // null, and only the non-picture branch of notifyElementEnd runs.
        if (getContext().type == DrawingMLImportContext.Type.PICTURE) {
            pictureEffectOps = new EffectFormatContext();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final TagHandler getNewHandler(String tag) {
        // Only the first effect child gets a handler;
        // subsequent elements are ignored.
        if (!hasChild) {
            TagHandler newHandler = null;
            // Only these two tags are recognized. Any other tag returns null without latching
            // hasChild.
            if (tag.equals("effectLst")) {
                newHandler = new EffectListHandler(getContext());
            } else if (tag.equals("effectDag")) {
                newHandler = new EffectDagHandler(getContext());
            }
            
            if (newHandler != null) {
                newHandler.setParent(this);
                this.hasChild = true;
            }
            return newHandler;
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void notifyElementEnd(String tag, TagHandler childHandler) {
        if (getContext().type == DrawingMLImportContext.Type.PICTURE) {
            // In picture imports only effectLst contributes. An effectDag child still gets parsed,
            // but nothing from it is recorded here.
            if (tag.equals("effectLst")) {
                EffectListHandler handler = (EffectListHandler) childHandler;
                // The cast holds because getNewHandler creates an EffectListHandler for effectLst.
                // The effect settings are read from its effectContext field instead of from
                // getObject.
                EffectFormatContext effects = handler.effectContext;
                
                // if there is no shadow, we should make noShadow true.
                if (effects.shadowFormat == null) {
                    ShadowFormatContext shadow = new ShadowFormatContext();
                    shadow.noShadow = true;
                    effects.shadowFormat = shadow;
                }
                
                // The context is added only after the shadow default has been applied, so every
                // added EffectFormatContext has a non-null shadowFormat.
                pictureEffectOps.add(effects);
            }
        } else {
            if (tag.equals("effectLst")) {
                DrawingMLCTEffectList effectList = (DrawingMLCTEffectList) childHandler.getObject();
                // Both child kinds share object.object. Because hasChild limits the element to one
                // child, the later assignment never overwrites an earlier one.
                this.object.object = effectList;
            } else if (tag.equals("effectDag")) {
                DrawingMLCTEffectContainer effectContainer = (DrawingMLCTEffectContainer) childHandler.getObject();
                this.object.object = effectContainer;
            }
        }
        
        // The base class is notified after this handler has stored the child's result.
        super.notifyElementEnd(tag, childHandler);
    }
}
