/*
 * Holds a parsed property table as a list in file order; OptReader fills it, and ShapeOptConverter
 * walks the list, while get looks one entry up by id.
 */
package com.tf.drawing.filter.record;

import java.util.ArrayList;

/**
 * An Escher property table (OfficeArtFOPT, record type 0xF00B, or its secondary and tertiary
 * forms 0xF121 and 0xF122): a list of property ids with their values, complex ones with their
 * extra bytes.
 */
public class MsofbtOPT {

    /** One property: its id, its flags and its value (for a complex one, the data's length). */
    public static final class Property {
        public final int id;
        public final boolean blip;
        public final boolean complex;
        public final int value;
        /**
         * Null unless the reader found the complex data within the record's length.
         */
        public byte[] data;

        public Property(int id, boolean blip, boolean complex, int value) {
            this.id = id;
            this.blip = blip;
            this.complex = complex;
            this.value = value;
        }
    }

    /**
     * One of the three table record types; OptReader returns null for any other.
     */
    public final int recordType;
    public final ArrayList<Property> properties = new ArrayList<Property>();

    public MsofbtOPT(int recordType) {
        this.recordType = recordType;
    }

    /** The property of an id, or null when the table has none. */
    public Property get(int id) {
        // Linear search; with duplicate ids the first entry wins here, while in ShapeOptConverter
        // the last one applied wins.
        for (Property p : properties) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
}
