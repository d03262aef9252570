/*
 * Builds two ordered lists from a slide's timing data when the analyzer is constructed: animation
 * entries and paragraph build entries. It does this with a depth-first recursive walk, first over
 * the time-node tree and then over the build list. visitNode picks its action by element type.
 * Sequences decide whether their descendants are triggered and by which shape. Common time node
 * data carrying a preset id yields an AnimationInfo through a filter chosen by preset class. Sub
 * time-node lists attach sound or stop-sound sub info to the most recent animation. Media nodes
 * write playback settings straight onto the slide's media shapes. Build paragraphs become
 * BuildInfo entries that consult the animations gathered earlier. Shapes are located by id among
 * the shapes of the slide's style sheet.
 */
package com.tf.show.editor.filter.slidetiming;

import com.tf.drawing.IShape;
import com.tf.drawing.DrawingObject;
import com.tf.show.doc.Slide;
import com.tf.show.doc.SlideTiming;
import com.tf.show.doc.anim.AnimPercentage;
import com.tf.show.doc.anim.AnimTime;
import com.tf.show.doc.anim.CTBuildList;
import com.tf.show.doc.anim.CTTLBuildParagraph;
import com.tf.show.doc.anim.CTTLCommandBehavior;
import com.tf.show.doc.anim.CTTLCommonMediaNodeData;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTLMediaNodeAudio;
import com.tf.show.doc.anim.CTTLMediaNodeVideo;
import com.tf.show.doc.anim.CTTLShapeTargetElement;
import com.tf.show.doc.anim.CTTLTimeCondition;
import com.tf.show.doc.anim.CTTLTimeConditionList;
import com.tf.show.doc.anim.CTTLTimeNodeSequence;
import com.tf.show.doc.anim.CTTLTimeTargetElement;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.DocAttribute;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.doc.anim.STTLParaBuildType;
import com.tf.show.doc.anim.STTLTimeNodeFillType;
import com.tf.show.doc.anim.STTLTimeNodeType;
import com.tf.show.doc.anim.STTLTriggerEvent;
import com.tf.show.doc.drawingmodel.ShowMediaShape;
import com.tf.show.editor.filter.slidetiming.type.AnimationEffectType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoBuildType;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A helper class that walks the timing tree of a slide and creates
 * lists of {@link AnimationInfo} and {@link BuildInfo}
 */
public final class SlideTimingAnalyzer {

    /**
     * this color reserve color of shape
     */
    public static final Color highlightColor = new Color(0x82, 0x0A, 0xA0);

    /**
     * Source of the time-node tree and build list; when null, both lists stay empty.
     */
    private SlideTiming slideTiming;

    /**
     * Its style sheet is the only place findShape looks for shapes, and media settings are written
     * into the shapes found there.
     */
    private Slide slide;

    /**
     * serial animation information of this slide which turned from
     * SlideTimingInfo
     */
    public LinkedList<AnimationInfo> animationInfos;

    /**
     * serial build information of this slide which turned from SlideTimingInfo
     */
    private LinkedList<BuildInfo> buildInfos;

    /**
     * main constructor
     */
    public SlideTimingAnalyzer(SlideTiming slideTiming, Slide slide) {
        // The lists are created before any walk because visitNode appends to them during
        // construction.
        this.slideTiming = slideTiming;
        this.slide = slide;
        this.animationInfos = new LinkedList<AnimationInfo>();
        this.buildInfos = new LinkedList<BuildInfo>();

        if (this.slideTiming != null) {
            CTTimeNodeList timeNodeList = this.slideTiming.getTimeNodeList();
            if (timeNodeList != null) { // visit timeNodeList
                // The walk starts untriggered with no trigger shape; the time nodes are visited
                // before the build list so that every AnimationInfo exists before build paragraphs
                // compare against them.
                this.visitNode(timeNodeList, false, null);
            }

            // build Animation
            CTBuildList buildLst = this.slideTiming.getBuildList();
            if (buildLst != null) {
                // Visited second, so each CTTLBuildParagraph sees the complete animationInfos
                // list.
                this.visitNode(buildLst, false, null);
            }

        }

    }

    /**
     * visitor method that handles new event of {@link DocElement}
     * 
     * @param docElement
     */
    private void visitNode(final DocElement docElement, boolean trigger,
            Long triggerShapeId) {
        // isTriggered is the flag handed to children; the untouched parameter trigger is still
        // read later to decide whether a media call should look up its own trigger shape.
        boolean isTriggered = trigger;
        // A sequence overrides the inherited flag: its descendants are triggered only if one of
        // its attributes marks it as an interactive sequence.
        if (docElement instanceof CTTLTimeNodeSequence) {
            // a sequence is triggered only if it is an interactive sequence
            isTriggered = false;
            CTTLCommonTimeNodeData cTn = ((CTTLTimeNodeSequence) docElement)
                    .getTimeNodeData();
            List<DocAttribute> lstAtt = cTn.getAttributes();
            Iterator<DocAttribute> itr = lstAtt.iterator();
            while (itr.hasNext()) {
                DocAttribute attr = itr.next();
                // The attribute value is compared to the enum constant by reference, and the scan
                // stops at the first match.
                if (attr.getName().equals("nodeType")
                        && attr.getValue() == STTLTimeNodeType.INTERACTIVE_SEQUENCE) {
                    isTriggered = true;
                    break;
                }
            }

            // For an interactive sequence, the trigger shape is the shape target of the first
            // "cond" child of its start condition list; assigning it to the parameter is what
            // carries it down to the children.
            if (isTriggered) {
                DocElement cond = cTn.getStartConditionList()
                        .getChildNode("cond");
                if (cond != null) {
                    CTTLTimeCondition condition = (CTTLTimeCondition) cond;
                    triggerShapeId = condition.getTargetElement()
                            .getShapeTarget().getShapeID();
                } else {
                    // With no condition, triggered descendants get a null trigger shape; a
                    // non-interactive sequence instead keeps the inherited id but passes
                    // isTriggered as false.
                    triggerShapeId = null;
                }

            }

        } else if (docElement instanceof CTTLCommonTimeNodeData) {
            // collect filters for animation info
            EntranceInfoBuilder filter = null;
            // Set only when a presetID attribute exists, the preset class is non-null, and that
            // class is one of the five handled cases; other classes add nothing.
            boolean isAdded = false;
            CTTLCommonTimeNodeData pCtn = (CTTLCommonTimeNodeData) docElement;
            List<DocAttribute> lstAtt = pCtn.getAttributes();
            Iterator<DocAttribute> itr = lstAtt.iterator();
            while (itr.hasNext()) {
                DocAttribute attr = itr.next();
                // Only the presence of the presetID attribute matters here, not its value; the
                // loop ends at the first such attribute whether or not a filter was chosen.
                if (attr.getName().equals("presetID")) {
                    if (pCtn.getPresetClass() != null) {
                        switch (pCtn.getPresetClass()) {
                            case ENTRANCE:
                            case EXIT:
                                filter = new EntranceInfoBuilder(pCtn, slide);
                                isAdded = true;
                                break;
                            case EMPHASIS:
                                filter = new EmphasisPropertyFilter(pCtn, slide);
                                isAdded = true;
                                break;
                            case PATH:
                                filter = new MotionPathFilter(pCtn, slide);
                                isAdded = true;
                                break;
                            case MEDIA_CALL:
                                // Media calls use the same builder as entrance and exit effects;
                                // the media-specific work happens after the info is built.
                                filter = new EntranceInfoBuilder(pCtn, slide);
                                isAdded = true;
                                break;
                        }
                    }
                    break;
                }
            }

            if (isAdded) {
                // A null result from the filter means this node contributes no animation.
                AnimationInfo animationInfo = filter.buildAnimationInfo();
                if (animationInfo != null) {
                    // Only outside a triggered context: a media call finds its trigger in its own
                    // child "cmd" node, and triggerShapeId is replaced (or cleared to null) for
                    // the children visited below.
                    if (!trigger) { // find trigger from MediaCall
                        if (animationInfo.getPresetClass() == AnimationEffectType.MediaCall) {
                            if (pCtn != null) {
                                CTTimeNodeList childTimeNodeList = pCtn
                                        .getChildTimeNodeList();
                                if (childTimeNodeList != null) {
                                    DocElement cmdNode = childTimeNodeList
                                            .getChildNode("cmd");
                                    if (cmdNode != null) { // step 1: find
                                        // command target
                                        // shape id
                                        CTTLCommandBehavior cmdBehavior = (CTTLCommandBehavior) cmdNode;
                                        // The command's target shape id becomes both the shape
                                        // whose start option is set and the trigger id passed on
                                        // to children.
                                        Long commandTargetId = cmdBehavior
                                                .getTargetElementSpecifier()
                                                .getShapeTarget().getShapeID();

                                        // step 2: set start option for media
                                        String cmd = cmdBehavior.getCommand();
                                        // Example: "play" gives startOption -1, a command without
                                        // both parentheses gives 0, and a command ending in
                                        // "(2.5)" takes "2.5", parses it as a Float and truncates
                                        // it to 2; a non-numeric value between the parentheses
                                        // throws NumberFormatException out of the constructor.
                                        if (cmd != null) {
                                            IShape shape = findShape(
                                                    commandTargetId, false);
                                            // findShape is called without copying, so the start
                                            // option is set on the shape held by the slide itself;
                                            // targets that are not media shapes are left alone.
                                            if (shape instanceof ShowMediaShape) {
                                                if (cmd.equals("play")) {
                                                    ((ShowMediaShape) shape).startOption = -1;
                                                } else {
                                                    int pos1 = cmd.indexOf('(');
                                                    int pos2 = cmd.indexOf(')');
                                                    if (pos1 < 0 || pos2 < 0) {
                                                        ((ShowMediaShape) shape).startOption = 0;
                                                    } else {
                                                        String mTime = cmd
                                                                .substring(
                                                                        pos1 + 1,
                                                                        pos2);
                                                        int time = Float
                                                                .valueOf(mTime)
                                                                .intValue();
                                                        ((ShowMediaShape) shape).startOption = time;
                                                    }

                                                }

                                            }
                                        }
                                        // Assigned even when the command string is null, so
                                        // children still inherit the command target.
                                        triggerShapeId = commandTargetId;

                                    } else {
                                        triggerShapeId = null;
                                    }

                                } else {
                                    triggerShapeId = null;
                                }

                            } else {
                                triggerShapeId = null;
                            }
                        }
                    }

                    // Triggered animations store the result of copy() on the trigger shape, or
                    // null when the id is null or no shape matches.
                    if (isTriggered) {
                        IShape target = findShape(triggerShapeId, true);
                        animationInfo.setProperty(AnimationInfo.Key.triggerShape, target); // set
                        // trigger
                        // shape
                    }
                    // Entries are appended before this element's children are visited, so an
                    // effect's own AnimationInfo is already last when its sub lists are reached.
                    animationInfos.add(animationInfo);

                }

            }
        } else if (docElement instanceof CTTimeNodeList) { // get the node that
            // has sub information,
            // such as : stop
            // another sound, play
            // another sound

            DocElement parent = docElement;
            // Only lists named "subTnLst" are handled here; any other time node list just recurses
            // into its children below.
            String name = parent.getName();
            if (name.equals("subTnLst")) {

                CTTimeNodeList timeNodeList = (CTTimeNodeList) docElement;
                DocElement child = timeNodeList
                        .getChildNode("audio");
                // The sound id comes from the string form of the sound target's custom object,
                // parsed with Integer.valueOf, which throws NumberFormatException for non-numeric
                // text.
                if (child != null && child instanceof CTTLMediaNodeAudio) {
                    CTTLMediaNodeAudio mediaNodeAudio = (CTTLMediaNodeAudio) child;
                    CTTLCommonMediaNodeData mediaData = mediaNodeAudio
                            .getMediaNodeData();

                    Object soundObject = mediaData.getTargetElement().getSoundTarget()
                            .getCustomObject();
                    if (soundObject != null) {
                        Integer musicId = Integer.valueOf(soundObject.toString());
                        AnimationSubInfo subInfo = new AnimationSubInfo();
                        if (musicId == null) {
                            subInfo.soundEnabled = false;
                        } else {
                            if (subInfo.values
                                    .containsKey(AnimationSubInfo.Key.Sound_ID)) { // update
                                // by
                                // using
                                // this
                                // key
                                subInfo.values
                                        .remove(AnimationSubInfo.Key.Sound_ID);
                            }
                            subInfo.values.put(AnimationSubInfo.Key.Sound_ID,
                                    musicId);
                            subInfo.soundEnabled = true;
                        }

                        // A missing volume is stored as 0; otherwise the percentage is cast to
                        // int.
                        AnimPercentage volume = mediaData.getVolume();
                        Integer value = (volume != null) ? (int) volume
                                .percent() : 0;

                        if (subInfo.values
                                .containsKey(AnimationSubInfo.Key.Sound_Volume)) { // update
                            // by
                            // using
                            // this
                            // key
                            subInfo.values
                                    .remove(AnimationSubInfo.Key.Sound_Volume);
                        }
                        subInfo.values.put(AnimationSubInfo.Key.Sound_Volume,
                                value);
                        // Sub info goes to the animation added most recently, which is the
                        // enclosing effect's own entry when that effect produced one.
                        AnimationInfo lastInfo = animationInfos.get(animationInfos
                                .size() - 1);
                        lastInfo.setSubInfo(subInfo);
                    }

                }

                // When both an audio child and an "onstopaudio" command are present, setSubInfo is
                // called twice on the same last animation.
                child = timeNodeList.getChildNode("cmd");
                if (child != null && child instanceof CTTLCommandBehavior) {
                    CTTLCommandBehavior cmdBehavior = (CTTLCommandBehavior) child;
                    String command = cmdBehavior.getCommand();
                    if (command.equals("onstopaudio")) { // stop audio
                        AnimationSubInfo subInfo = new AnimationSubInfo();
                        if (subInfo.values
                                .containsKey(AnimationSubInfo.Key.Stop_Sound)) {
                            subInfo.values
                                    .remove(AnimationSubInfo.Key.Stop_Sound);
                        }
                        subInfo.values.put(AnimationSubInfo.Key.Stop_Sound,
                                true);

                        AnimationInfo lastInfo = animationInfos.get(animationInfos
                                .size() - 1);
                        lastInfo.setSubInfo(subInfo);
                    }
                }
                // Returning here skips the child recursion, so the audio node inside a sub list
                // never reaches the CTTLMediaNodeAudio branch and applyMediaSettings.
                return; // stop
            }
        } else if (docElement instanceof CTTLMediaNodeVideo) {
            CTTLMediaNodeVideo mediaNodeVideo = (CTTLMediaNodeVideo) docElement;
            // apply media settings to the target shape
            CTTLCommonMediaNodeData mediaData = mediaNodeVideo
                    .getMediaNodeData();
            if (mediaData != null) {
                // Video nodes pass their full-screen flag, which may be null.
                applyMediaSettings(mediaData, mediaNodeVideo.getFullScreen());
            }

        } else if (docElement instanceof CTTLMediaNodeAudio) {
            CTTLMediaNodeAudio mediaNodeAudio = (CTTLMediaNodeAudio) docElement;
            // apply media settings to the target shape
            CTTLCommonMediaNodeData mediaData = mediaNodeAudio
                    .getMediaNodeData();
            if (mediaData != null) {
                // Audio nodes pass null, so the FULL_SCREEN property of the shape is not touched.
                applyMediaSettings(mediaData, null);
            }

        } else if (docElement instanceof CTTLBuildParagraph) {

            CTTLBuildParagraph paragraphs = (CTTLBuildParagraph) docElement;
            BuildInfo buildInfo = new BuildInfo(
                    AnimationInfoBuildType.Paragraph);

            // set property of BuildInfo object
            STTLParaBuildType paragraphBuildTypes = STTLParaBuildType.WHOLE;
            // Shape and group ids stay null and the build type stays WHOLE unless the paragraph
            // element supplies values.
            Long shapeID = null;
            Long groupID = null;
            shapeID = (paragraphs.getShapeID() != null) ? paragraphs
                    .getShapeID() : shapeID;
            groupID = (paragraphs.getGroupID() != null) ? paragraphs
                    .getGroupID() : groupID;
            paragraphBuildTypes = (paragraphs.getBuildTypes() != null) ? paragraphs
                    .getBuildTypes() : paragraphBuildTypes;

            // Both ids must be present; unboxing a null here throws NullPointerException.
            buildInfo.setProperty(BuildInfo.Key.shapeID, shapeID.longValue());
            buildInfo.setProperty(BuildInfo.Key.groupID, groupID.longValue());
            buildInfo.setProperty(BuildInfo.Key.paraBuildType,
                    paragraphBuildTypes);
            // Build level and auto-advance time are set only when the element has them.
            if (paragraphs.getBuildLevel() != null) {
                buildInfo.setProperty(BuildInfo.Key.buildLevel,
                        paragraphs.getBuildLevel());
            }
            if (paragraphs.getAutoAdvanceTime() != null) {
                buildInfo.setProperty(BuildInfo.Key.autoAdvanceTime, paragraphs
                        .getAutoAdvanceTime().value());
            }

            // setProperty: Whether we should animate attached shape.
            Boolean isAnimateAttachedShape = Boolean.FALSE;

            // The flag becomes true if any earlier animation on the same shape and group (a
            // missing group counts as 0) has neither a paragraph range nor a character range.
            // Example: shape 5, group 0, and an effect on shape 5 with no ranges gives true.
            for (AnimationInfo animInfo : animationInfos) {
                // Shape ids are compared with Long.equals, so the animation's shape id must be a
                // Long of the same value.
                if (shapeID.equals(animInfo.getShapeID())) {
                    Object group = animInfo.getProperty(AnimationInfo.Key.groupID);
                    Long lGroup = (group == null) ? 0L : (Long) group;

                    if (groupID.equals(lGroup)) {
                        Object paragraphRangeProperty = animInfo
                                .getProperty(AnimationInfo.Key.paragraphTextRange);
                        Long paragraphRange = (paragraphRangeProperty == null) ? null : (Long) paragraphRangeProperty;

                        if (paragraphRange == null) {
                            Object characterRangeProperty = animInfo
                                    .getProperty(AnimationInfo.Key.characterRange);
                            Long characterRange = (characterRangeProperty == null) ? null : (Long) characterRangeProperty;

                            if (characterRange == null) {
                                isAnimateAttachedShape = Boolean.TRUE;
                            }
                        }
                    }
                }
            }

            // The same flag feeds three separate build properties.
            buildInfo.setProperty(BuildInfo.Key.animateAttachedShapeOption,
                    isAnimateAttachedShape.booleanValue());
            buildInfo.setProperty(BuildInfo.Key.autoUpdateAnimationBackground,
                    isAnimateAttachedShape.booleanValue());
            buildInfo.setProperty(BuildInfo.Key.animateBackground,
                    isAnimateAttachedShape.booleanValue());
            buildInfos.add(buildInfo);

        }
        // Every element kind except a named sub list recurses here; each child receives
        // isTriggered and the possibly updated triggerShapeId, and since arguments are passed by
        // value, changes made inside one child never reach its siblings.
        List<DocElement> lst = docElement.getChildNodes();

        if (!lst.isEmpty()) {
            for (DocElement elm : lst)
                this.visitNode(elm, isTriggered, triggerShapeId);
        }
    }

    /**
     * Writes playback settings onto the slide's own media shape; does nothing when there is no
     * shape target, no matching shape, or the shape is not a ShowMediaShape.
     */
    private void applyMediaSettings(CTTLCommonMediaNodeData mediaData,
            Boolean isFullScreen) {
        Long targetShapeId = null;

        CTTLTimeTargetElement targetElement = mediaData.getTargetElement();
        // Each step is null-checked, so a missing target element or shape target leads to a null
        // id and a null shape.
        CTTLShapeTargetElement shapeTarget = targetElement != null ? targetElement
                .getShapeTarget() : null;
        targetShapeId = shapeTarget != null ? shapeTarget.getShapeID()
                : null;

        IShape shape = findShape(targetShapeId, false);
        if (shape != null) {
            if (shape instanceof ShowMediaShape) {
                ShowMediaShape shmediaShape = ((ShowMediaShape) shape);
                if (isFullScreen != null) {
                    boolean fullScreen = isFullScreen.booleanValue();
                    shmediaShape.setBooleanProperty(ShowMediaShape.FULL_SCREEN, fullScreen);
                }

                Boolean isShow = mediaData.getShowWhenStopped();
                if (isShow != null) {
                    // The stored flag is inverted: showWhenStopped true gives HIDE_WHEN_STOPPED
                    // false.
                    boolean value = !isShow.booleanValue();
                    shmediaShape.setBooleanProperty(ShowMediaShape.HIDE_WHEN_STOPPED, value);
                }

                AnimTime animTime = mediaData.getTimeNodeData()
                        .getRepeatCount();
                // Only an indefinite repeat count sets looping, and it only ever sets the property
                // to true, never clears it.
                if (animTime != null
                        && animTime
                                .equals(com.tf.show.doc.anim.AnimTime.INDEFINITE)) {
                    shmediaShape.setBooleanProperty(ShowMediaShape.LOOP_UNTIL_STOPPED, true);
                }
                STTLTimeNodeFillType fill = mediaData.getTimeNodeData()
                        .getFill();
                // Fill-remove is always written, as false unless the fill is explicitly REMOVE.
                if (fill != null
                        && fill.equals(STTLTimeNodeFillType.REMOVE)) {
                    shmediaShape.setFillRemove(true);
                } else {
                    shmediaShape.setFillRemove(false);
                }

                CTTLTimeConditionList endConditionList = mediaData
                        .getTimeNodeData().getEndConditionList();
                boolean isNext = false;
                // Any end condition triggered on next makes the stop option -1, and this takes
                // precedence over a slide count.
                if (endConditionList != null) {
                    for (DocElement docElement : endConditionList
                            .getChildNodes()) {
                        if (docElement instanceof CTTLTimeCondition) {
                            CTTLTimeCondition timeCondition = (CTTLTimeCondition) docElement;
                            STTLTriggerEvent stopOption = timeCondition
                                    .getTriggerEvent();
                            if (stopOption != null
                                    && stopOption == STTLTriggerEvent.ON_NEXT) {
                                isNext = true;
                            }
                        }
                    }
                }
                // check Media stopOption
                if (isNext) {
                    shmediaShape.stopOption = -1;
                } else {
                    // Example: a number of slides of 3 gives stopOption 3; with neither a slide
                    // count nor an on-next condition, the option is 0.
                    Long slideNum = mediaData.getNumberOfSlides();
                    if (slideNum != null) { // stop after the given number of slides
                        shmediaShape.stopOption = slideNum.intValue();
                    } else {
                        shmediaShape.stopOption = 0;
                    }
                }

                // Volume defaults to 50 when absent; otherwise the percentage is cast to int.
                AnimPercentage animPercent = mediaData.getVolume();
                if (animPercent != null) {
                    shmediaShape.setVolume((int) (animPercent.percent()));
                } else {
                    shmediaShape.setVolume(50);
                }

                // The presence of a mute value, whatever it is, forces the volume to 0, overriding
                // the value set just above.
                if (mediaData.getMute() != null) {
                    shmediaShape.setVolume(0);
                }

            }
        }

    }

    /**
     * find {@link IShape} on the slide by its id; returns a copy of the
     * shape when copy is true
     */
    private IShape findShape(Long shapeId, boolean copy) {
        // Linear scan of the style sheet's shapes from index 0 that stops at the first id match; a
        // null id or no match returns null.
        IShape found = null;
        IShape node = null;

        DrawingObject slideNode = this.slide.getStyleSheet();

        if (shapeId != null) {
            for (int i = 0; i < slideNode.getShapeCount(); i++) {
                node = slideNode.getShape(i);
                // The int result of getShapeCount bounds the loop, and copy selects between the
                // result of copy() and the live shape.
                if (node.getShapeID() == shapeId) {
                    if (copy) {
                        found = node.copy();
                    } else {
                        found = node;
                    }
                    break;
                }
            }
        }

        return found;
    }
    

}
