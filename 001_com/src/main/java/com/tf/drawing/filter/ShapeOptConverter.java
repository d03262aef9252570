package com.tf.drawing.filter;

import com.seltatec.io.BinarySource;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.filter.record.MsofbtOPT;

/**
 * Sets a shape's properties from an Escher property table: its fill (type, colours, opacities,
 * shade angle and whether it is filled).
 */
public final class ShapeOptConverter {

    public static final int FILL_TYPE = 0x0180, FILL_COLOR = 0x0181, FILL_OPACITY = 0x0182,
            FILL_BACK_COLOR = 0x0183, FILL_BACK_OPACITY = 0x0184, FILL_BLIP = 0x0186,
            FILL_ANGLE = 0x018B, FILL_BOOLEANS = 0x01BF;

    private ShapeOptConverter() {
    }

    public static void convertOpt(MsofbtOPT opt, IShape shape, BinarySource session) {
        if (opt == null) {
            return;
        }
        FillFormat fill = shape.getFillFormat();
        if (fill == null) {
            fill = new FillFormat();
            shape.setFillFormat(fill);
        }
        for (MsofbtOPT.Property p : opt.properties) {
            switch (p.id) {
                case FILL_TYPE:
                    fill.setIntProperty(FillFormat.FILL_TYPE, p.value);
                    break;
                case FILL_COLOR:
                    fill.setForeColor(toColor(p.value));
                    break;
                case FILL_OPACITY:
                    fill.setDoubleProperty(FillFormat.OPACITY, fixed(p.value));
                    break;
                case FILL_BACK_COLOR:
                    fill.setBackColor(toColor(p.value));
                    break;
                case FILL_BACK_OPACITY:
                    fill.setDoubleProperty(FillFormat.BACK_OPACITY, fixed(p.value));
                    break;
                case FILL_BLIP:
                    if (p.blip) {
                        fill.setIntProperty(FillFormat.FILL_BLIP_ID, p.value);
                    }
                    break;
                case FILL_ANGLE:
                    fill.setIntProperty(FillFormat.GRADIENT_ANGLE, (int) Math.round(fixed(p.value)));
                    break;
                case FILL_BOOLEANS:
                    // fFilled (bit 4) counts when its use bit (bit 20) is set
                    if ((p.value & 0x100000) != 0) {
                        fill.setBooleanProperty(FillFormat.FILLED, (p.value & 0x10) != 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** A 16.16 fixed point number. */
    private static double fixed(int value) {
        return value / 65536.0;
    }

    /**
     * An Escher colour (red, green, blue and flag bytes, low byte first) as a colour of the model:
     * a scheme slot when the scheme flag (0x08) is set, else the RGB colour.
     */
    static MSOColor toColor(int colorRef) {
        int red = colorRef & 0xFF, green = (colorRef >> 8) & 0xFF, blue = (colorRef >> 16) & 0xFF;
        int flags = (colorRef >>> 24) & 0xFF;
        if ((flags & 0x08) != 0) {
            return new MSOColor(0x08000000 | red);
        }
        return new MSOColor((red << 16) | (green << 8) | blue);
    }
}
