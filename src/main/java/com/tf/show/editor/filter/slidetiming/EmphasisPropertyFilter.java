/*
 * Reads an emphasis effect's option values. The branch is chosen by the option type that Emphasis
 * maps animationInfo's preset ID to. Each branch reads one kind of child from the time node's
 * childTnLst (set, animRot, anim, animScale or animClr) and turns its target or delta into an
 * effect property, a preset or advanced subtype, or an advanced integer, with fixed defaults when
 * the child or value is missing. Colors are resolved against the matching shape on the slide's
 * style sheet.
 */
package com.tf.show.editor.filter.slidetiming;

import com.tf.common.font.FontManager;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.Slide;
import com.tf.show.doc.anim.CTTLAnimVariant;
import com.tf.show.doc.anim.CTTLAnimateBehavior;
import com.tf.show.doc.anim.CTTLAnimateColorBehavior;
import com.tf.show.doc.anim.CTTLAnimateRotationBehavior;
import com.tf.show.doc.anim.CTTLAnimateScaleBehavior;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTLPoint;
import com.tf.show.doc.anim.CTTLSetBehavior;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.CustomElement;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSubType;
import com.tf.show.editor.filter.slidetiming.type.Emphasis;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

final public class EmphasisPropertyFilter extends EntranceInfoBuilder {

    public static final Color DEFAULT_COLOR = new Color(130, 10, 160);

    public EmphasisPropertyFilter(CTTLCommonTimeNodeData data, Slide slide) {
        super(data, slide);
    }

    // Reads the emphasis effect's options from the child time nodes
    @Override
    protected final void parseProperties() {

        switch (Emphasis.getOptionType(animationInfo.getPresetID())) {
        case Change_Font_Name:

            // Only the first set child is read. Its string target is the font name, and a missing
            // target falls back to the show's default font.
            CTTimeNodeList list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");

            CTTLSetBehavior set = (CTTLSetBehavior) list.getChildNode("set");

            String fontName = null;
            CTTLAnimVariant anim = set.getTo();
            if (anim != null) {
                fontName = anim.getStringValue().getValue();
            }
            if (fontName == null) {
                fontName = FontManager.getDefaultFontNameForShow();
            }
            animationInfo.setEffectProperty(fontName);
            break;
        case Change_Font_Style:
            list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");

            List<DocElement> elements = list.getChildNodes("set");
            List<String> styles = new LinkedList<String>();
            String fontStyle;
            // Each set child's target is lowercased and mapped: italic to Italic, bold to Bold,
            // true to Underline. Other values are skipped and repeats are kept, so two bold
            // targets give two Bold entries.
            for (DocElement element : elements) {
                set = (CTTLSetBehavior) element;
                anim = set.getTo();
                if (anim != null) {
                    fontStyle = anim.getStringValue().getValue().toLowerCase();
                    if (fontStyle.equals("italic")) {
                        styles.add("Italic");
                    } else if (fontStyle.equals("bold")) {
                        styles.add("Bold");
                    } else if (fontStyle.equals("true")) {
                        styles.add("Underline");
                    }
                }
            }
            // With no recognised style, the effect defaults to a single Bold entry.
            if (styles.size() == 0) {
                styles.add("Bold");
            }
            animationInfo.setEffectProperty(styles);

            break;
        case Percent25_Percent50_Percent75_Percent100:

            list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");
            DocElement element = list.getChildNode("set");

            // This break leaves the whole switch, so a missing set child yields Percent25 without
            // parsing any value.
            if (element == null) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Percent25);
                animationInfo.setAdvancedValue(AnimationInfoSubType.Percent25.value);
                break;
            }

            // The fraction target becomes 100 minus the fraction times 100: 0.75 gives 25 and 0.4
            // gives 60. A non-numeric target makes Double.valueOf throw.
            Double percentage = 100
                    - Double.valueOf(((CTTLSetBehavior) element).getTo().getStringValue().getValue()) * 100;

            if (percentage == AnimationInfoSubType.Percent25.value) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Percent25);
                animationInfo.setAdvancedValue(AnimationInfoSubType.Percent25.value);
                break;
            } else if (percentage == AnimationInfoSubType.Percent50.value) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Percent50);
                animationInfo.setAdvancedValue(AnimationInfoSubType.Percent50.value);
                break;
            } else if (percentage == AnimationInfoSubType.Percent75.value) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Percent75);
                animationInfo.setAdvancedValue(AnimationInfoSubType.Percent75.value);
                break;
            } else if (percentage == AnimationInfoSubType.Percent100.value) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Percent100);
                animationInfo.setAdvancedValue(AnimationInfoSubType.Percent100.value);
                break;
            }

            // Reached only when the percentage matches none of the four subtype values. The
            // advanced subtype is left as it was and the value is truncated, so 0.333 gives 66.7
            // and stores 66.
            animationInfo.setAdvancedValue(percentage.intValue());

            break;
        case QuarterSpin_HalfSpin_FullSpin_TwoSpin:

            list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");
            element = list.getChildNode("animRot");
            if (element == null) {
                animationInfo.setPresetSubtype(AnimationInfoSubType.QuarterSpin);
                animationInfo.setAdvancedValue(AnimationInfoSubType.QuarterSpin.value);
                break;
            }

            // The by angle is in 60000ths of a degree, and the division truncates: 21600000 gives
            // 360 and -5400000 gives -90.
            Integer advancedValue = ((CTTLAnimateRotationBehavior) element).getBy().intValue() / 60000;

            // The sign of the rotation gives its direction
            if (advancedValue > 0) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Clockwise);
            } else {
                // Zero and negative angles land here. Negating makes the stored value a magnitude,
                // so -90 becomes 90.
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.CounterClockwise);
                advancedValue = advancedValue * -1;
            }

            // A magnitude that matches none of the four spins leaves the preset subtype unset, but
            // it is still stored as the advanced value.
            if (advancedValue == AnimationInfoSubType.QuarterSpin.value) {
                animationInfo.setPresetSubtype(AnimationInfoSubType.QuarterSpin);
            } else if (advancedValue == AnimationInfoSubType.HalfSpin.value) {
                animationInfo.setPresetSubtype(AnimationInfoSubType.HalfSpin);
            } else if (advancedValue == AnimationInfoSubType.FullSpin.value) {
                animationInfo.setPresetSubtype(AnimationInfoSubType.FullSpin);
            } else if (advancedValue == AnimationInfoSubType.TwoSpin.value) {
                animationInfo.setPresetSubtype(AnimationInfoSubType.TwoSpin);
            }

            animationInfo.setAdvancedValue(advancedValue);

            break;
        case Tiny_Small_Lager_Huge_NonAdvOption:
            list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");
            CTTLAnimateBehavior anime = (CTTLAnimateBehavior) list.getChildNode("anim");

            String toValue;
            int toPercent = -1;

            // The to value is a scale fraction, so 1.5 becomes 150 after truncation. A non-numeric
            // string makes Double.valueOf throw.
            if (anime != null) {
                toValue = anime.getTo();
                if (toValue != null) {
                    toPercent = (int) (Double.valueOf(toValue) * 100);
                }
            }

            // A missing anim child, a missing to value or a non-positive result all fall back to
            // the Tiny value.
            if (toPercent > 0) {
                animationInfo.setAdvancedValue(toPercent);
            } else {
                animationInfo.setAdvancedValue(AnimationInfoSubType.Tiny.value);
            }
            break;
        case Tiny_Small_Lager_Huge:
            list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");
            element = list.getChildNode("animScale");

            if (element == null) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Both);
                animationInfo.setAdvancedValue(AnimationInfoSubType.Tiny.value);
                break;
            }

            // Dividing each axis by 100000 gives a ratio, so 150000 becomes 1.5 and is stored as
            // 150.
            CTTLPoint point = ((CTTLAnimateScaleBehavior) element).getBy();

            Double width = point.getX().permillicent() / 100000.0;
            Double height = point.getY().permillicent() / 100000.0;

            // If both axes changed, Both is chosen with the width. If the width is unchanged,
            // Vertical is chosen with the height; this also covers both axes at 1.0, which stores
            // 100. Otherwise only the height is 1.0, and Horizontal stores the width.
            if (width != 1.0 && height != 1.0) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Both);
                animationInfo.setAdvancedValue((int) (width * 100));
            } else if (width == 1.0) {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Vertical);
                animationInfo.setAdvancedValue((int) (height * 100));
            } else {
                animationInfo.setAdvancedSubtype(AnimationInfoSubType.Horizontal);
                animationInfo.setAdvancedValue((int) (width * 100));
            }

            break;
        case Color_Chooser:
            // The preset subtype is set before any reading, so it holds even when the color falls
            // back.
            animationInfo.setPresetSubtype(AnimationInfoSubType.Color_Chooser);

            list = (CTTimeNodeList) timeNodeData.getChildNode("childTnLst");
            element = list.getChildNode("animClr");

            // An animClr child takes priority. Without it, the first set child is tried, and any
            // absent target or child ends at DEFAULT_COLOR.
            if (element != null) {
                CustomElement colorElement = ((CTTLAnimateColorBehavior) element).getTo();

                if (colorElement == null) {

                    animationInfo.setEffectProperty(DEFAULT_COLOR);
                } else {
                    applyColor((MSOColor) colorElement.custom);
                }
            } else {
                element = list.getChildNode("set");
                if (element != null) {
                    anim = ((CTTLSetBehavior) element).getTo();
                    if (anim == null) {
                        animationInfo.setEffectProperty(DEFAULT_COLOR);
                    } else {
                        applyColor((MSOColor) anim.getColorValue().custom);
                    }
                } else {
                    animationInfo.setEffectProperty(DEFAULT_COLOR);
                }
            }

            break;
        default:
            break;
        }
    }

    // Resolves the color against the animated shape, or falls back to the default color
    private void applyColor(MSOColor msoColor) {

        if (msoColor != null) {
            // The search runs over the shapes of the style sheet drawing in index order and stops
            // at the first shape whose ID equals the effect's shape ID.
            DrawingObject drawing = slide.getStyleSheet();

            IShape targetShape = null;
            IShape item;

            for (int i = 0; i < drawing.getShapeCount(); i++) {
                item = drawing.getShape(i);

                // An effect with no stored shape ID compares as -1 here.
                if (animationInfo.getShapeID() == item.getShapeID()) {
                    targetShape = item;
                    break;
                }
            }
            // Without a matching shape the MSO color is not resolved, so control falls through to
            // the default color.
            if (targetShape != null) {
                animationInfo.setEffectProperty(msoColor.toColor(targetShape));
                return;
            }
        }

        animationInfo.setEffectProperty(DEFAULT_COLOR);
    }
}
