package com.tf.drawing;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;

/**
 * This class maintaining & managing drawing's color scheme.
 */
public class ColorScheme implements Serializable, Cloneable
{
  private static final long serialVersionUID = -7712694541520318517L;

  /**
   * Every ColorSchemeKey is mapped from construction on, to MSOColor.DEFAULT until set.
   */
  private final HashMap<ColorSchemeKey, MSOColor> colorScheme;

  public ColorScheme()
  {
    colorScheme = createDefaultColors();
  }

  /**
   * Set the scheme color.
   * 
   * @param key The name of the scheme color.
   * @param color The {@link MSOColor}.
   */
  public final void setColor(ColorSchemeKey key, MSOColor color)
  {

    colorScheme.remove(key);
    colorScheme.put(key, color);
  }

  /**
   * Set the scheme color.
   * 
   * @param key The name of the scheme color.
   * @param color The {@link Color}.
   */
  public final void setColor(ColorSchemeKey key, Color color)
  {
    setColor(key, new MSOColor(color));
  }

  /**
   * Returns scheme color related key.
   * 
   * @param key ColorSchemeKey
   */
  public final MSOColor getColor(ColorSchemeKey key)
  {
    return colorScheme.get(key);
  }

  public final MSOColor getColor(int schemeColorKey)
  {
    return colorScheme.get(ColorSchemeKey.fromIndex(schemeColorKey));
  }

  /**
   * Returns scheme color related key.
   * 
   * @param key The name of the scheme color.
   */
  public final Color getRgbColor(ColorSchemeKey key)
  {
    // The map starts with every key filled, so this throws NullPointerException only if a null
    // color was set for the key.
    return colorScheme.get(key).toColor(null);
  }

  /**
   * @param schemeColorKey Color Scheme Key index
   */
  public final Color getRgbColor(int schemeColorKey)
  {
    // An out-of-range index does not throw here; fromIndex falls back to lt1.
    return colorScheme.get(ColorSchemeKey.fromIndex(schemeColorKey)).toColor(null);
  }

  private static HashMap<ColorSchemeKey, MSOColor> createDefaultColors()
  {
    final HashMap<ColorSchemeKey, MSOColor> ret = new HashMap<ColorSchemeKey, MSOColor>();
    for (ColorSchemeKey key : ColorSchemeKey.values())
    {
      ret.put(key, MSOColor.DEFAULT);
    }

    return ret;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof ColorScheme)
    {
      final ColorScheme cs = (ColorScheme) obj;

      for (ColorSchemeKey key : ColorSchemeKey.values())
      {
        // Compares the RGB colors produced by toColor(null), not the MSOColor objects themselves.
        if (!colorScheme.get(key).toColor(null).equals(cs.getRgbColor(key)))
          return false;
      }

      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((colorScheme == null) ? 0 : colorScheme.hashCode());
    return result;
  }

  public final ColorScheme copy()
  {
    final ColorScheme scheme = new ColorScheme();

    // The copy has its own map but holds the same MSOColor instances.
    for (ColorSchemeKey key : ColorSchemeKey.values())
    {
      scheme.setColor(key, colorScheme.get(key));
    }

    return scheme;
  }

  @Override
  public Object clone()
  {
    return copy();
  }
}
