/*
 * Turns a slide's timing tree into build numbers for its shapes. SlideTimingAnalyzer flattens
 * slide.timing into AnimationInfo entries. Each entry marks its shape animated and records its
 * build, with entrance and exit flags, through ShowAnimationUtils. build returns false without
 * touching any shape when there is no timing or no entry.
 */
package com.lordedor.show.animation;

import com.lordedor.animation.ActorFactory;
import com.tf.show.doc.Slide;
import com.tf.show.editor.filter.slidetiming.AnimationInfo;
import com.tf.show.editor.filter.slidetiming.SlideTimingAnalyzer;
import com.tf.show.editor.filter.slidetiming.type.AnimationEffectType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoNodeType;

/**
 * Reads a slide's timing into its builds: each shape that an effect animates is marked as
 * animated, and each shape that enters or exits gets the build, in the timing's order, that
 * shows or hides it.
 */
public final class TimingBuilder {

	private final Slide slide;

	public TimingBuilder(Slide slide) {
		this.slide = slide;
	}

	/** @return whether the timing gave any build */
	public boolean build(ActorFactory actors) {
		if (slide.timing == null) {
			return false;
		}
		SlideTimingAnalyzer analyzer = new SlideTimingAnalyzer(slide.timing, slide);
		if (analyzer.animationInfos == null || analyzer.animationInfos.isEmpty()) {
			return false;
		}
		// Starts at 0, so effects before the first click stay in build 0; for example a click, an
		// effect with it, then a click give builds 1, 1, 2.
		int build = 0;
		for (AnimationInfo info : analyzer.animationInfos) {
			ShowAnimationUtils.setAnimated(info.getShapeID());
			// a click starts the next build; an effect with or after the one before joins its build
			if (info.getNodeType() == AnimationInfoNodeType.OnClick) {
				build++;
			}
			ShowAnimationUtils.setBuild(info.getShapeID(), build, info.getPresetClass() == AnimationEffectType.Entrance,
					info.getPresetClass() == AnimationEffectType.Exit);
		}
		return true;
	}
}
