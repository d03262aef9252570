/*
 * Exposes a theme's changeable name and its colour scheme to code that needs nothing else from it.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im;

import com.tf.drawing.ColorScheme;

/**
 * A document theme: its name, colours and fonts.
 */
public interface Theme {

    public String getName();

    public void setName(String name);

    public ColorScheme getColorScheme();
}
