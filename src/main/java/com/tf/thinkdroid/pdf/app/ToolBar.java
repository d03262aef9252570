/*
 * Wraps the zoom controls so the view can show or hide them; hidden uses GONE, so the controls
 * then take no layout space.
 */
package com.tf.thinkdroid.pdf.app;

import android.view.View;
import android.widget.ZoomControls;

/** A bar of zoom buttons over the page, which a screen may hand to the view (setToolBar). */
public final class ToolBar {
	final ZoomControls zoomControls;

	ToolBar(ZoomControls zoomControls) {
		this.zoomControls = zoomControls;
	}

	void show(boolean visible) {
		zoomControls.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
