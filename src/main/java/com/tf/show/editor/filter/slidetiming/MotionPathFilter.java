/*
 * Reads a motion path effect's settings from its time node. The first animMotion child supplies
 * the path string as the effect property and, through its behavior data's speed, the direction
 * subtype. Nothing is set when there is no animMotion child.
 */
package com.tf.show.editor.filter.slidetiming;

import com.tf.show.doc.Slide;
import com.tf.show.doc.anim.AnimPercentage;
import com.tf.show.doc.anim.CTTLAnimateMotionBehavior;
import com.tf.show.doc.anim.CTTLCommonBehaviorData;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSubType;

final public class MotionPathFilter extends EntranceInfoBuilder {

    public MotionPathFilter(CTTLCommonTimeNodeData data, Slide slide) {
        super(data, slide);
    }

    /**
     * A null path leaves any earlier effect property in place, and missing behavior data leaves
     * the preset subtype unset.
     */
    @Override
    protected final void parseProperties() {

        CTTimeNodeList list = timeNodeData.getChildTimeNodeList();
        DocElement element = list.getChildNode("animMotion");

        if (element != null) {

            CTTLAnimateMotionBehavior animMotionBehavior = (CTTLAnimateMotionBehavior) element;

            String path = animMotionBehavior.getPath();
            if (path != null) {
                animationInfo.setEffectProperty(path);
            }

            CTTLCommonBehaviorData commonBehaviorData = animMotionBehavior.getBehaviorData();
            if (commonBehaviorData != null) {

                AnimPercentage speed = commonBehaviorData.getTimeNodeData().getSpeed();

                // A speed of -100% plays the path in reverse
                if (speed != null && speed.permillicent() == -100000) {
                    animationInfo.setPresetSubtype(AnimationInfoSubType.Backward);
                } else {
                    animationInfo.setPresetSubtype(AnimationInfoSubType.Forward);
                }

            }
        }
    }
}
