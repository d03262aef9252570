/*
 * Builds a slide's animation tree while XmlShowFilter.parse routes p:timing and its whole subtree
 * here instead of to the other handlers. The first start creates the SlideTiming. Each later
 * element becomes a DocElement chosen by create, takes all its attributes by local name, and is
 * attached to its open parent or, at top level, set as the timing's node or build list. Colour
 * children become MSOColor values on their parent when they end, and attrName text is gathered as
 * it arrives. The end of p:timing remaps shape ids through shapeIds, hands the tree to the current
 * slide and resets the handler for the next part.
 */
package com.tf.show.filter.xml.im;

import com.tf.common.openxml.NsHandler;
import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.Slide;
import com.tf.show.doc.SlideTiming;
import com.tf.show.doc.anim.CTBuildList;
import com.tf.show.doc.anim.CTTLAnimVariant;
import com.tf.show.doc.anim.CTTLAnimVariantBooleanVal;
import com.tf.show.doc.anim.CTTLAnimVariantFloatVal;
import com.tf.show.doc.anim.CTTLAnimVariantIntegerVal;
import com.tf.show.doc.anim.CTTLAnimVariantStringVal;
import com.tf.show.doc.anim.CTTLAnimateBehavior;
import com.tf.show.doc.anim.CTTLAnimateColorBehavior;
import com.tf.show.doc.anim.CTTLAnimateEffectBehavior;
import com.tf.show.doc.anim.CTTLAnimateMotionBehavior;
import com.tf.show.doc.anim.CTTLAnimateRotationBehavior;
import com.tf.show.doc.anim.CTTLAnimateScaleBehavior;
import com.tf.show.doc.anim.CTTLBehaviorAttributeNameList;
import com.tf.show.doc.anim.CTTLBuildParagraph;
import com.tf.show.doc.anim.CTTLCommandBehavior;
import com.tf.show.doc.anim.CTTLCommonBehaviorData;
import com.tf.show.doc.anim.CTTLCommonMediaNodeData;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTLMediaNodeAudio;
import com.tf.show.doc.anim.CTTLMediaNodeVideo;
import com.tf.show.doc.anim.CTTLPoint;
import com.tf.show.doc.anim.CTTLSetBehavior;
import com.tf.show.doc.anim.CTTLShapeTargetElement;
import com.tf.show.doc.anim.CTTLTimeAnimateValue;
import com.tf.show.doc.anim.CTTLTimeAnimateValueList;
import com.tf.show.doc.anim.CTTLTimeCondition;
import com.tf.show.doc.anim.CTTLTimeConditionList;
import com.tf.show.doc.anim.CTTLTimeNodeParallel;
import com.tf.show.doc.anim.CTTLTimeNodeSequence;
import com.tf.show.doc.anim.CTTLTimeTargetElement;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.CustomElement;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.doc.anim.StringElement;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Reads a slide's p:timing into its SlideTiming: every element below it becomes a node of the
 * timing tree, of the type that its name (and, for to, from and by, its parent) gives. The shape
 * ids that the tree names are those of the part's cNvPr; at the end they are pointed at the ids
 * the slide gave its shapes.
 */
class TimingHandler implements NsHandler {

	private final ShowImportContext context;

	/** the timing being read; null outside p:timing */
	private SlideTiming timing;

	/**
	 * The open nodes below p:timing, innermost on top; it is empty while p:timing itself is the
	 * innermost open element.
	 */
	private final Deque<DocElement> open = new ArrayDeque<DocElement>();

	/** the part's shape ids (cNvPr) to those that the slide gave the shapes */
	final Map<Long, Long> shapeIds = new HashMap<Long, Long>();

	TimingHandler(ShowImportContext context) {
		this.context = context;
	}

	/**
	 * @return whether the element goes to this handler: p:timing and all inside it
	 */
	boolean reads(String uri, String localName) {
		// Once timing is set, every element counts whatever its namespace until p:timing ends.
		// parse relies on this when it calls reads with a null uri from characters.
		return timing != null || (XmlShowFilter.NS_PRESENTATION.equals(uri) && localName.equals("timing"));
	}

	@Override
	public void start(String uri, String localName, Attributes attributes) {
		// Only p:timing itself reaches here with timing null. It gets no node, and open starts
		// empty for the new tree.
		if (timing == null) {
			timing = new SlideTiming();
			open.clear();
			return;
		}
		DocElement parent = open.peek();
		DocElement element = create(localName, parent);
		for (int i = 0; i < attributes.getLength(); i++) {
			// Attributes are set by local name, without their prefix.
			element.setAttributeText(attributes.getLocalName(i), attributes.getValue(i));
		}
		if (parent != null) {
			parent.appendChildNode(element);
		} else if (element instanceof CTTimeNodeList) {
			timing.setTimeNodeList((CTTimeNodeList) element);
		} else if (element instanceof CTBuildList) {
			timing.setBuildList((CTBuildList) element);
		}
		open.push(element);
	}

	@Override
	public void end(String uri, String localName) {
		// Empty only at the end of p:timing itself, because every element below it was pushed.
		if (open.isEmpty()) {
			Slide slide = context.slide;
			// When no slide is being read, the tree is discarded.
			if (slide != null) {
				// Both trees are remapped before the slide gets them. shapeIds holds only this
				// part's ids because XmlShowFilter.readSlidePart clears it before each part.
				timing.remapShapeIds(shapeIds, timing.getTimeNodeList());
				timing.remapShapeIds(shapeIds, timing.getBuildList());
				slide.timing = timing;
			}
			// Resetting timing makes reads false again, so elements after p:timing go back to the
			// other handlers.
			timing = null;
			return;
		}
		DocElement element = open.pop();
		DocElement parent = open.peek();
		// This fires when a non-custom child such as srgbClr ends inside a CustomElement. For
		// children of sndTgt, toColor gives null and nothing is set.
		if (parent instanceof CustomElement && !(element instanceof CustomElement)) {
			// a colour inside a colour value (to, from, by, clrVal)
			MSOColor color = toColor(element);
			if (color != null) {
				((CustomElement<MSOColor>) parent).setCustomObject(color);
			}
		}
	}

	@Override
	public void charactersForNsHandler(char[] chars, int start, int length) {
		// Only the innermost open node takes text. Text is appended because SAX may split one text
		// node over several calls.
		DocElement element = open.peek();
		if (element instanceof StringElement) {
			StringElement text = (StringElement) element;
			String before = text.getTextContent();
			text.setTextContent((before == null ? "" : before) + new String(chars, start, length));
		}
	}

	private static MSOColor toColor(DocElement element) {
		// Example: srgbClr with val FF0000 parses as hex to 16711680, which Color reads as red
		// 255, green 0, blue 0.
		Object value = element.getAttributeValue("val");
		if (value == null) {
			return null;
		}
		if (element.getName().equals("srgbClr")) {
			return new MSOColor(new Color(Integer.parseInt(value.toString(), 16)));
		} else if (element.getName().equals("schemeClr")) {
			// An unknown scheme name gives null, so the parent keeps no colour.
			ColorSchemeKey key = ColorSchemeKey.fromName(value.toString());
			return key == null ? null : new MSOColor(key);
		}
		return null;
	}

	private static DocElement create(String name, DocElement parent) {
		// Each known name maps to its node type. Names not listed become a plain DocElement, which
		// still keeps its attributes and children.
		switch (name) {
		case "tnLst":
		case "childTnLst":
		case "subTnLst":
			return new CTTimeNodeList(name);
		case "bldLst":
			return new CTBuildList(name);
		case "par":
			return new CTTLTimeNodeParallel(name);
		case "seq":
			return new CTTLTimeNodeSequence(name);
		case "cTn":
			return new CTTLCommonTimeNodeData(name);
		case "stCondLst":
		case "endCondLst":
			return new CTTLTimeConditionList(name);
		case "cond":
			return new CTTLTimeCondition(name);
		case "tgtEl":
			return new CTTLTimeTargetElement(name);
		case "spTgt":
			return new CTTLShapeTargetElement(name);
		case "sndTgt":
		case "clrVal":
			return new CustomElement<Object>(name);
		case "cBhvr":
			return new CTTLCommonBehaviorData(name);
		case "attrNameLst":
			return new CTTLBehaviorAttributeNameList(name);
		case "attrName":
			return new StringElement(name);
		case "set":
			return new CTTLSetBehavior(name);
		case "anim":
			return new CTTLAnimateBehavior(name);
		case "animEffect":
			return new CTTLAnimateEffectBehavior(name);
		case "animMotion":
			return new CTTLAnimateMotionBehavior(name);
		case "animRot":
			return new CTTLAnimateRotationBehavior(name);
		case "animScale":
			return new CTTLAnimateScaleBehavior(name);
		case "animClr":
			return new CTTLAnimateColorBehavior(name);
		case "cmd":
			return new CTTLCommandBehavior(name);
		case "audio":
			return new CTTLMediaNodeAudio(name);
		case "video":
			return new CTTLMediaNodeVideo(name);
		case "cMediaNode":
			return new CTTLCommonMediaNodeData(name);
		case "bldP":
			return new CTTLBuildParagraph(name);
		case "tavLst":
			return new CTTLTimeAnimateValueList(name);
		case "tav":
			return new CTTLTimeAnimateValue(name);
		case "strVal":
			return new CTTLAnimVariantStringVal(name);
		case "intVal":
			return new CTTLAnimVariantIntegerVal(name);
		case "fltVal":
			return new CTTLAnimVariantFloatVal(name);
		case "boolVal":
			return new CTTLAnimVariantBooleanVal(name);
		case "val":
			return new CTTLAnimVariant(name);
		// The same names mean a colour under animClr, a point under animScale and a variant value
		// anywhere else, which is why the parent is passed in.
		case "to":
		case "from":
		case "by":
			if (parent instanceof CTTLAnimateColorBehavior) {
				return new CustomElement<Object>(name);
			} else if (parent instanceof CTTLAnimateScaleBehavior) {
				return new CTTLPoint(name);
			}
			return new CTTLAnimVariant(name);
		default:
			return new DocElement(name);
		}
	}
}
