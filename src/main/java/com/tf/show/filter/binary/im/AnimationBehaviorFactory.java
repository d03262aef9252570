/*
 * Builds animation timing trees for the document model out of small element factories. Each public
 * method assembles a par node whose cTn carries preset id, class, subtype, fill, node type and a
 * zero-delay start condition. It then fills the cTn's childTnLst with behaviors: a single
 * visibility set for Show, or that set plus four anim nodes for Scale. The package-level helpers
 * build the shared pieces: a cBhvr holding a cTn, a tgtEl naming the shape by id, and an
 * attrNameLst, along with the keyframe values. Each call creates fresh elements, and nothing is
 * shared between calls.
 */
package com.tf.show.filter.binary.im;

import com.tf.show.doc.anim.AnimTime;
import com.tf.show.doc.anim.CTTLAnimVariant;
import com.tf.show.doc.anim.CTTLAnimVariantFloatVal;
import com.tf.show.doc.anim.CTTLAnimVariantIntegerVal;
import com.tf.show.doc.anim.CTTLAnimVariantStringVal;
import com.tf.show.doc.anim.CTTLAnimateBehavior;
import com.tf.show.doc.anim.CTTLAnimateEffectBehavior;
import com.tf.show.doc.anim.CTTLBehaviorAttributeNameList;
import com.tf.show.doc.anim.CTTLCommonBehaviorData;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTLSetBehavior;
import com.tf.show.doc.anim.CTTLShapeTargetElement;
import com.tf.show.doc.anim.CTTLTimeAnimateValue;
import com.tf.show.doc.anim.CTTLTimeAnimateValueList;
import com.tf.show.doc.anim.CTTLTimeCondition;
import com.tf.show.doc.anim.CTTLTimeConditionList;
import com.tf.show.doc.anim.CTTLTimeNodeParallel;
import com.tf.show.doc.anim.CTTLTimeTargetElement;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.STTLAnimateBehaviorCalcMode;
import com.tf.show.doc.anim.STTLAnimateBehaviorValueType;
import com.tf.show.doc.anim.STTLAnimateEffectTransition;
import com.tf.show.doc.anim.STTLBehaviorAdditiveType;
import com.tf.show.doc.anim.STTLTimeNodeFillType;
import com.tf.show.doc.anim.STTLTimeNodePresetClassType;
import com.tf.show.doc.anim.STTLTimeNodeType;
import com.tf.show.doc.anim.StringElement;

/**
 * The factory class to create animation models
 */
public final class AnimationBehaviorFactory {

    /**
     * creates par that has the effect of Show
     * 
     * @param shapeId
     *            shape id
     * @param nodeType
     *            STTLTimeNodeType of the time node.
     * @return the par that has the effect
     */
    public static CTTLTimeNodeParallel createShowParallel(
            Long shapeId, STTLTimeNodeType nodeType) {
        // Preset id 1, the entrance class and subtype 0 go on the outer cTn; the visibility change
        // itself lives in the child set node.
        CTTLTimeNodeParallel parallel = new CTTLTimeNodeParallel("par");

        CTTLCommonTimeNodeData timeNodeData = createCommonTimeNodeData(Integer
                .valueOf(1), STTLTimeNodePresetClassType.ENTRANCE, Integer
                .valueOf(0), STTLTimeNodeFillType.HOLD, nodeType,
                AnimTime.ZERO);
        parallel.setTimeNodeData(timeNodeData);

        CTTimeNodeList nodeList = new CTTimeNodeList("childTnLst");
        // The child list hangs under the outer cTn, not directly under par.
        timeNodeData.appendChildNode(nodeList);

        // The set has a duration of AnimTime(1L) and fill HOLD, so the visible state is kept after
        // the node ends; its own start condition has zero delay.
        CTTLSetBehavior setBehavior = createSetBehavior(shapeId,
                new AnimTime(1L), STTLTimeNodeFillType.HOLD, AnimTime.ZERO,
                "style.visibility", "visible");

        nodeList.appendChildNode(setBehavior);

        return parallel;
    }

    /**
     * creates par that has the effect of Scale
     * 
     * @param shapeId
     *            shape id
     * @param nodeType
     *            STTLTimeNodeType of the time node.
     * @return the par that has the effect
     */
    public static CTTLTimeNodeParallel createScaleParallel(
            Long shapeId, STTLTimeNodeType nodeType) {

        CTTLTimeNodeParallel parallel = new CTTLTimeNodeParallel("par");

        // Preset id 15 is the only difference from createShowParallel on the outer cTn; class,
        // subtype, fill, node type and delay match.
        CTTLCommonTimeNodeData timeNodeData = createCommonTimeNodeData(Integer
                .valueOf(15), STTLTimeNodePresetClassType.ENTRANCE, Integer
                .valueOf(0), STTLTimeNodeFillType.HOLD, nodeType,
                AnimTime.ZERO);
        parallel.setTimeNodeData(timeNodeData);

        CTTimeNodeList nodeList = new CTTimeNodeList("childTnLst");
        timeNodeData.appendChildNode(nodeList);

        CTTLSetBehavior setBehavior = createSetBehavior(shapeId,
                new AnimTime(1L), STTLTimeNodeFillType.HOLD, AnimTime.ZERO,
                "style.visibility", "visible");

        //
        // ppt_h
        //
        CTTLTimeAnimateValueList ppt_hAnimValueList = new CTTLTimeAnimateValueList(
                "tavLst");
        ppt_hAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(0), null, new Float(0)));
        ppt_hAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(100000), null, "#ppt_h"));
        // All four anim nodes use LINEAR calculation, NUMBER values, no additive type and a
        // duration of AnimTime(1000L).
        CTTLAnimateBehavior ppt_hAnimateBehavior = createAnimateBehavior(
                shapeId, STTLAnimateBehaviorCalcMode.LINEAR,
                STTLAnimateBehaviorValueType.NUMBER, null, new AnimTime(1000L),
                "ppt_h", ppt_hAnimValueList);

        //
        // ppt_w
        //
        CTTLTimeAnimateValueList ppt_wAnimValueList = new CTTLTimeAnimateValueList(
                "tavLst");
        ppt_wAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(0), null, new Float(0)));
        ppt_wAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(100000), null, "#ppt_w"));
        CTTLAnimateBehavior ppt_wAnimateBehavior = createAnimateBehavior(
                shapeId, STTLAnimateBehaviorCalcMode.LINEAR,
                STTLAnimateBehaviorValueType.NUMBER, null, new AnimTime(1000L),
                "ppt_w", ppt_wAnimValueList);

        //
        // ppt_x
        //
        String ppt_xAnimvalueFormula1 = "#ppt_x+(cos(-2*pi*(1-$))*-#ppt_x-sin(-2*pi*(1-$))*(1-#ppt_y))*(1-$)";

        // The formula is attached only to the time-0 key and the end key carries a plain 1 with no
        // formula. Read together with the ppt_y formula, it rotates the offset (-#ppt_x, 1-#ppt_y)
        // by -2*pi*(1-$) and scales it by (1-$), so at $ = 1 the added term is 0.
        CTTLTimeAnimateValueList ppt_xAnimValueList = new CTTLTimeAnimateValueList(
                "tavLst");
        ppt_xAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(0), ppt_xAnimvalueFormula1, new Float(0)));
        ppt_xAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(100000), null, new Float(1)));
        CTTLAnimateBehavior ppt_xAnimateBehavior = createAnimateBehavior(
                shapeId, STTLAnimateBehaviorCalcMode.LINEAR,
                STTLAnimateBehaviorValueType.NUMBER, null, new AnimTime(1000L),
                "ppt_x", ppt_xAnimValueList);

        //
        // ppt_y
        //
        String ppt_yAnimvalueFormula1 = "#ppt_y+(sin(-2*pi*(1-$))*-#ppt_x+cos(-2*pi*(1-$))*(1-#ppt_y))*(1-$)";

        // Pairs with the ppt_x formula: the sine and cosine terms form the second row of the same
        // rotation, so the two strings must be changed together.
        CTTLTimeAnimateValueList ppt_yAnimValueList = new CTTLTimeAnimateValueList(
                "tavLst");
        ppt_yAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(0), ppt_yAnimvalueFormula1, new Float(0)));
        ppt_yAnimValueList.appendChildNode(createAnimateValue(Integer
                .valueOf(100000), null, new Float(1)));
        CTTLAnimateBehavior ppt_yAnimateBehavior = createAnimateBehavior(
                shapeId, STTLAnimateBehaviorCalcMode.LINEAR,
                STTLAnimateBehaviorValueType.NUMBER, null, new AnimTime(1000L),
                "ppt_y", ppt_yAnimValueList);

        // Children go in as set, width, height, x, y. Width is appended before height even though
        // height was built first, so reordering these lines changes the child order.
        nodeList.appendChildNode(setBehavior);
        nodeList.appendChildNode(ppt_wAnimateBehavior);
        nodeList.appendChildNode(ppt_hAnimateBehavior);
        nodeList.appendChildNode(ppt_xAnimateBehavior);
        nodeList.appendChildNode(ppt_yAnimateBehavior);

        return parallel;
    }

    /**
     * Unlike createAnimateBehavior, this cTn gets no fill and the cBhvr has no attrNameLst.
     * Transition and filter are set on animEffect as given, and the cBhvr is appended as a child
     * rather than set through a behavior-data setter.
     */
    static CTTLAnimateEffectBehavior createEffectBehavior(
            Long shapeId, STTLAnimateEffectTransition transition, String filter,
            AnimTime duration) {
        CTTLAnimateEffectBehavior effectBehavior = new CTTLAnimateEffectBehavior(
                "animEffect");
        effectBehavior.setTransition(transition);
        effectBehavior.setFilter(filter);

        CTTLCommonBehaviorData commonBehaviorData = new CTTLCommonBehaviorData(
                "cBhvr");

        CTTLCommonTimeNodeData commonTimeNodeData = createTimeNodeData(duration,
                null);
        CTTLTimeTargetElement targetElement = createTargetElement(shapeId);

        commonBehaviorData.appendChildNode(commonTimeNodeData);
        commonBehaviorData.appendChildNode(targetElement);
        effectBehavior.appendChildNode(commonBehaviorData);

        return effectBehavior;
    }

    /**
     * A null calcMode, valueType or addType leaves that attribute unset, and a null
     * timeAnimateValueList leaves the anim without a tavLst. Fill is always HOLD, and the cBhvr
     * children always go in the order cTn, tgtEl, attrNameLst.
     */
    static CTTLAnimateBehavior createAnimateBehavior(
            Long shapeId, STTLAnimateBehaviorCalcMode calcMode,
            STTLAnimateBehaviorValueType valueType,
            STTLBehaviorAdditiveType addType, AnimTime duration,
            String attributeName, CTTLTimeAnimateValueList timeAnimateValueList) {

        CTTLAnimateBehavior animateBehavior = new CTTLAnimateBehavior("anim");

        if (calcMode != null) {
            animateBehavior.setCalculationMode(calcMode);
        }
        if (valueType != null) {
            animateBehavior.setValueType(valueType);
        }

        CTTLCommonBehaviorData commonBehaviorData = new CTTLCommonBehaviorData(
                "cBhvr");

        if (addType != null) {
            commonBehaviorData.setAdditive(addType);
        }

        CTTLCommonTimeNodeData commonTimeNodeData = createTimeNodeData(duration,
                STTLTimeNodeFillType.HOLD);
        CTTLTimeTargetElement targetElement = createTargetElement(shapeId);
        CTTLBehaviorAttributeNameList attributeNameList = createAttributeNameList(attributeName);

        commonBehaviorData.appendChildNode(commonTimeNodeData);
        commonBehaviorData.appendChildNode(targetElement);
        commonBehaviorData.appendChildNode(attributeNameList);

        animateBehavior.setBehaviorData(commonBehaviorData);

        if (timeAnimateValueList != null) {
            animateBehavior.setTimeAnimateValueList(timeAnimateValueList);
        }

        return animateBehavior;
    }

    /**
     * The variant kind follows the runtime class of value: Float gives fltVal, Integer gives
     * intVal, and anything else, including String and null, gives strVal. For example, time 0 with
     * new Float(0) yields a tav with a fltVal of 0, while passing "#ppt_w" yields a strVal.
     */
    static CTTLTimeAnimateValue createAnimateValue(Integer time,
            String formula, Object value) {

        CTTLTimeAnimateValue animateValue = new CTTLTimeAnimateValue("tav");

        // A null time or formula omits that attribute rather than writing a default.
        if (time != null) {
            animateValue.setTime(time);
        }
        if (formula != null) {
            animateValue.setFormula(formula);
        }

        CTTLAnimVariant animVariant = new CTTLAnimVariant("val");

        if (value instanceof Float) {
            CTTLAnimVariantFloatVal floatVal = new CTTLAnimVariantFloatVal(
                    "fltVal");
            floatVal.setAttributeValue("val", value);
            animVariant.setFloatValue(floatVal);

        } else if (value instanceof Integer) {
            CTTLAnimVariantIntegerVal integerVal = new CTTLAnimVariantIntegerVal(
                    "intVal");
            integerVal.setAttributeValue("val", value);
            animVariant.setIntegerValue(integerVal);

        } else {
            CTTLAnimVariantStringVal stringVal = new CTTLAnimVariantStringVal(
                    "strVal");
            stringVal.setAttributeValue("val", value);
            animVariant.setStringValue(stringVal);
        }

        animateValue.setValue(animVariant);

        return animateValue;
    }

    /**
     * A null name still adds an attrName element, just with no text, so the list always holds
     * exactly one entry.
     */
    static CTTLBehaviorAttributeNameList createAttributeNameList(
            String attributeName) {
        CTTLBehaviorAttributeNameList attributeNameList = new CTTLBehaviorAttributeNameList(
                "attrNameLst");

        StringElement sElement = new StringElement("attrName");
        if (attributeName != null) {
            sElement.setTextContent(attributeName);
        }
        attributeNameList.add(sElement);

        return attributeNameList;
    }

    static CTTLTimeTargetElement createTargetElement(Long shapeId) {
        CTTLTimeTargetElement targetElement = new CTTLTimeTargetElement("tgtEl");

        CTTLShapeTargetElement sElement = new CTTLShapeTargetElement("spTgt");
        // Every behavior built in this class targets its shape through this spTgt, keyed only by
        // the shape id.
        sElement.setShapeID(shapeId);
        targetElement.appendChildNode(sElement);

        return targetElement;
    }

    /**
     * The delay is used only as the start condition's trigger delay. No
     * duration is set on this cTn.
     */
    static CTTLCommonTimeNodeData createCommonTimeNodeData(Integer presetId,
            STTLTimeNodePresetClassType presetClass, Integer presetSubtype,
            STTLTimeNodeFillType fill, STTLTimeNodeType nodeType,
            AnimTime delay) {

        CTTLCommonTimeNodeData timeNodeData = new CTTLCommonTimeNodeData("cTn");

        timeNodeData.setFill(fill);
        timeNodeData.setPresetID(presetId);
        timeNodeData.setPresetClass(presetClass);
        timeNodeData.setPresetSubtype(presetSubtype);
        timeNodeData.setNodeType(nodeType);

        // The condition list is appended under cTn after the attributes are set, so it carries the
        // delay that createConditionList receives.
        CTTLTimeConditionList conditionList = createConditionList(delay);
        timeNodeData.appendChildNode(conditionList);

        return timeNodeData;
    }

    /**
     * Builds a bare cTn with an optional fill and duration and no start conditions.
     * createSetBehavior adds its own condition list afterwards, while anim and animEffect nodes
     * keep none.
     */
    static CTTLCommonTimeNodeData createTimeNodeData(AnimTime duration,
            STTLTimeNodeFillType fill) {
        CTTLCommonTimeNodeData timeNodeData = new CTTLCommonTimeNodeData("cTn");

        if (fill != null) {
            timeNodeData.setFill(fill);
        }
        if (duration != null) {
            timeNodeData.setDuration(duration);
        }

        return timeNodeData;
    }

    /**
     * The list always holds exactly one cond, and the delay is passed to it as is, with no null
     * check.
     */
    static CTTLTimeConditionList createConditionList(AnimTime delay) {
        CTTLTimeConditionList conditionList = new CTTLTimeConditionList(
                "stCondLst");

        CTTLTimeCondition triggerDelay = new CTTLTimeCondition("cond");
        triggerDelay.setTriggerDelay(delay);
        conditionList.add(triggerDelay);

        return conditionList;
    }

    /**
     * Unlike anim, the set's cTn also gets a start condition with the given delay. The target
     * value is always a string variant under a to element, and cBhvr is appended before to, which
     * fixes their order.
     */
    static CTTLSetBehavior createSetBehavior(Long shapeId, AnimTime dur,
            STTLTimeNodeFillType fill, AnimTime delay, String attributeName,
            String toValue) {

        CTTLSetBehavior setBehavior = new CTTLSetBehavior("set");

        CTTLCommonBehaviorData bData = new CTTLCommonBehaviorData("cBhvr");

        CTTLCommonTimeNodeData timeNodeData = createTimeNodeData(dur, fill);

        CTTLTimeConditionList conditionList = createConditionList(delay);
        timeNodeData.appendChildNode(conditionList);

        CTTLTimeTargetElement targetElement = createTargetElement(shapeId);
        CTTLBehaviorAttributeNameList attributeNameList = createAttributeNameList(attributeName);

        bData.appendChildNode(timeNodeData);
        bData.appendChildNode(targetElement);
        bData.appendChildNode(attributeNameList);

        CTTLAnimVariant animVariant = new CTTLAnimVariant("to");

        CTTLAnimVariantStringVal stringVal = new CTTLAnimVariantStringVal(
                "strVal");
        stringVal.setValue(toValue);
        animVariant.appendChildNode(stringVal);

        setBehavior.appendChildNode(bData);
        setBehavior.appendChildNode(animVariant);

        return setBehavior;
    }
}
