/*
 * Converts CSS2-style length strings between units by routing every value through twips. The
 * source amount is first scaled to twips, then scaled from twips into the target unit. The public
 * to* helpers fix the target unit and take a default source unit, which a recognised suffix in the
 * string overrides. Pixel conversions depend on the screen resolution, read once when the class
 * loads.
 */
package com.tf.drawing.openxml.vml.im;

import com.tf.common.awt.ScreenInfo;

public final class CSS2UnitValue {

    /**
     * Screen pixels per inch, used only by the pixel cases of convert.
     */
    private static float screenDpi; //pixels per inch
    
    static {
        // Read once at class load, so a later change of screen resolution does not affect
        // conversions.
        screenDpi = ScreenInfo.getDpi();
    }
    
    /**
     * the enums for css2 unit representations.
     */
    public static enum Unit {
        /**
         * Milli meter
         */
        mm {
            final int getCode() {
                return 6;
            }
        },
        /**
         * Centi meter
         */
        cm {
            final int getCode() {
                return 7;
            }
        },
        /**
         * Inch
         */
        in {
            final int getCode() {
                return 1;
            }
        },
        /**
         * Point
         */
        pt {
            final int getCode() {
                return 2;
            }
        },
        /**
         * Pixel
         */
        px {
            final int getCode() {
                return 3;
            }
        },
        /**
         * Pica
         */
        pc {
            final int getCode() {
                return 4;
            }
        },
        /**
         * English Metric Unit
         */
        emu {
            final int getCode() {
                return 9;
            }
        },
        /**
         * Twips
         */
        twip {
            final int getCode() {
                return 0;
            }
        };

        /**
         * Codes, not declaration order, select the scale factor in convert; two units with the
         * same code would take its early return without scaling.
         */
        abstract int getCode();
    }

    
    /**
     * Twips is also convert's intermediate unit; toTwips("2pt", Unit.emu) gives 40 because the
     * suffix overrides emu.
     */
    public static float toTwips(String value, Unit unit)
    {
        return convert(value, unit, Unit.twip);
    }

    
    /**
     * toPoints("1in", Unit.emu) gives 1440 / 20 = 72.
     */
    public static float toPoints(String value, Unit unit)
    {
        return convert(value, unit, Unit.pt);
    }

    
    public static float toPixels(String value, Unit unit)
    {
        return convert(value, unit, Unit.px);
    }
    
    
    /**
     * toEmu("1pt", Unit.twip) gives 20 * 635 = 12700.
     */
    public static float toEmu(String value, Unit unit)
    {
        return convert(value, unit, Unit.emu);
    }
    
    
    /**
     * convert
     * A unit suffix in the value overrides fromUnit. The value is converted
     * to twips first and then to toUnit.
     * 
     * @param valString
     * @param fromUnit
     * @param toUnit
     * @return
     */
    private static float convert(String valString, Unit fromUnit, Unit toUnit)
    {
        // A null string is reported as a NumberFormatException, the same exception callers catch
        // for bad numbers.
        if (valString == null)
        {
            throw new NumberFormatException();
        }

        // Suffix matching uses a lowercased copy, so "10PT" is read as points; when a suffix is
        // found, the numeric part is also cut from that copy.
        String strLatValue = valString.toLowerCase();
        if (strLatValue.endsWith("mm"))
        {
            fromUnit = Unit.mm;
            // At least one character must precede the two-letter suffix, so "pt" alone throws
            // NumberFormatException.
            if (strLatValue.length() >= 3)
            {
                valString = strLatValue.substring(0, strLatValue.length() - 2);
            }
            else
            {
                throw new NumberFormatException();
            }
        }
        else if (strLatValue.endsWith("cm"))
        {
            fromUnit = Unit.cm;
            if (strLatValue.length() >= 3)
            {
                valString = strLatValue.substring(0, strLatValue.length() - 2);
            }
            else
            {
                throw new NumberFormatException();
            }
        }
        else if (strLatValue.endsWith("in"))
        {
            fromUnit = Unit.in;
            if (strLatValue.length() >= 3)
            {
                valString = strLatValue.substring(0, strLatValue.length() - 2);
            }
            else
            {
                throw new NumberFormatException();
            }
        }
        else if (strLatValue.endsWith("pt"))
        {
            fromUnit = Unit.pt;
            if (strLatValue.length() >= 3)
            {
                valString = strLatValue.substring(0, strLatValue.length() - 2);
            }
            else
            {
                throw new NumberFormatException();
            }
        }
        else if (strLatValue.endsWith("px"))
        {
            fromUnit = Unit.px;
            if (strLatValue.length() >= 3)
            {
                valString = strLatValue.substring(0, strLatValue.length() - 2);
            }
            else
            {
                throw new NumberFormatException();
            }
        }
        else if (strLatValue.endsWith("pc"))
        {
            fromUnit = Unit.pc;
            if (strLatValue.length() >= 3)
            {
                valString = strLatValue.substring(0, strLatValue.length() - 2);
            }
            else
            {
                throw new NumberFormatException();
            }
        }

        // Without a recognised suffix, the trimmed string is parsed in fromUnit; emu and twips
        // have no suffix, so "635emu" fails here.
        float value = Float.parseFloat(valString.trim());
        int f_code = fromUnit.getCode();
        int t_code = toUnit.getCode();

        // When source and target units match, the parsed number is returned without any scaling.
        if (f_code == t_code)
        {
            return value;
        }

        float temp = 0f;
        // First stage scales to twips: 12pt gives 240, and 2.54cm gives about 1440.
        switch (f_code)
        {
            case 1: // inch
                temp = value * (float) 1440.0;
                break;
            case 3: // pixel
                // At 96 dpi, 96px gives 1440 twips.
                temp = value * (float) 1440.0 / screenDpi;
                break;
            case 2: // point
                temp = value * (float) 20.0;
                break;
            case 4: // pica
                temp = value * (float) 240.0;
                break;
            case 5:
                temp = (float) 2400.0 / value;
                break;
            case 6:
                // mm
                temp = value * (float) 56.7;
                break;
            case 7:
                // cm
                temp = value * (float) 567.0;
                break;
            case 8:
                temp = value * (float) 0.0451074;
                break;
            case 9: // EMU
                // 914400 EMU is equal to 1 Inch, and 1 Inch is equal to 1440 twips, so consequently 1EMU is
                // equal 0.00157480 Twips
                temp = value / (float) 635;
                break;
            case 0:
                temp = value;
                break; // twip
            default:
                // error unit
                break;
        }

        float toPx = 0f;
        // Second stage reverses the first stage's factor for the target unit, for example 240
        // twips to EMU gives 240 * 635 = 152400.
        switch (t_code)
        {
            case 1: // inch
                toPx = temp / (float) 1440.0;
                break;
            case 3: // pixel
                toPx = temp / (float) 1440.0 * screenDpi;
                break;
            case 2: // point
                toPx = temp / (float) 20.0;
                break;
            case 4: // pica
                toPx = temp / (float) 240.0;
                break;
            case 5:
                toPx = (float) 2400.0 / temp;
                break;
            case 6:
                // mm
                toPx = temp / (float) 56.7;
                break;
            case 7:
                // cm
                toPx = temp / (float) 567.0;
                break;
            case 8:
                toPx = temp * (float) 22.169312;
                break;
            case 9: // EMU
                toPx = temp * (float) 635.0;
                break;
            case 0:
                toPx = temp;
                break; // twip
            default:
                // error unit
                break;
        }
        return toPx;
    }

}
