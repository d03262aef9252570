/*
 * Exposes text extraction as a SlideFilter: it takes a PersistDirectory from the source's
 * attributes and lets TextExtractor fill a fresh SimpleFilterResult.
 */
package com.tf.show.filter.binary.im;

import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.SlideFilter;
import com.seltatec.io.BinarySource;

public class BinaryTxtFilter implements SlideFilter {

    @Override
    public SimpleFilterResult filter(BinarySource source) {
        SimpleFilterResult result = null;

        try {
            result = new SimpleFilterResult();
            TextExtractor.extract((PersistDirectory) source.getAttribute((Object) "com.tf.show.persist.directory"), result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
