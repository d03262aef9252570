/*
 * Collects every child of an effect list as its tag name and attribute map, in the order the
 * children end, and also builds a picture shadow from outerShdw. Start makes the list through
 * createList, which subclasses replace, together with a fresh EffectFormatContext; each child gets
 * an Effect handler whose end calls back into notifyElementEnd. Start must run before any child
 * ends, since notifyElementEnd adds to object.effects.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.EffectFormatContext;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ShadowFormatContext;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTEffectList;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLNamedObject;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.TagHandler;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;

import org.xml.sax.Attributes;

/**
 * Reads an effect list (a:effectLst): each effect by its tag name, and the outer shadow into
 * the picture effects.
 */
public class EffectListHandler extends ElementTagHandler<DrawingMLCTEffectList> {

    /** the effects as a picture takes them */
    EffectFormatContext effectContext;

    public EffectListHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        object = createList(attributes);
        // A new context for each element, so a second list read by the same handler does not keep
        // the first one's shadow.
        effectContext = new EffectFormatContext();
    }

    protected DrawingMLCTEffectList createList(Attributes attributes) {
        return new DrawingMLCTEffectList();
    }

    @Override
    public TagHandler getNewHandler(String tag) {
        // Every child, whatever its tag, gets an Effect with this as parent, which is what lets
        // notifyElementEnd cast without checking.
        Effect effect = new Effect(getContext());
        effect.setParent(this);
        return effect;
    }

    @Override
    public void notifyElementEnd(String tag, TagHandler childHandler) {
        Effect effect = (Effect) childHandler;
        // Every effect is added to the list, outerShdw included, before any shadow is built from
        // it.
        object.effects.add(new DrawingMLNamedObject(tag, effect.attributes));
        if ("outerShdw".equals(tag)) {
            ShadowFormatContext shadow = new ShadowFormatContext();
            shadow.distance = parseLong(effect.attributes, "dist");
            // dir is in 60000ths of a degree, so 5400000 becomes 90.0; dist and blurRad are kept
            // in their raw units.
            shadow.direction = parseLong(effect.attributes, "dir") / 60000.0;
            shadow.blurRadius = parseLong(effect.attributes, "blurRad");
            effectContext.shadowFormat = shadow;
        }
        // Lets the base clear child once the effect has been taken.
        super.notifyElementEnd(tag, childHandler);
    }

    private static long parseLong(java.util.Map<String, String> attributes, String name) {
        // A missing attribute and text Long.parseLong rejects both give 0, so a bare outerShdw
        // yields a shadow of 0 distance, 0 direction and 0 blur.
        String v = attributes.get(name);
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One effect element: its attributes, by local name.
     */
    static final class Effect extends ElementTagHandler<Object> {

        final java.util.HashMap<String, String> attributes = new java.util.HashMap<String, String>();

        Effect(DrawingMLImportContext context) {
            super(context);
        }

        @Override
        public void start(String tag, Attributes atts) {
            super.start(tag, atts);
            if (atts != null) {
                for (int i = 0; i < atts.getLength(); i++) {
                    // Keys by local name and falls back to the qualified name when the local name
                    // is empty, as SAX reports it without namespace processing; a repeated key
                    // keeps the later value.
                    attributes.put(atts.getLocalName(i).length() > 0 ? atts.getLocalName(i) : atts.getQName(i),
                        atts.getValue(i));
                }
            }
        }
    }
}
