package com.tf.show.doc;

import java.io.Serializable;

/**
 * How a slide comes onto the screen in a show: the effect, its speed and when it advances.
 */
public class SlideTransition implements Serializable {
	private static final long serialVersionUID = 1L;
}
