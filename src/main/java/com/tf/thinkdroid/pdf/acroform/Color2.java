/*
 * Holds a color as 0-255 components, built from a packed ARGB int or from 0..1 doubles, and
 * formats the components as text through LinkUtils. An argb of 0 is stored as alpha
 * Integer.MAX_VALUE, meaning no color: toArgb returns 0, while hasAlpha and isGray return false.
 */
package com.tf.thinkdroid.pdf.acroform;

public final class Color2
{
    private int alpha;
    int         red;
    int         green;
    int         blue;
    
    Color2(int argb)
    {
        if ( argb == 0 )
        {
            alpha = Integer.MAX_VALUE;
        }
        else
        {
            alpha = (argb >> 24) & 0xff;
            red   = (argb >> 16) & 0xff;
            green = (argb >> 8) & 0xff;
            blue  = argb & 0xff;
        }
    }

    Color2(double r, double g, double b)
    {
        alpha = 255;
        // Rounds to the nearest step: 0.5 gives 127.5 + 0.5 = 128. Nothing clamps, so inputs
        // outside 0..1 give components outside 0..255.
        red   = (int)(r * 255d + .5d);
        green = (int)(g * 255d + .5d);
        blue  = (int)(b * 255d + .5d);
    }

    public final int toArgb()
    {
        if ( alpha == Integer.MAX_VALUE )
        {
            return 0;
        }
        
        // An alpha of 255 shifted by 24 sets the sign bit, so opaque colors come out as negative
        // ints.
        return (alpha << 24) | (red << 16) | (green<< 8) | blue;
    }
    
    final boolean hasAlpha()
    {
        return alpha != Integer.MAX_VALUE;
    }

    final boolean isGray()
    {
        if ( alpha == Integer.MAX_VALUE )
        {
            return false;
        }
        
        return ( red == green ) && ( green == blue );
    }

    final String formatRed()
    {
        return LinkUtils.formatComponent(red, 10, 255);
    }

    final String formatRgbArray()
    {
        String retVal = "[" +
                LinkUtils.formatComponentPadded(red, 10, 255) + " " +
                LinkUtils.formatComponentPadded(green, 10, 255) + " " +
                LinkUtils.formatComponentPadded(blue, 10, 255) + "]";
        
        return retVal;
    }

    @Override
    public final String toString()
    {
        String retVal = LinkUtils.formatComponent(red, 10, 255) + " " +
                        LinkUtils.formatComponent(green, 10, 255) + " " +
                        LinkUtils.formatComponent(blue, 10, 255);
        
        return retVal;
    }
}
