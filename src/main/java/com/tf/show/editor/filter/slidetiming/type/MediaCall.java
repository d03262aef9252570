/*
 * Maps each media command to its effect list name and its timing tree preset id, both fixed by the
 * constant.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The media commands, by the name that the effect list shows and the preset id of the timing tree.
 */
public enum MediaCall {
	Play("Play", 1),
	Pause("Pause", 2),
	Stop("Stop", 3);

	private final String effectName;
	private final int presetID;

	MediaCall(String effectName, int presetID) {
		this.effectName = effectName;
		this.presetID = presetID;
	}

	/**
	 * @return the effect of a name as the effect list shows it; null when none has it
	 */
	public static MediaCall fromName(String name) {
		// The name match is exact and case-sensitive, so "Pause" gives Pause and "pause" gives
		// null; a null name matches nothing, because equals(null) is false.
		for (MediaCall effect : values()) {
			if (effect.effectName.equals(name)) {
				return effect;
			}
		}
		return null;
	}

	/**
	 * @return the preset id that the timing tree names an effect by; -1 for none
	 */
	public static int getPresetID(MediaCall effect) {
		return effect == null ? -1 : effect.presetID;
	}
}
