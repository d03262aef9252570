/*
 * Represents a colour that may need a shape or a document before it can be resolved, and turns it
 * into packed ARGB. The constructors sort the input into a type and a value. resolveARGB then
 * picks the RGB by type: the value itself, a scheme lookup through the shape's container with
 * built-in fallbacks, or a reference to the shape's fill, line or shadow colour. That reference is
 * resolved recursively and then darkened, lightened or shifted. After that, resolveARGB adds alpha
 * and runs the optional operation. toColor and resolve wrap this path, while getRGB resolves
 * against a container with no shape.
 */
package com.tf.drawing;

import com.tf.drawing.color.operations.ColorValue;
import com.tf.drawing.color.operations.IColorOperation;

import java.awt.Color;
import java.io.Serializable;

/**
 * An Office colour: a plain RGB value, a slot of the colour scheme, or a colour taken from the
 * shape itself ("fill darken(50)"), with an optional transform (DrawingML tint, shade …).
 * <p>
 * type 0 holds 0xRRGGBB in value, type 8 a slot of the colour scheme (a ColorSchemeKey ordinal).
 * The packed int form: a zero top byte holds 0xRRGGBB; top byte 0x08 holds a scheme index in the
 * low byte ({@link ColorSchemeKey#fromIndex}); top byte 0xF0 to 0xF3 names the shape's fill, line
 * or fill, line and shadow colour, bits 8-15 an action (1 darken, 2 lighten, 3 add, 4 subtract)
 * and bits 16-23 its amount (0-255).
 */
public class MSOColor implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_RGB = 0;
    public static final int TYPE_SCHEME = 8;
    public static final int TYPE_SHAPE = 2;

    /**
     * DEFAULT and all the DEFAULT_ colours are these same two instances, not copies. Because type
     * and value are public, changing them on any one of them changes all of them.
     */
    public static final MSOColor BLACK = new MSOColor(Color.BLACK);
    public static final MSOColor WHITE = new MSOColor(Color.WHITE);
    /** the colour of a scheme slot that no theme set */
    public static final MSOColor DEFAULT = BLACK;
    /** the fill colour of a shape that sets none */
    public static final MSOColor DEFAULT_COLOR = WHITE;
    public static final MSOColor DEFAULT_FILL_COLOR = WHITE;
    public static final MSOColor DEFAULT_LINE_COLOR = BLACK;
    public static final MSOColor DEFAULT_STROKE_COLOR = BLACK;
    public static final MSOColor DEFAULT_PEN_COLOR = BLACK;

    /**
     * Holds TYPE_RGB, TYPE_SCHEME or TYPE_SHAPE; resolveARGB treats value as RGB for any other
     * code.
     */
    public int type;
    /** 0xRRGGBB, the scheme index or the packed shape-colour reference, by type */
    public int value;
    /** 0 (transparent) to 255 (opaque) */
    protected int alpha = 255;
    /** applied to the resolved colour; null for none */
    protected IColorOperation operation;

    public MSOColor(int msoColor) {
        // The unsigned shift makes the top byte read 0–255. For example, 0x00336699 gives RGB
        // 0x336699, 0x08000003 gives scheme slot 3, and 0xF1000000 keeps all 32 bits for
        // resolveShapeColor. Any other top byte, such as 0x12, is dropped and the rest is taken as
        // RGB. In every case alpha stays 255.
        int top = (msoColor >>> 24) & 0xFF;
        if (top == 0) {
            type = TYPE_RGB;
            value = msoColor & 0xFFFFFF;
        } else if (top == 0x08) {
            type = TYPE_SCHEME;
            value = msoColor & 0xFF;
        } else if (top >= 0xF0 && top <= 0xF3) {
            type = TYPE_SHAPE;
            value = msoColor;
        } else {
            type = TYPE_RGB;
            value = msoColor & 0xFFFFFF;
        }
    }

    public MSOColor(Color color) {
        type = TYPE_RGB;
        // Color.getRGB carries alpha in its top byte, so the byte is masked off here and kept
        // separately in alpha.
        value = color.getRGB() & 0xFFFFFF;
        alpha = color.getAlpha();
    }

    public MSOColor(ColorSchemeKey key) {
        type = TYPE_SCHEME;
        value = key.ordinal();
    }

    /**
     * @param rgb 0xRRGGBB
     * @return {red, green, blue}, each 0-255
     */
    public static int[] getRGBComponents(int rgb) {
        // For example, 0x4F81BD gives {79, 129, 189}; bits above 23 are ignored.
        return new int[] { (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF };
    }

    public final int getType() {
        return type;
    }

    public final int getValue() {
        return value;
    }

    public final ColorSchemeKey getSchemeKey() {
        // Returns null for RGB and shape colours.
        return type == TYPE_SCHEME ? ColorSchemeKey.fromIndex(value) : null;
    }

    public final int getAlpha() {
        return alpha;
    }

    /**
     * Resolves this colour for a shape: scheme slots through the shape's container, shape
     * references through its fill and line, then the transform.
     *
     * @param shape the shape the colour belongs to, or null
     */
    public Color toColor(IShape shape) {
        // depth starts at 0 for the chain of shape references, and Color(argb, true) keeps the
        // alpha byte instead of forcing the colour opaque.
        int argb = resolveARGB(shape, 0);
        return new Color(argb, true);
    }

    /**
     * As {@link #toColor(IShape)} with the alpha (0-255) multiplied in.
     */
    public Color toColor(IShape shape, int alpha) {
        int argb = resolveARGB(shape, 0);
        // The requested alpha is clamped to 0–255 and then scales the resolved alpha. A resolved
        // 255 with alpha 128 gives 255 * 128 / 255 = 128, and a resolved 128 with 128 gives 64. An
        // alpha of 300 acts as 255 and -5 as 0.
        int a = ((argb >>> 24) * Math.max(0, Math.min(255, alpha))) / 255;
        return new Color((argb & 0xFFFFFF) | (a << 24), true);
    }

    /**
     * Resolves the colour in a document (scheme slots through the container) with the alpha
     * (0-255) multiplied in.
     *
     * @return the colour as 0xAARRGGBB
     */
    public int getRGB(ShapeContainer container, int alpha) {
        // A scheme colour uses the container's colour when there is one, and resolveScheme's
        // light-theme values otherwise. Other types go through resolveARGB with no shape, so a
        // shape reference starts from white; the RGB produced by its transform is kept and its
        // alpha is dropped.
        int rgb = type == TYPE_SCHEME && container != null && container.getColor(value) != null
            ? container.getColor(value).getRGB() & 0xFFFFFF
            : type == TYPE_SCHEME ? resolveScheme(null) : resolveARGB(null, 0) & 0xFFFFFF;
        // This colour's own alpha replaces whatever resolveARGB produced.
        int argb = (this.alpha << 24) | rgb;
        // Only scheme colours take the transform here, because resolveARGB has already applied it
        // to the other types.
        if (operation != null && type == TYPE_SCHEME) {
            ColorValue cv = ColorValue.fromARGB(argb);
            operation.applyTo(cv);
            argb = cv.toARGB();
        }
        int a = ((argb >>> 24) * Math.max(0, Math.min(255, alpha))) / 255;
        return (argb & 0xFFFFFF) | (a << 24);
    }

    /**
     * @return the resolved colour as 0xAARRGGBB
     */
    public final int resolve(IShape shape) {
        return resolveARGB(shape, 0);
    }

    /**
     * depth counts how many shape references have been followed so far.
     */
    private int resolveARGB(IShape shape, int depth) {
        int rgb;
        switch (type) {
        case TYPE_SCHEME:
            rgb = resolveScheme(shape);
            break;
        case TYPE_SHAPE:
            rgb = resolveShapeColor(shape, depth);
            break;
        default:
            rgb = value;
        }
        // The alpha comes from this colour, not from any referenced one. The operation, if any,
        // works on the combined value and may change the alpha as well.
        int argb = (alpha << 24) | (rgb & 0xFFFFFF);
        if (operation != null) {
            ColorValue cv = ColorValue.fromARGB(argb);
            operation.applyTo(cv);
            argb = cv.toARGB();
        }
        return argb;
    }

    private int resolveScheme(IShape shape) {
        // A colour from the shape's container wins. With no shape, no container or no colour for
        // the slot, the switch supplies a fixed light-theme value, and every slot not listed falls
        // to black.
        ShapeContainer container = shape == null ? null : shape.getContainer();
        if (container != null) {
            Color c = container.getColor(value);
            if (c != null) {
                return c.getRGB() & 0xFFFFFF;
            }
        }
        // no theme at hand: the slots of a light theme
        switch (getSchemeKey()) {
        case bg1: case lt1: return 0xFFFFFF;
        case bg2: case lt2: return 0xEEECE1;
        case tx2: case dk2: return 0x1F497D;
        case accent1: return 0x4F81BD;
        case accent2: return 0xC0504D;
        case accent3: return 0x9BBB59;
        case accent4: return 0x8064A2;
        case accent5: return 0x4BACC6;
        case accent6: return 0xF79646;
        case hlink: return 0x0000FF;
        case folHlink: return 0x800080;
        default: return 0x000000;
        }
    }

    private int resolveShapeColor(IShape shape, int depth) {
        // Splits the packed reference: the top byte selects the colour (0xF0 fill, 0xF1 line or
        // fill, 0xF2 line, 0xF3 shadow), bits 8–15 give the action and bits 16–23 the amount. For
        // example, 0xF1800100 means line or fill, darken, amount 0x80 = 128.
        int index = (value >>> 24) & 0xFF;
        int action = (value >> 8) & 0xFF;
        int amount = (value >> 16) & 0xFF;
        // White is the base when there is no shape or the chain is already four deep.
        int base = 0xFFFFFF;
        // The depth limit stops a cycle of references between the shape's colours, such as a fill
        // naming the line and the line naming the fill, from recursing without end.
        if (shape != null && depth < 4) {
            MSOColor ref = null;
            if (index == 0xF3) {
                OuterShadowFormat shadow = shape.getOuterShadowFormat();
                ref = shadow == null ? null : shadow.getColor();
            } else if (index == 0xF2 || index == 0xF1) {
                // lineOrFill takes the line's colour only when the shape has a line
                LineFormat line = shape.getLineFormat();
                if (line != null && (index == 0xF2 || line.isStroked())) {
                    ref = line.getColor();
                }
            }
            // The fill is always used for 0xF0, and for 0xF1 when the line gave nothing.
            if (ref == null && (index == 0xF0 || index == 0xF1)) {
                FillFormat fill = shape.getFillFormat();
                ref = fill == null ? null : fill.getForeColor();
            }
            // ref != this skips a colour that names itself directly, and only the RGB of the
            // resolved reference is used. When nothing was found, line and shadow references start
            // from black while fill references keep white.
            if (ref != null && ref != this) {
                base = ref.resolveARGB(shape, depth + 1) & 0xFFFFFF;
            } else if (index == 0xF2 || index == 0xF3) {
                base = 0;
            }
        }
        int[] c = getRGBComponents(base);
        // Each channel is changed on its own with integer division. Darken 128 on 0x4F81BD gives
        // 79*128/255 = 39, 129*128/255 = 64 and 189*128/255 = 94, which is 0x27405E. Lighten moves
        // toward 255 instead: 79 with 128 gives 255 - 176*128/255 = 167. Add and subtract clamp to
        // 0–255, and any other action leaves the base unchanged.
        for (int i = 0; i < 3; i++) {
            switch (action) {
            case 1: c[i] = c[i] * amount / 255; break;
            case 2: c[i] = 255 - (255 - c[i]) * amount / 255; break;
            case 3: c[i] = Math.min(255, c[i] + amount); break;
            case 4: c[i] = Math.max(0, c[i] - amount); break;
            default: break;
            }
        }
        return (c[0] << 16) | (c[1] << 8) | c[2];
    }

    public MSOColor copy() {
        return (MSOColor) clone();
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies the fields, and the copy then gets operation.copy() instead of
            // sharing the same operation instance.
            MSOColor copy = (MSOColor) super.clone();
            if (operation != null) {
                copy.operation = operation.copy();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MSOColor)) {
            return false;
        }
        MSOColor o = (MSOColor) obj;
        // Two colours are equal only when type, value and alpha match and the operations are equal
        // or both null. hashCode leaves the operation out, which still keeps equal colours on
        // equal hashes.
        return o.type == type && o.value == value && o.alpha == alpha
            && (operation == null ? o.operation == null : operation.equals(o.operation));
    }

    @Override
    public int hashCode() {
        return (type * 31 + value) * 31 + alpha;
    }

    @Override
    public String toString() {
        return "MSOColor[type=" + type + ", value=0x" + Integer.toHexString(value) + ", alpha=" + alpha + "]";
    }
}
