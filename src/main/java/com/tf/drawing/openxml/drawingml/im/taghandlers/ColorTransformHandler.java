/*
 * Builds one DrawingML color transform during import by handing its first recognized child element
 * to a handler chosen by tag name, then recording that child's value when the child ends. start
 * creates a fresh DrawingMLEGColorTransform and, only for picture imports, a
 * ColorTransformContext. getNewHandler picks the child handler and latches hasChild, so later
 * children get no handler. notifyElementEnd does one of two things with the child's value: for
 * picture imports it turns the value into a color or alpha operation added to pictureColorOps, and
 * for all other import types it stores the value on the model object. start must run before the
 * other two methods, since both use state it creates.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.color.operations.ColorOperationFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ColorTransformContext;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAngle;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTComplementTransform;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTFixedPercentage;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTGammaTransform;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTGrayscaleTransform;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTInverseGammaTransform;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTInverseTransform;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPercentage;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPositiveFixedAngle;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPositiveFixedPercentage;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPositivePercentage;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLEGColorTransform;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLNamedObject;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.TagHandler;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;

import org.xml.sax.Attributes;

/**
 * A class to handle 'transform' tags.
 */
public final class ColorTransformHandler extends ElementTagHandler<DrawingMLEGColorTransform> {
    /**
     * Receives the operations built for picture imports. It is null until start runs in a PICTURE
     * context and stays null for every other import type, so only the picture branch of
     * notifyElementEnd may touch it.
     */
    ColorTransformContext pictureColorOps = null;

    /**
     * Constructor.
     * 
     * @param context
     *            import context
     */
    public ColorTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    /**
     * Becomes true once a recognized child has been given a handler. An unrecognized tag leaves it
     * false, so a later recognized tag can still be handled.
     */
    private boolean hasChild = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void start(String uri, Attributes attr) {
        // The base handler processes the tag and attributes before this handler sets up its own
        // state.
        super.start(uri, attr);

        // Each element gets a new model object, so values from an earlier transform element are
        // not carried into this one.
        object = new DrawingMLEGColorTransform();

        // Only picture imports collect operations. For other types the field stays null and
        // notifyElementEnd writes into object instead.
        if (getContext().type == DrawingMLImportContext.Type.PICTURE) {
            pictureColorOps = new ColorTransformContext();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final TagHandler getNewHandler(String tag) {
        // Only the first color transform child gets a handler;
        // subsequent elements are ignored.
        if (!hasChild) {
            // Stays null for any tag not listed below. Returning null leaves that element
            // unhandled and keeps hasChild false.
            TagHandler newHandler = null;
            // The handler chosen here must produce the object type that notifyElementEnd casts to
            // for the same tag. tint, shade and alpha use PercentTransformHandler and are later
            // read as DrawingMLCTPositiveFixedPercentage. A mismatch would throw
            // ClassCastException when the child ends.
            if (tag.equals("tint")) {
                newHandler = new PercentTransformHandler(getContext());
            } else if (tag.equals("shade")) {
                newHandler = new PercentTransformHandler(getContext());
            } else if (tag.equals("comp")) {
                // comp, inv, gray, gamma and invGamma carry no value. notifyElementEnd builds
                // their result without reading the child's object, so a value-less handler is
                // enough.
                newHandler = new NoValueTransformHandler(getContext());
            } else if (tag.equals("inv")) {
                newHandler = new NoValueTransformHandler(getContext());
            } else if (tag.equals("gray")) {
                newHandler = new NoValueTransformHandler(getContext());
            } else if (tag.equals("alpha")) {
                newHandler = new PercentTransformHandler(getContext());
            } else if (tag.equals("alphaOff")) {
                // alphaOff is read later as DrawingMLCTFixedPercentage, alphaMod and hueMod as
                // DrawingMLCTPositivePercentage, hue as DrawingMLCTPositiveFixedAngle and hueOff
                // as DrawingMLCTAngle. Each therefore needs the specific handler paired with it
                // here.
                newHandler = new OffsetTransformHandler(getContext());
            } else if (tag.equals("alphaMod")) {
                newHandler = new ModTransformHandler(getContext());
            } else if (tag.equals("hue")) {
                newHandler = new HueTransformHandler(getContext());
            } else if (tag.equals("hueOff")) {
                newHandler = new HueOffsetTransformHandler(getContext());
            } else if (tag.equals("hueMod")) {
                newHandler = new ModTransformHandler(getContext());
            } else if (tag.equals("sat")) {
                // All eighteen sat, lum, red, green and blue variants (plain, Off and Mod) share
                // ChannelTransformHandler. Their results are all read as DrawingMLCTPercentage.
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("satOff")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("satMod")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("lum")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("lumOff")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("lumMod")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("red")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("redOff")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("redMod")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("green")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("greenOff")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("greenMod")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("blue")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("blueOff")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("blueMod")) {
                newHandler = new ChannelTransformHandler(getContext());
            } else if (tag.equals("gamma")) {
                newHandler = new NoValueTransformHandler(getContext());
            } else if (tag.equals("invGamma")) {
                newHandler = new NoValueTransformHandler(getContext());
            }

            // Only a real handler links back to this parent and latches hasChild. For example, an
            // unknown tag followed by "tint" still hands "tint" to a PercentTransformHandler.
            if (newHandler != null) {
                newHandler.setParent(this);
                this.hasChild = true;
            }
            return newHandler;
        }

        // Once one child has been handled, every further child tag returns null, so at most one
        // transform is recorded per element.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void notifyElementEnd(String tag, TagHandler childHandler) {
        // Picture imports turn the child's value into an operation object. Every other type keeps
        // the parsed model in object.
        if (getContext().type == DrawingMLImportContext.Type.PICTURE) {
            if (tag.equals("tint")) {
                // Fixed-percentage types hold their number one level down in val.value. The
                // channel types below call percentValue on val directly, so the access path has to
                // follow the type the child produces.
                float mod = ((DrawingMLCTPositiveFixedPercentage) childHandler.getObject()).val.value.percentValue();
                // Color-changing operations go through addColorOperation, while the three alpha
                // tags use addAlphaOperation, so the two kinds are kept in separate lists inside
                // ColorTransformContext.
                pictureColorOps.addColorOperation(ColorOperationFactory.tint(mod));
            } else if (tag.equals("shade")) {
                float mod = ((DrawingMLCTPositiveFixedPercentage) childHandler.getObject()).val.value.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.shade(mod));
            } else if (tag.equals("comp")) {
                // comp, inv and gray take no parameter, so the child's object is never read for
                // them.
                pictureColorOps.addColorOperation(ColorOperationFactory.complement());
            } else if (tag.equals("inv")) {
                pictureColorOps.addColorOperation(ColorOperationFactory.inverse());
            } else if (tag.equals("gray")) {
                pictureColorOps.addColorOperation(ColorOperationFactory.grayScale());
            } else if (tag.equals("alpha")) {
                float mod = ((DrawingMLCTPositiveFixedPercentage) childHandler.getObject()).val.value.percentValue();
                // alpha, alphaOff and alphaMod are the only tags routed to addAlphaOperation. Each
                // passes its percentage to the matching factory method: set, offset or modulate.
                pictureColorOps.addAlphaOperation(ColorOperationFactory.alphaSet(mod));
            } else if (tag.equals("alphaOff")) {
                float mod = ((DrawingMLCTFixedPercentage) childHandler.getObject()).val.value.percentValue();
                pictureColorOps.addAlphaOperation(ColorOperationFactory.alphaOff(mod));
            } else if (tag.equals("alphaMod")) {
                float mod = ((DrawingMLCTPositivePercentage) childHandler.getObject()).val.value.percentValue();
                pictureColorOps.addAlphaOperation(ColorOperationFactory.alphaMod(mod));
            } else if (tag.equals("hue")) {
                // hue reads angleValue through val.value, but hueOff reads it straight from val
                // because DrawingMLCTAngle has no nested value.
                float mod = ((DrawingMLCTPositiveFixedAngle) childHandler.getObject()).val.value.angleValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.hueSet(mod));
            } else if (tag.equals("hueOff")) {
                float mod = ((DrawingMLCTAngle) childHandler.getObject()).val.angleValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.hueOff(mod));
            } else if (tag.equals("hueMod")) {
                float mod = ((DrawingMLCTPositivePercentage) childHandler.getObject()).val.value.percentValue();
                // hueMod is a percentage even though it changes hue, so it reads percentValue
                // rather than angleValue.
                pictureColorOps.addColorOperation(ColorOperationFactory.hueMod(mod));
            } else if (tag.equals("sat")) {
                // Every channel tag from here to blueMod reads
                // DrawingMLCTPercentage.val.percentValue(). It passes that value to the factory
                // method named after the channel and its set, offset or modulate form.
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.satSet(mod));
            } else if (tag.equals("satOff")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.satOff(mod));
            } else if (tag.equals("satMod")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.satMod(mod));
            } else if (tag.equals("lum")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.lumSet(mod));
            } else if (tag.equals("lumOff")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.lumOff(mod));
            } else if (tag.equals("lumMod")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.lumMod(mod));
            } else if (tag.equals("red")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.redSet(mod));
            } else if (tag.equals("redOff")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.redOff(mod));
            } else if (tag.equals("redMod")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.redMod(mod));
            } else if (tag.equals("green")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.greenSet(mod));
            } else if (tag.equals("greenOff")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.greenOff(mod));
            } else if (tag.equals("greenMod")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.greenMod(mod));
            } else if (tag.equals("blue")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.blueSet(mod));
            } else if (tag.equals("blueOff")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.blueOff(mod));
            } else if (tag.equals("blueMod")) {
                float mod = ((DrawingMLCTPercentage) childHandler.getObject()).val.percentValue();
                pictureColorOps.addColorOperation(ColorOperationFactory.blueMod(mod));
            } else if (tag.equals("gamma")) {
                // gamma and invGamma, like comp, inv and gray, are parameterless factory calls.
                pictureColorOps.addColorOperation(ColorOperationFactory.gamma());
            } else if (tag.equals("invGamma")) {
                pictureColorOps.addColorOperation(ColorOperationFactory.invGamma());
            }

        } else if (tag.equals("tint")) {
            // Outside pictures, tint, shade, alpha and satMod are stored through dedicated
            // setters. All other tags are wrapped in a DrawingMLNamedObject keyed by the element
            // name and assigned to object.object. Because hasChild limits the element to one
            // child, at most one of these assignments happens per element.
            object.setTint((DrawingMLCTPositiveFixedPercentage) childHandler.getObject());
        } else if (tag.equals("shade")) {
            object.setShade((DrawingMLCTPositiveFixedPercentage) childHandler.getObject());
        } else if (tag.equals("comp")) {
            // Value-less transforms store a newly built model instance rather than the child's
            // object. For comp, inv, gray, gamma and invGamma the child handler's result is not
            // used.
            object.object =
                    new DrawingMLNamedObject("comp", new DrawingMLCTComplementTransform());
        } else if (tag.equals("inv")) {
            object.object =
                    new DrawingMLNamedObject("inv", new DrawingMLCTInverseTransform());
        } else if (tag.equals("gray")) {
            object.object =
                    new DrawingMLNamedObject("gray", new DrawingMLCTGrayscaleTransform());
        } else if (tag.equals("alpha")) {
            object.setAlpha((DrawingMLCTPositiveFixedPercentage) childHandler.getObject());
        } else if (tag.equals("alphaOff")) {
            // The cast type given to each DrawingMLNamedObject matches the one used in the picture
            // branch for the same tag, so both paths rely on the same handler choice in
            // getNewHandler.
            object.object =
                    new DrawingMLNamedObject("alphaOff", (DrawingMLCTFixedPercentage) childHandler
                            .getObject());
        } else if (tag.equals("alphaMod")) {
            object.object =
                    new DrawingMLNamedObject("alphaMod", (DrawingMLCTPositivePercentage) childHandler
                            .getObject());
        } else if (tag.equals("hue")) {
            object.object =
                    new DrawingMLNamedObject("hue", (DrawingMLCTPositiveFixedAngle) childHandler.getObject());
        } else if (tag.equals("hueOff")) {
            object.object =
                    new DrawingMLNamedObject("hueOff", (DrawingMLCTAngle) childHandler
                            .getObject());
        } else if (tag.equals("hueMod")) {
            object.object =
                    new DrawingMLNamedObject("hueMod", (DrawingMLCTPositivePercentage) childHandler.getObject());
        } else if (tag.equals("sat")) {
            object.object =
                    new DrawingMLNamedObject("sat", (DrawingMLCTPercentage) childHandler.getObject());
        } else if (tag.equals("satOff")) {
            object.object =
                    new DrawingMLNamedObject("satOff", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("satMod")) {
            object.setSatMod((DrawingMLCTPercentage) childHandler.getObject());
        } else if (tag.equals("lum")) {
            object.object =
                    new DrawingMLNamedObject("lum", (DrawingMLCTPercentage) childHandler.getObject());
        } else if (tag.equals("lumOff")) {
            object.object =
                    new DrawingMLNamedObject("lumOff", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("lumMod")) {
            object.object =
                    new DrawingMLNamedObject("lumMod", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("red")) {
            object.object =
                    new DrawingMLNamedObject("red", (DrawingMLCTPercentage) childHandler.getObject());
        } else if (tag.equals("redOff")) {
            object.object =
                    new DrawingMLNamedObject("redOff", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("redMod")) {
            object.object =
                    new DrawingMLNamedObject("redMod", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("green")) {
            object.object =
                    new DrawingMLNamedObject("green", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("greenOff")) {
            object.object =
                    new DrawingMLNamedObject("greenOff", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("greenMod")) {
            object.object =
                    new DrawingMLNamedObject("greenMod", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("blue")) {
            object.object =
                    new DrawingMLNamedObject("blue", (DrawingMLCTPercentage) childHandler.getObject());
        } else if (tag.equals("blueOff")) {
            object.object =
                    new DrawingMLNamedObject("blueOff", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("blueMod")) {
            object.object =
                    new DrawingMLNamedObject("blueMod", (DrawingMLCTPercentage) childHandler
                            .getObject());
        } else if (tag.equals("gamma")) {
            object.object =
                    new DrawingMLNamedObject("gamma", new DrawingMLCTGammaTransform());
        } else if (tag.equals("invGamma")) {
            object.object =
                    new DrawingMLNamedObject("invGamma", new DrawingMLCTInverseGammaTransform());
        }

        // The base class is notified last, after this handler has recorded the child's value. Tags
        // not listed above reach it without any change to object or pictureColorOps.
        super.notifyElementEnd(tag, childHandler);
    }
}
