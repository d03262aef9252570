/*
 * Maps an Escher property table onto a shape's model formats. convertOpt first makes sure the
 * shape owns a changeable fill, then hands rotation, picture, line and shadow entries to
 * convertShapeProperties, and afterwards walks the table again for the fill ids. Line and shadow
 * formats are fetched or created on the first entry of their group, filled in by convertLine and
 * convertShadow, and set on the shape once after the walk. Entries apply in table order, so a
 * later entry with the same id overrides an earlier one; toColor and fixed turn raw values into
 * colours and fractions.
 */
package com.tf.drawing.filter;

import com.seltatec.io.BinarySource;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.MSOColor;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.filter.record.MsofbtOPT;

/**
 * Sets a shape's properties from an Escher property table: its rotation, fill (type, colours,
 * opacities, shade angle and whether it is filled), picture, line (colour, weight, dashes,
 * joins, caps, arrow heads and whether it is drawn) and shadow. A format the table does not
 * touch is not created.
 */
public final class ShapeOptConverter {

    /**
     * Property ids as they stand in an entry once the flag bits are masked off.
     */
    public static final int FILL_TYPE = 0x0180, FILL_COLOR = 0x0181, FILL_OPACITY = 0x0182,
            FILL_BACK_COLOR = 0x0183, FILL_BACK_OPACITY = 0x0184, FILL_BLIP = 0x0186,
            FILL_ANGLE = 0x018B, FILL_BOOLEANS = 0x01BF;

    public static final int ROTATION = 0x0004, PICTURE_BLIP = 0x0104, LINE_COLOR = 0x01C0,
            LINE_OPACITY = 0x01C1, LINE_BACK_COLOR = 0x01C2, LINE_WIDTH = 0x01CB, LINE_DASHING = 0x01CE,
            LINE_START_ARROW = 0x01D0, LINE_END_ARROW = 0x01D1, LINE_START_ARROW_WIDTH = 0x01D2,
            LINE_START_ARROW_LENGTH = 0x01D3, LINE_END_ARROW_WIDTH = 0x01D4, LINE_END_ARROW_LENGTH = 0x01D5,
            LINE_JOIN = 0x01D6, LINE_CAP = 0x01D7, LINE_BOOLEANS = 0x01FF, SHADOW_COLOR = 0x0201,
            SHADOW_OPACITY = 0x0204, SHADOW_OFFSET_X = 0x0205, SHADOW_OFFSET_Y = 0x0206,
            SHADOW_BOOLEANS = 0x023F;

    private ShapeOptConverter() {
    }

    /**
     * A null table leaves the shape untouched; otherwise the shape ends up with a fill it owns,
     * whether or not the table has fill ids.
     */
    public static void convertOpt(MsofbtOPT opt, IShape shape, BinarySource session) {
        if (opt == null) {
            return;
        }
        FillFormat fill = shape.getFillFormat();
        // a shape without a fill of its own reads the constant default, which is not changed
        if (fill == null || fill.isConstant()) {
            fill = new FillFormat();
            shape.setFillFormat(fill);
        }
        // Runs before the fill walk; it ignores the fill ids, and the walk below ignores all
        // others.
        convertShapeProperties(opt, shape);
        for (MsofbtOPT.Property p : opt.properties) {
            switch (p.id) {
                case FILL_TYPE:
                    fill.setIntProperty(FillFormat.FILL_TYPE, p.value);
                    break;
                case FILL_COLOR:
                    fill.setForeColor(toColor(p.value));
                    break;
                case FILL_OPACITY:
                    // Opacity is 16.16 fixed point, so 0x8000 gives 0.5 and 0x10000 gives 1.0.
                    fill.setDoubleProperty(FillFormat.OPACITY, fixed(p.value));
                    break;
                case FILL_BACK_COLOR:
                    fill.setBackColor(toColor(p.value));
                    break;
                case FILL_BACK_OPACITY:
                    fill.setDoubleProperty(FillFormat.BACK_OPACITY, fixed(p.value));
                    break;
                case FILL_BLIP:
                    // Only an entry with the blip flag holds a picture id; without it the value is
                    // skipped.
                    if (p.blip) {
                        fill.setIntProperty(FillFormat.FILL_BLIP_ID, p.value);
                    }
                    break;
                case FILL_ANGLE:
                    // E.g. 0xFFA60000 is -90.0 in 16.16 and sets an angle of -90.
                    fill.setIntProperty(FillFormat.GRADIENT_ANGLE, (int) Math.round(fixed(p.value)));
                    break;
                case FILL_BOOLEANS:
                    // fFilled (bit 4) counts when its use bit (bit 20) is set
                    if ((p.value & 0x100000) != 0) {
                        // 0x00100010 sets filled, 0x00100000 clears it, and 0x10 without bit 20
                        // changes nothing.
                        fill.setBooleanProperty(FillFormat.FILLED, (p.value & 0x10) != 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The properties of a table that are not about the fill.
     */
    private static void convertShapeProperties(MsofbtOPT opt, IShape shape) {
        // Null until the first entry of its group, so a table without line or shadow entries
        // leaves those formats as they are.
        LineFormat line = null;
        OuterShadowFormat shadow = null;
        for (MsofbtOPT.Property p : opt.properties) {
            switch (p.id) {
                case ROTATION:
                    shape.setRotation(fixed(p.value));
                    break;
                case PICTURE_BLIP:
                    if (p.blip) {
                        BlipFormat blip = new BlipFormat();
                        blip.setIntProperty(BlipFormat.BLIP_ID, p.value);
                        shape.setBlipFormat(blip);
                    }
                    break;
                case LINE_COLOR:
                case LINE_OPACITY:
                case LINE_BACK_COLOR:
                case LINE_WIDTH:
                case LINE_DASHING:
                case LINE_START_ARROW:
                case LINE_END_ARROW:
                case LINE_START_ARROW_WIDTH:
                case LINE_START_ARROW_LENGTH:
                case LINE_END_ARROW_WIDTH:
                case LINE_END_ARROW_LENGTH:
                case LINE_JOIN:
                case LINE_CAP:
                case LINE_BOOLEANS:
                    // Fetched once per table, so every line entry edits the same format.
                    if (line == null) {
                        line = ownFormat(shape.getLineFormat(), new LineFormat());
                    }
                    convertLine(p, line);
                    break;
                case SHADOW_COLOR:
                case SHADOW_OPACITY:
                case SHADOW_OFFSET_X:
                case SHADOW_OFFSET_Y:
                case SHADOW_BOOLEANS:
                    if (shadow == null) {
                        // A changeable shadow of the shape's own is reused, but is still switched
                        // off here until the table's booleans turn it on.
                        shadow = ownFormat(shape.getOuterShadowFormat(), new OuterShadowFormat());
                        // an Escher shadow is off unless fShadow says so
                        shadow.setVisible(false);
                    }
                    convertShadow(p, shadow);
                    break;
                default:
                    break;
            }
        }
        // Set even when the format is the shape's own, so the shape always holds the changed
        // instance.
        if (line != null) {
            shape.setLineFormat(line);
        }
        if (shadow != null) {
            shape.setOuterShadowFormat(shadow);
        }
    }

    /** The shape's own format when it may be changed, else a new one. */
    private static <F extends com.tf.drawing.Format> F ownFormat(F current, F fresh) {
        // A null or constant current format is never edited in place; the fresh one is returned
        // instead.
        return current != null && !current.isConstant() ? current : fresh;
    }

    private static void convertLine(MsofbtOPT.Property p, LineFormat line) {
        switch (p.id) {
            case LINE_COLOR:
                line.setColor(toColor(p.value));
                break;
            case LINE_OPACITY:
                line.setOpacity(fixed(p.value));
                break;
            case LINE_BACK_COLOR:
                line.setColor2(toColor(p.value));
                break;
            // 12700 EMU make a point, so a value of 9525 gives a weight of 0.75.
            case LINE_WIDTH:
                // EMU to points
                line.setWeight(p.value / 12700.0);
                break;
            case LINE_DASHING:
                line.setDashStyle(p.value);
                break;
            case LINE_START_ARROW:
                line.setStartArrowType(p.value);
                break;
            case LINE_END_ARROW:
                line.setEndArrowType(p.value);
                break;
            case LINE_START_ARROW_WIDTH:
                line.setStartArrowWidth(p.value);
                break;
            case LINE_START_ARROW_LENGTH:
                line.setStartArrowLength(p.value);
                break;
            case LINE_END_ARROW_WIDTH:
                line.setEndArrowWidth(p.value);
                break;
            case LINE_END_ARROW_LENGTH:
                line.setEndArrowLength(p.value);
                break;
            case LINE_JOIN:
                line.setJoinStyle(p.value);
                break;
            case LINE_CAP:
                line.setCapStyle(p.value);
                break;
            case LINE_BOOLEANS:
                // fLine (bit 3) counts when its use bit (bit 19) is set
                if ((p.value & 0x80000) != 0) {
                    // 0x00080008 turns the line on, 0x00080000 turns it off.
                    line.setStroked((p.value & 0x08) != 0);
                }
                break;
            default:
                break;
        }
    }

    private static void convertShadow(MsofbtOPT.Property p, OuterShadowFormat shadow) {
        switch (p.id) {
            case SHADOW_COLOR:
                shadow.setColor(toColor(p.value));
                break;
            case SHADOW_OPACITY:
                shadow.setOpacity(fixed(p.value));
                break;
            case SHADOW_OFFSET_X:
                // Offsets are passed on as raw integers, unlike opacity, which is converted from
                // 16.16.
                shadow.setOffsetX(p.value);
                break;
            case SHADOW_OFFSET_Y:
                shadow.setOffsetY(p.value);
                break;
            case SHADOW_BOOLEANS:
                // fShadow (bit 1) counts when its use bit (bit 17) is set
                if ((p.value & 0x20000) != 0) {
                    // 0x00020002 shows the shadow; without bit 17 the hidden state set on creation
                    // stays.
                    shadow.setVisible((p.value & 0x02) != 0);
                }
                break;
            default:
                break;
        }
    }

    /** A 16.16 fixed point number. */
    private static double fixed(int value) {
        // E.g. 0x00010000 gives 1.0 and 0x005A0000 gives 90.0; negative ints give negative values.
        return value / 65536.0;
    }

    /**
     * An Escher colour (red, green, blue and flag bytes, low byte first) as a colour of the model:
     * a scheme slot when the scheme flag (0x08) is set, one of the shape's own colours (0xF0 fill,
     * 0xF1 line or fill, 0xF2 line, 0xF3 shadow in red, green's low bits the function that changes
     * it by blue) when the system index flag (0x10) is, else the RGB colour.
     */
    static MSOColor toColor(int colorRef) {
        // Red is the lowest byte; e.g. 0x00332211 is red 0x11, green 0x22, blue 0x33 and ends as
        // 0x112233.
        int red = colorRef & 0xFF, green = (colorRef >> 8) & 0xFF, blue = (colorRef >> 16) & 0xFF;
        int flags = (colorRef >>> 24) & 0xFF;
        if ((flags & 0x08) != 0) {
            // The scheme flag wins over the others, and only the red byte is kept as the slot;
            // e.g. 0x08FFFF05 gives 0x08000005.
            return new MSOColor(0x08000000 | red);
        }
        if ((flags & 0x10) != 0 && red >= 0xF0 && red <= 0xF3) {
            // The index moves to the top byte, blue to the second and green's low 4 bits to the
            // third; e.g. 0x100200F0 gives 0xF0000200.
            return new MSOColor(red << 24 | blue << 16 | (green & 0x0F) << 8);
        }
        // Also reached when the system flag is set with a red byte outside 0xF0 to 0xF3.
        return new MSOColor((red << 16) | (green << 8) | blue);
    }
}
