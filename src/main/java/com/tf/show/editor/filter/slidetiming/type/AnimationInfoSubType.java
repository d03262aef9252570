/*
 * Effect option values: a percentage for amounts and for Tiny, degrees for spins, and 0 for
 * options that carry no number, such as directions and axes.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The option of an effect (an amount, a turn, a size, a direction), with its value where it
 * has one: a percentage, or degrees.
 */
public enum AnimationInfoSubType {
	Percent25(25), Percent50(50), Percent75(75), Percent100(100),
	QuarterSpin(90), HalfSpin(180), FullSpin(360), TwoSpin(720), Clockwise(0), CounterClockwise(0),
	Tiny(25), Both(0), Vertical(0), Horizontal(0),
	Color_Chooser(0), Forward(0), Backward(0);

	public final int value;

	AnimationInfoSubType(int value) {
		this.value = value;
	}
}
