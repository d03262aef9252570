/*
 * Emphasis effects keyed by display name and preset id, with lookups in both directions and a
 * table giving the kind of option each preset id takes. fromName and getPresetID convert a name
 * into an id, and getOptionType works from the id alone.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The emphasis effects, by the name that the effect list shows and the preset id of the timing tree, with the kind of option each takes.
 */
public enum Emphasis {
	ChangeFillColor("Change Fill Color", 1),
	ChangeFont("Change Font", 2),
	ChangeFontColor("Change Font Color", 3),
	ChangeFontSize("Change Font Size", 4),
	ChangeFontStyle("Change Font Style", 5),
	GrowShrink("Grow/Shrink", 6),
	ChangeLineColor("Change Line Color", 7),
	Spin("Spin", 8),
	Transparency("Transparency", 9);

	private final String effectName;
	private final int presetID;

	Emphasis(String effectName, int presetID) {
		this.effectName = effectName;
		this.presetID = presetID;
	}

	/**
	 * @return the effect of a name as the effect list shows it; null when none has it
	 */
	public static Emphasis fromName(String name) {
		// Linear search with case-sensitive equals; a null or unknown name returns null.
		for (Emphasis effect : values()) {
			if (effect.effectName.equals(name)) {
				return effect;
			}
		}
		return null;
	}

	/**
	 * @return the preset id that the timing tree names an effect by; -1 for none
	 */
	public static int getPresetID(Emphasis effect) {
		// -1 marks no effect, for example when fromName found none.
		return effect == null ? -1 : effect.presetID;
	}

	/**
	 * The kind of option that an emphasis effect takes.
	 */
	public enum OptionType {
		None, Change_Font_Name, Change_Font_Style, Percent25_Percent50_Percent75_Percent100, QuarterSpin_HalfSpin_FullSpin_TwoSpin, Tiny_Small_Lager_Huge_NonAdvOption, Tiny_Small_Lager_Huge, Color_Chooser
	}

	/**
	 * @return the kind of option of the effect of a preset id
	 */
	public static OptionType getOptionType(int presetID) {
		// The cases repeat the ids given to the constants, so a new constant needs its own case
		// here; Spin, id 8, takes spin amounts, and any unlisted id, including -1, gets None.
		switch (presetID) {
		case 1: // change fill color
		case 3: // change font color
		case 7: // change line color
			return OptionType.Color_Chooser;
		case 2:
			return OptionType.Change_Font_Name;
		case 4:
			return OptionType.Tiny_Small_Lager_Huge_NonAdvOption;
		case 5:
			return OptionType.Change_Font_Style;
		case 6:
			return OptionType.Tiny_Small_Lager_Huge;
		case 8:
			return OptionType.QuarterSpin_HalfSpin_FullSpin_TwoSpin;
		case 9:
			return OptionType.Percent25_Percent50_Percent75_Percent100;
		default:
			return OptionType.None;
		}
	}
}
