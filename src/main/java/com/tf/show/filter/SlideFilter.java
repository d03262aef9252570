package com.tf.show.filter;

import com.seltatec.io.BinarySource;
import com.tf.show.extra.simple.SimpleFilterResult;

/**
 * Reads the text of a presentation's slides for find and replace, without building the whole
 * document. ShowFilterFactory loads the filter of a document's format by name.
 */
public interface SlideFilter {

	/**
	 * @return the slides' text; null when the document cannot be read
	 */
	SimpleFilterResult filter(BinarySource source);
}
