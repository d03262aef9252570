/*
 * Lists the document extensions for a bitmask of document types, walking a table in which the row
 * index is the bit position.
 */
package com.tf.thinkdroid.common.util;

import java.util.ArrayList;

/**
 * The file extensions that the viewers open, by document type.
 */
public final class FileExtensions {

    /**
     * Row i belongs to bit 1 << i, so the order of the rows must follow the FileTypes.TYPE_
     * values.
     */
    private static final String[][] BY_TYPE = {
        FileTypes.WRITE,                                         // FileTypes.TYPE_WRITE (1)
        FileTypes.CALC,                                          // FileTypes.TYPE_CALC (2)
        FileTypes.SHOW,                                          // FileTypes.TYPE_SHOW (4)
        { "pdf" },                                               // FileTypes.TYPE_PDF (8)
        { "hwp" },                                               // FileTypes.TYPE_HWP (16)
    };

    private FileExtensions() {
    }

    /**
     * The extensions of the types in the mask (FileTypes.TYPE_ bits; 31 is every type).
     */
    public static String[] getExtensions(int mask) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < BY_TYPE.length; i++) {
            // Example: mask 3 (1 | 2) gives the write extensions and then the calc ones, and mask
            // 8 gives only pdf. Bits above 16 match no row and are ignored; mask 0 gives an empty
            // array.
            if ((mask & (1 << i)) != 0) {
                for (String ext : BY_TYPE[i]) {
                    list.add(ext);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
