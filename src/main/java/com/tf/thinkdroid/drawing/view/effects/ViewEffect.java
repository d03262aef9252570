/*
 * Base for effects, holding the drawing view host they act on, set once when constructed.
 */
package com.tf.thinkdroid.drawing.view.effects;

import com.tf.thinkdroid.drawing.view.DrawingViewHost;

public abstract class ViewEffect implements Effect {

	protected DrawingViewHost view;
	
	public ViewEffect(DrawingViewHost view) {
		
		this.view = view;
	}
}
