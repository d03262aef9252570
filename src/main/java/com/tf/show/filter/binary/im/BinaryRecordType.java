/*
 * Maps record type numbers to constants and builds the empty record object that each type is read
 * into. fromValue looks a number up; createRecord then gives a BinaryContainer for every container
 * type, and for an atom either the decoding class named in its switch or a plain BinaryAtom. The
 * container flag settles the record's kind and is tested before the switch, so a container type
 * never reaches it. BinaryShowFilter depends on the behaviour containers having consecutive
 * numbers.
 */
package com.tf.show.filter.binary.im;

import com.tf.show.filter.binary.record.ColorSchemeAtom;
import com.tf.show.filter.binary.record.StyleTextPropAtom;
import com.tf.show.filter.binary.record.TxMasterStyleAtom;
import com.tf.show.filter.binary.record.anim.BRAnimVariant;
import com.tf.show.filter.binary.record.anim.BRAnimateBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateColorBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateEffectBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateMotionBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateRotationBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateScaleBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRBuildAttributes;
import com.tf.show.filter.binary.record.anim.BRBuildParagraphAttributes;
import com.tf.show.filter.binary.record.anim.BRCommandBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRCommonBehaviorDataAttributes;
import com.tf.show.filter.binary.record.anim.BRCommonTimeNodeData;
import com.tf.show.filter.binary.record.anim.BRHashCodeAtom;
import com.tf.show.filter.binary.record.anim.BRIterateData;
import com.tf.show.filter.binary.record.anim.BRSequenceAttributes;
import com.tf.show.filter.binary.record.anim.BRSetBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRShapeTarget;
import com.tf.show.filter.binary.record.anim.BRSlideTarget;
import com.tf.show.filter.binary.record.anim.BRTimeAnimateValue;
import com.tf.show.filter.binary.record.anim.BRTimeConditionAttributes;

/**
 * The record types of a binary .ppt stream that the reader knows, with the record each is read
 * as: a container, or an atom whose fields RecordReader decodes.
 */
public enum BinaryRecordType {
	/**
	 * The declaration order is not numeric (TextBytesAtom 0x0FA8 comes before StyleTextPropAtom
	 * 0x0FA1). fromValue scans every constant, so the order does not matter to it, but each number
	 * must appear only once or the first one declared wins.
	 */
	Document(0x03E8, true),
	Slide(0x03EE, true),
	SlideAtom(0x03EF, false),
	Notes(0x03F0, true),
	SlidePersistAtom(0x03F3, false),
	MainMaster(0x03F8, true),
	PPDrawing(0x040C, true),
	ColorScheme(0x07F0, false),
	ProgTags(0x1388, true),
	ProgBinaryTag(0x138A, true),
	BinaryTagData(0x138B, true),
	/**
	 * The text atoms are not in createRecord's switch, so they become plain BinaryAtoms that keep
	 * their raw body bytes.
	 */
	TextHeaderAtom(0x0F9F, false),
	TextCharsAtom(0x0FA0, false),
	TextBytesAtom(0x0FA8, false),
	StyleTextPropAtom(0x0FA1, false),
	TxMasterStyleAtom(0x0FA3, false),
	SlideListWithText(0x0FF0, true),
	UserEditAtom(0x0FF5, false),
	CurrentUserAtom(0x0FF6, false),
	VisualShapeAtom(0x2AFB, false),
	HashCodeAtom(0x2B00, false),
	VisualPageAtom(0x2B01, false),
	BuildList(0x2B02, true),
	BuildAtom(0x2B03, false),
	ParaBuild(0x2B08, true),
	ParaBuildAtom(0x2B09, false),
	PersistDirectoryAtom(0x1772, false),
	TimeConditionContainer(0xF125, true),
	TimeNode(0xF127, false),
	TimeCondition(0xF128, false),
	TimeModifier(0xF129, false),
	TimeBehaviorContainer(0xF12A, true),
	/**
	 * TimeAnimateBehaviorContainer (0xF12B) through TimeCommandBehaviorContainer (0xF132) are
	 * eight consecutive numbers, in the order anim, animClr, animEffect, animMotion, animRot,
	 * animScale, set, cmd. BinaryShowFilter.toBehavior indexes its names array by the offset from
	 * 0xF12B, so any change here must keep both the order and the contiguity.
	 */
	TimeAnimateBehaviorContainer(0xF12B, true),
	TimeColorBehaviorContainer(0xF12C, true),
	TimeEffectBehaviorContainer(0xF12D, true),
	TimeMotionBehaviorContainer(0xF12E, true),
	TimeRotationBehaviorContainer(0xF12F, true),
	TimeScaleBehaviorContainer(0xF130, true),
	TimeSetBehaviorContainer(0xF131, true),
	TimeCommandBehaviorContainer(0xF132, true),
	/**
	 * TimeBehavior through TimeCommandBehavior are the matching atoms; createRecord decodes each
	 * one with its own class.
	 */
	TimeBehavior(0xF133, false),
	TimeAnimateBehavior(0xF134, false),
	TimeColorBehavior(0xF135, false),
	TimeEffectBehavior(0xF136, false),
	TimeMotionBehavior(0xF137, false),
	TimeRotationBehavior(0xF138, false),
	TimeScaleBehavior(0xF139, false),
	TimeSetBehavior(0xF13A, false),
	TimeCommandBehavior(0xF13B, false),
	TimeClientVisualElement(0xF13C, true),
	TimePropertyList(0xF13D, true),
	TimeVariantList(0xF13E, true),
	TimeAnimationValueList(0xF13F, true),
	TimeIterateData(0xF140, false),
	TimeSequenceData(0xF141, false),
	TimeVariant(0xF142, false),
	TimeAnimationValue(0xF143, false),
	TimeExtTimeNodeContainer(0xF144, true),
	TimeSubEffectContainer(0xF145, true);

	/**
	 * The record type number as it stands in a header; BinaryShowFilter compares children's header
	 * types with it.
	 */
	public final int value;
	/**
	 * True for records that hold records; createRecord tests this before anything else.
	 */
	private final boolean container;

	BinaryRecordType(int value, boolean container) {
		this.value = value;
		this.container = container;
	}

	/**
	 * @return the type of a record type number; null when the reader does not know it
	 */
	public static BinaryRecordType fromValue(int value) {
		// A linear scan over all the constants; an unknown number gives null rather than an
		// exception.
		for (BinaryRecordType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return an empty record of a type, for its header
	 */
	public static BinaryRecord createRecord(BinaryRecordType type, BinaryRecordHeader header) {
		// Every container type, whatever its name, becomes a generic BinaryContainer, so the
		// switch below is reached only for atoms.
		if (type.container) {
			return new BinaryContainer(header);
		}
		switch (type) {
		case ColorScheme: return new ColorSchemeAtom(header);
		case StyleTextPropAtom: return new StyleTextPropAtom(header);
		case TxMasterStyleAtom: return new TxMasterStyleAtom(header);
		case VisualShapeAtom: return new BRShapeTarget(header);
		case HashCodeAtom: return new BRHashCodeAtom(header);
		case VisualPageAtom: return new BRSlideTarget(header);
		case BuildAtom: return new BRBuildAttributes(header);
		case ParaBuildAtom: return new BRBuildParagraphAttributes(header);
		case TimeNode: return new BRCommonTimeNodeData(header);
		case TimeCondition: return new BRTimeConditionAttributes(header);
		case TimeBehavior: return new BRCommonBehaviorDataAttributes(header);
		case TimeAnimateBehavior: return new BRAnimateBehaviorAttributes(header);
		case TimeColorBehavior: return new BRAnimateColorBehaviorAttributes(header);
		case TimeEffectBehavior: return new BRAnimateEffectBehaviorAttributes(header);
		case TimeMotionBehavior: return new BRAnimateMotionBehaviorAttributes(header);
		case TimeRotationBehavior: return new BRAnimateRotationBehaviorAttributes(header);
		case TimeScaleBehavior: return new BRAnimateScaleBehaviorAttributes(header);
		case TimeSetBehavior: return new BRSetBehaviorAttributes(header);
		case TimeCommandBehavior: return new BRCommandBehaviorAttributes(header);
		case TimeIterateData: return new BRIterateData(header);
		case TimeSequenceData: return new BRSequenceAttributes(header);
		case TimeVariant: return new BRAnimVariant(header);
		case TimeAnimationValue: return new BRTimeAnimateValue(header);
		// Atoms without a decoding class, such as SlideAtom, UserEditAtom or the text atoms, keep
		// their body bytes in BinaryAtom.data; BinaryShowFilter reads SlideAtom this way, at fixed
		// offsets.
		default: return new BinaryAtom(header);
		}
	}
}
