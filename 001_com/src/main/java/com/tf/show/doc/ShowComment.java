package com.tf.show.doc;

import java.io.Serializable;

/**
 * A reviewer's comment on a slide: who, when, what and where on the slide (in master units).
 */
public class ShowComment implements Serializable {
	private static final long serialVersionUID = 1L;
}
