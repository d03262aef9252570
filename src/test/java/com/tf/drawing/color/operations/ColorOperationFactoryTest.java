package com.tf.drawing.color.operations;

import static org.junit.Assert.assertEquals;

import com.tf.drawing.MSOColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import org.junit.Test;

import java.awt.Color;

/**
 * DrawingML colour transforms applied to a colour as a shape resolves it.
 */
public class ColorOperationFactoryTest {

    private static int rgb(MSOColor c) {
        return c.resolve(null) & 0xFFFFFF;
    }

    private static DrawingMLMSOColor color(int rgb, IColorOperation... ops) {
        DrawingMLMSOColor c = new DrawingMLMSOColor(new Color(rgb));
        for (IColorOperation op : ops) {
            c.addOperation(op);
        }
        return c;
    }

    @Test
    public void shadeAndTintWorkInLinearLight() {
        // half of white's linear light is sRGB 188, not 128
        assertEquals(0xBCBCBC, rgb(color(0xFFFFFF, ColorOperationFactory.shade(0.5f))));
        // black tinted half way to white likewise
        assertEquals(0xBCBCBC, rgb(color(0x000000, ColorOperationFactory.tint(0.5f))));
        assertEquals(0x336699, rgb(color(0x336699, ColorOperationFactory.shade(1f))));
    }

    @Test
    public void luminanceAndHueWorkInHsl() {
        // red's lightness 0.5 halved is 0.25: dark red
        assertEquals(0x800000, rgb(color(0xFF0000, ColorOperationFactory.lumMod(0.5f))));
        // lumMod 75% then lumOff 25% on the lightness (the "lighter 25%" of a theme colour)
        assertEquals(rgb(color(0xFF0000, ColorOperationFactory.lumMod(0.75f), ColorOperationFactory.lumOff(0.25f))),
            rgb(color(0xFF0000, ColorOperationFactory.lumSet(0.625f))));
        // a hue offset past a full turn wraps: red + 1/3 turn is green, and + 4/3 turns too
        assertEquals(0x00FF00, rgb(color(0xFF0000, ColorOperationFactory.hueOff(1f / 3))));
        assertEquals(0x00FF00, rgb(color(0xFF0000, ColorOperationFactory.hueOff(4f / 3))));
    }

    @Test
    public void transformsApplyInOrder() {
        // shade then tint differs from tint then shade
        int a = rgb(color(0x808080, ColorOperationFactory.shade(0.5f), ColorOperationFactory.tint(0.5f)));
        int b = rgb(color(0x808080, ColorOperationFactory.tint(0.5f), ColorOperationFactory.shade(0.5f)));
        assertEquals(false, a == b);
    }

    @Test
    public void alphaModScalesOpacity() {
        DrawingMLMSOColor c = color(0x336699, ColorOperationFactory.alphaMod(0.5f));
        assertEquals(128, c.resolve(null) >>> 24);
        assertEquals(0x336699, rgb(c));
    }

    @Test
    public void copyKeepsItsOwnMatrix() {
        GroupColorOperation source = ColorOperationFactory.alphaMod(0.5f);
        ((ColorTransform) source.deepCopy().operations.get(0)).setElement(3, 3, 1f);
        ColorValue c = new ColorValue(1, 1, 1, 1);
        source.applyTo(c);
        assertEquals(0.5f, c.alpha, 0f);
    }
}
