/*
 * Plain holder for the activity's choice of slide layout: public flags with no logic, so any rule
 * that ties them together lives in the code that reads and writes them.
 */
package com.tf.thinkdroid.show.common.view.flow;

import com.tf.thinkdroid.show.ShowActivity;

/**
 * Which of the viewer's layouts shows the slides: in portrait, either the slide in view with its
 * notes, or the flow of all slides fitted to the page's width (fit to page).
 */
public final class FlowController {

	public final ShowActivity activity;
	/** Whether the screen's layout is the flow layout. */
	public boolean flowMode;
	/** The flow mode kept while the screen is in landscape. */
	public boolean savedFlowMode;
	/** Whether the flow of slides is shown (in portrait). */
	public boolean fitToPage;
	/** Whether this viewer offers the flow of slides. */
	public boolean flowSupported = true;
	/** Whether the flow of slides is zoomed to fit. */
	public boolean zoomedFit;
	/** Whether the flow view has been laid out. */
	public boolean ready;
	/** Whether the flow view's updates are held (during a slide show). */
	public boolean suspended;

	/**
	 * Every flag starts out false except flowSupported.
	 */
	public FlowController(ShowActivity activity) {
		this.activity = activity;
	}
}
