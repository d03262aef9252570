/*
 * Names the six theme fonts and maps each one to its reference text and to a numeric slot counting
 * up from FIRST_SLOT; fromSlot maps a slot back to its font.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context;

/**
 * The fonts of a theme's font scheme, as text refers to them ("+mj-lt", "+mn-ea" …), and the
 * font slots the show importer gives them.
 */
public enum ThemeFontType {
    MAJOR_LATIN("+mj-lt"), MAJOR_EAST_ASIAN("+mj-ea"), MAJOR_COMPLEX("+mj-cs"),
    MINOR_LATIN("+mn-lt"), MINOR_EAST_ASIAN("+mn-ea"), MINOR_COMPLEX("+mn-cs");

    /** the slot of the first theme font; the others follow in declaration order */
    public static final int FIRST_SLOT = 6000;

    public final String reference;

    ThemeFontType(String reference) {
        this.reference = reference;
    }

    /**
     * MINOR_EAST_ASIAN, with ordinal 4, gets slot 6004.
     */
    public final int getSlot() {
        return FIRST_SLOT + ordinal();
    }

    public static boolean isThemeFontType(int slot) {
        return slot >= FIRST_SLOT && slot < FIRST_SLOT + values().length;
    }

    /**
     * Only for slots that pass isThemeFontType; any other slot falls outside values() and throws.
     */
    public static ThemeFontType fromSlot(int slot) {
        return values()[slot - FIRST_SLOT];
    }

}
