/*
 * Translates the colour names used by shapes into theme slots through an EnumMap. put records or
 * overwrites one mapping, and resolve returns the mapped slot or the name itself when none is
 * recorded.
 */
package com.tf.drawing;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * Maps the colour names shapes use (bg1, tx1, bg2, tx2 …) onto the theme's slots (lt1, dk1 …)
 * (DrawingML p:clrMap). A name not mapped stands for itself.
 */
public class ColorMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EnumMap<ColorSchemeKey, ColorSchemeKey> map = new EnumMap<ColorSchemeKey, ColorSchemeKey>(ColorSchemeKey.class);

    /**
     * @return the usual map: bg1 lt1, tx1 dk1, bg2 lt2, tx2 dk2
     */
    public static ColorMap createDefault() {
        // For example, resolve(tx1) on this map gives dk1, while resolve(lt1) gives lt1 unchanged.
        ColorMap m = new ColorMap();
        m.put(ColorSchemeKey.bg1, ColorSchemeKey.lt1);
        m.put(ColorSchemeKey.tx1, ColorSchemeKey.dk1);
        m.put(ColorSchemeKey.bg2, ColorSchemeKey.lt2);
        m.put(ColorSchemeKey.tx2, ColorSchemeKey.dk2);
        return m;
    }

    public final void put(ColorSchemeKey name, ColorSchemeKey slot) {
        // A second put for the same name replaces the earlier slot.
        map.put(name, slot);
    }

    public final ColorSchemeKey resolve(ColorSchemeKey name) {
        ColorSchemeKey slot = map.get(name);
        return slot == null ? name : slot;
    }
}
