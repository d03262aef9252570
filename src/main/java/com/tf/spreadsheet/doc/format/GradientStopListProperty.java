/*
 * Pairs a property id with a stop list; the list is the caller's own object, not a copy, so later
 * additions to it show here.
 */
package com.tf.spreadsheet.doc.format;

import java.util.List;

/** A differential format property holding the stops of a gradient fill. */
public class GradientStopListProperty extends FormatProperty {

   public final List<GradientStop> stops;

   public GradientStopListProperty(byte id, List<GradientStop> stops) {
      super(id);
      this.stops = stops;
   }
}
