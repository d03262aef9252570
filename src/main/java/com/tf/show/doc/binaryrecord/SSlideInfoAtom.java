/*
 * Holds one slide's advance flags as a bit set. The default means on click and not hidden; 0x5
 * would mean both on click and hidden.
 */
package com.tf.show.doc.binaryrecord;

import java.io.Serializable;

/**
 * A slide's show settings as the binary format keeps them (SSlideLayoutAtom's transition part).
 */
public class SSlideInfoAtom implements Serializable {
	private static final long serialVersionUID = 1L;

	/** advance flags: 0x1 on click, 0x4 hidden slide */
	public int m_mouseClick = 0x1;
}
