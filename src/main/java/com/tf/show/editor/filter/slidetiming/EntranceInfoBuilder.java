/*
 * Turns one animation time node into an AnimationInfo. buildAnimationInfo first maps the preset
 * class to an effect type, then reads the preset id, start mode, delay, speed, group id and target
 * shape from the node and its descendants. Speed comes from the longest duration found among the
 * child time nodes, and the target from a depth-first search of the same list. The last step calls
 * parseProperties, a hook that subclasses override to add options for their effect class.
 * animationInfo is only assigned inside buildAnimationInfo, so a subclass can read it from that
 * hook.
 */
package com.tf.show.editor.filter.slidetiming;

import com.tf.show.doc.Slide;
import com.tf.show.doc.anim.AnimTime;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTLShapeTargetElement;
import com.tf.show.doc.anim.CTTLTimeCondition;
import com.tf.show.doc.anim.CTTLTimeConditionList;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.editor.filter.slidetiming.type.AnimationEffectType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoNodeType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSpeed;

/**
 * Makes the AnimationInfo of an effect's time node (a cTn with a preset): its class and preset,
 * when it starts, its delay and speed, and the shape (and paragraphs) it animates. An entrance,
 * exit or media call takes no more; the builders of the other classes read their options in
 * parseProperties.
 */
public class EntranceInfoBuilder {

    protected final CTTLCommonTimeNodeData timeNodeData;

    protected final Slide slide;

    /**
     * Holds the info being built, replaced by a new object on every buildAnimationInfo call.
     */
    protected AnimationInfo animationInfo;

    public EntranceInfoBuilder(CTTLCommonTimeNodeData data, Slide slide) {
        this.timeNodeData = data;
        this.slide = slide;
    }

    /**
     * @return the effect's settings; null when its preset class is none of the effect classes
     */
    public final AnimationInfo buildAnimationInfo() {
        AnimationEffectType type = effectType();
        // A missing or unknown preset class returns null before any other property is read.
        if (type == null) {
            return null;
        }
        animationInfo = new AnimationInfo(type, null);
        Integer presetID = timeNodeData.getPresetID();
        animationInfo.setProperty(AnimationInfo.Key.presetID, presetID);

        // Only with-previous and after-previous starts are recorded; any other node type leaves
        // nodeType unset.
        if (timeNodeData.getNodeType() != null) {
            switch (timeNodeData.getNodeType()) {
            case WITH_EFFECT:
                animationInfo.setProperty(AnimationInfo.Key.nodeType, AnimationInfoNodeType.WithPrevious);
                break;
            case AFTER_EFFECT:
                animationInfo.setProperty(AnimationInfo.Key.nodeType, AnimationInfoNodeType.AfterPrevious);
                break;
            default:
                break;
            }
        }

        CTTLTimeConditionList start = timeNodeData.getStartConditionList();
        // Only the first cond child of the start condition list is read for the delay.
        DocElement cond = start == null ? null : start.getChildNode("cond");
        if (cond instanceof CTTLTimeCondition) {
            AnimTime delay = ((CTTLTimeCondition) cond).getTriggerDelay();
            // A missing or indefinite trigger delay leaves the delay unset.
            if (delay != null && !delay.equals(AnimTime.INDEFINITE)) {
                animationInfo.setDelayTime(delay.value());
            }
        }
        // fromDuration matches exact durations only, so a longest duration of 2000 gives Medium,
        // while 1500 or 0 gives a null speed.
        animationInfo.setSpeed(AnimationInfoSpeed.fromDuration(longestDuration(timeNodeData.getChildTimeNodeList())));
        if (timeNodeData.getGroupID() != null) {
            animationInfo.setProperty(AnimationInfo.Key.groupID, timeNodeData.getGroupID());
        }

        // Uses the first shape target found depth first under the child time nodes.
        CTTLShapeTargetElement target = findShapeTarget(timeNodeData.getChildTimeNodeList());
        if (target != null) {
            animationInfo.setProperty(AnimationInfo.Key.shapeID, target.getShapeID());
            DocElement text = target.getChildNode("txEl");
            DocElement range = text == null ? null : text.getChildNode("pRg");
            // The paragraph range start st is parsed into a Long, so a non-numeric value throws
            // NumberFormatException.
            if (range != null && range.getAttributeValue("st") != null) {
                animationInfo.setProperty(AnimationInfo.Key.paragraphTextRange, Long.valueOf(range.getAttributeValue("st").toString()));
            }
        }

        // Runs last, so subclasses see the common properties already set and can overwrite them.
        parseProperties();
        return animationInfo;
    }

    /**
     * Reads the options of the effect's class into animationInfo.
     */
    protected void parseProperties() {
    }

    private AnimationEffectType effectType() {
        if (timeNodeData.getPresetClass() == null) {
            return null;
        }
        switch (timeNodeData.getPresetClass()) {
        case ENTRANCE:
            return AnimationEffectType.Entrance;
        case EXIT:
            return AnimationEffectType.Exit;
        case EMPHASIS:
            return AnimationEffectType.Emphasis;
        case PATH:
            return AnimationEffectType.MotionPaths;
        case MEDIA_CALL:
            return AnimationEffectType.MediaCall;
        default:
            return null;
        }
    }

    /**
     * @return the longest duration of the behaviours under a node, in milliseconds
     */
    private static long longestDuration(DocElement node) {
        // Starts at 0, so a node with no durations gives 0, which matches no speed.
        long longest = 0;
        if (node != null) {
            for (DocElement child : node.getChildNodes()) {
                if (child instanceof CTTLCommonTimeNodeData) {
                    AnimTime duration = ((CTTLCommonTimeNodeData) child).getDuration();
                    if (duration != null) {
                        longest = Math.max(longest, duration.value());
                    }
                }
                // Recurses into every child, including time nodes, so nested durations count too;
                // children of 500 and a grandchild of 1000 give 1000.
                longest = Math.max(longest, longestDuration(child));
            }
        }
        return longest;
    }

    /**
     * @return the first shape target under a node; null when there is none
     */
    private static CTTLShapeTargetElement findShapeTarget(DocElement node) {
        if (node != null) {
            for (DocElement child : node.getChildNodes()) {
                // Each child is checked before the search descends into it, giving a preorder
                // depth-first search.
                if (child instanceof CTTLShapeTargetElement) {
                    return (CTTLShapeTargetElement) child;
                }
                CTTLShapeTargetElement found = findShapeTarget(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
