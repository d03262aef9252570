/*
 * Names the sixteen scheme color slots and maps an int to a slot by its position in declaration
 * order, or a name to the constant with exactly that name.
 */
package com.tf.drawing;

import com.tf.base.TFLog;

/**
 * A class representing a Color Key of Drawing's Color Scheme
 */
public enum ColorSchemeKey
{
  bg1, tx1, bg2, tx2, accent1, accent2, hlink, folHlink, accent3, accent4, accent5, accent6, dk1, lt1, dk2, lt2;

  private static int[] indexes = { 0xC, 0xD, 0xE, 0xF, 0x4, 0x5, 0x8, 0x9, 0xA, 0xB, 0x6, 0x7 };

  private static ColorSchemeKey[] allValues = values();

  public static ColorSchemeKey fromIndex(int index)
  {
    ColorSchemeKey key;

    try
    {
      // An index outside 0 to 15, negatives included, throws inside the try and falls back to lt1.
      key = allValues[index];
    }
    catch (Exception e)
    {
      key = ColorSchemeKey.lt1;
      TFLog.debug(TFLog.Category.DRAWING, "Failed to get ColorSchemeKey at " + index + ". falled back to tx1", e);
    }

    return key;
  }

  public static ColorSchemeKey fromName(String name)
  {
    return ColorSchemeKey.valueOf(name);
  }
}
