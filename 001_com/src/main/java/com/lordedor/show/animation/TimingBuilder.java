package com.lordedor.show.animation;

import com.lordedor.animation.ActorFactory;
import com.tf.show.doc.Slide;
import com.tf.show.editor.filter.slidetiming.AnimationInfo;
import com.tf.show.editor.filter.slidetiming.SlideTimingAnalyzer;

/**
 * Reads a slide's timing into its builds: each shape that an effect animates is marked as
 * animated (it waits for its build), and the player's actors are made from the timing.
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
		for (AnimationInfo info : analyzer.animationInfos) {
			ShowAnimationUtils.setAnimated(info.getShapeID());
		}
		return true;
	}
}
