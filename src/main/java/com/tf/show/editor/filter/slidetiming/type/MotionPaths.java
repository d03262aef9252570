/*
 * Maps each motion path to its effect list name and its timing tree preset id; Custom takes id 0.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The motion paths, by the name that the effect list shows and the preset id of the timing tree.
 */
public enum MotionPaths {
	Custom("Custom", 0),
	Circle("Circle", 1),
	RightTriangle("Right Triangle", 2),
	Diamond("Diamond", 3),
	Hexagon("Hexagon", 4);

	private final String effectName;
	private final int presetID;

	MotionPaths(String effectName, int presetID) {
		this.effectName = effectName;
		this.presetID = presetID;
	}

	/**
	 * @return the effect of a name as the effect list shows it; null when none has it
	 */
	public static MotionPaths fromName(String name) {
		// The shown name must match exactly, spaces included: "Right Triangle" gives
		// RightTriangle, but "RightTriangle" gives null.
		for (MotionPaths effect : values()) {
			if (effect.effectName.equals(name)) {
				return effect;
			}
		}
		return null;
	}

	/**
	 * @return the preset id that the timing tree names an effect by; -1 for none
	 */
	public static int getPresetID(MotionPaths effect) {
		// The -1 for null never clashes with a real id, since the ids here run from 0 to 4.
		return effect == null ? -1 : effect.presetID;
	}
}
