/*
 * Entrance effects keyed by display name and preset id. fromName finds a constant by exact,
 * case-sensitive name, and getPresetID gives its id, or -1 for null. The ids are not contiguous:
 * Fade is 10 and Split is 16.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The entrance effects, by the name that the effect list shows and the preset id of the timing tree.
 */
public enum Entrance {
	Appear("Appear", 1),
	FlyIn("Fly In", 2),
	Blinds("Blinds", 3),
	Box("Box", 4),
	Checkerboard("Checkerboard", 5),
	Circle("Circle", 6),
	CrawlIn("Crawl In", 7),
	Diamond("Diamond", 8),
	DissolveIn("Dissolve In", 9),
	Fade("Fade", 10),
	Split("Split", 16),
	Wipe("Wipe", 22),
	Zoom("Zoom", 23);

	private final String effectName;
	private final int presetID;

	Entrance(String effectName, int presetID) {
		this.effectName = effectName;
		this.presetID = presetID;
	}

	/**
	 * @return the effect of a name as the effect list shows it; null when none has it
	 */
	public static Entrance fromName(String name) {
		// A null or unknown name returns null.
		for (Entrance effect : values()) {
			if (effect.effectName.equals(name)) {
				return effect;
			}
		}
		return null;
	}

	/**
	 * @return the preset id that the timing tree names an effect by; -1 for none
	 */
	public static int getPresetID(Entrance effect) {
		return effect == null ? -1 : effect.presetID;
	}
}
