/*
 * Renders drawing-model shapes into real bitmaps through DrawingViewHost and checks chosen pixels.
 * The native graphics mode is needed so that Canvas really rasterises and getPixel returns the
 * drawn colours. Naming the plain Application class keeps the app's own application class from
 * being created. Each test builds shapes, paints them one after another onto a single white
 * bitmap, and samples pixels only at the end, so every shape gets its own box that overlaps no
 * other. The second test also gives its shapes a container, which supplies a theme colour and the
 * picture store they resolve against.
 */
package com.tf.thinkdroid.drawing.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.drawing.AutoShape;
import com.tf.drawing.ChildBounds;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GradientColorElement;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.MSOColor;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.gradientmodel.GradientProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class DrawingViewHostTest {

    /**
     * Opaque white in ARGB; every canvas starts in this colour, so an untouched pixel compares
     * equal to WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * The RGB ints carry no alpha, and java.awt.Color(int) makes them fully opaque, which is why
     * the checks expect 0xFF in the top byte.
     */
    private static AutoShape shape(int type, int fillRgb, int lineRgb, double weight) {
        AutoShape s = new AutoShape(type);
        FillFormat fill = new FillFormat();
        fill.setColor(new MSOColor(new java.awt.Color(fillRgb)));
        s.setFillFormat(fill);
        LineFormat line = new LineFormat();
        line.setColor(new MSOColor(new java.awt.Color(lineRgb)));
        line.setWeight(weight);
        s.setLineFormat(line);
        return s;
    }

    /**
     * ARGB_8888 keeps full 8-bit channels, so getPixel returns exact colours such as 0xFF3366CC.
     */
    private static Bitmap canvas(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        return b;
    }

    /**
     * A new host is made for every call; the clip rectangle is the whole bitmap and r is the
     * shape's box in bitmap pixels, as the checks below read it.
     */
    private static void draw(Bitmap b, IShape s, RectF r) {
        new DrawingViewHost(s).draw(new Canvas(b), new Rect(0, 0, b.getWidth(), b.getHeight()), r, 1f);
    }

    /** A slide's shapes: rectangle, ellipse, line with an arrow, rotated shape, gradient, group. */
    @Test
    public void drawsShapesWithGeometryFillAndLine() throws Exception {
        Bitmap b = canvas(400, 300);

        AutoShape rect = shape(1, 0x3366CC, 0x000000, 3);
        // The box spans x 10..110 and y 10..80; the checks sample its centre (60, 45) and its left
        // edge (10, 45).
        draw(b, rect, new RectF(10, 10, 110, 80));

        AutoShape ellipse = shape(3, 0xCC3333, 0x222222, 1.5);
        OuterShadowFormat shadow = new OuterShadowFormat();
        shadow.setVisible(true);
        // Each offset is 5 × 9525, which the checks read as 5 pixels; an opacity of 0.5 makes the
        // shadow half black.
        shadow.setOffsetX(5 * 9525);
        shadow.setOffsetY(5 * 9525);
        shadow.setColor(MSOColor.BLACK);
        shadow.setOpacity(0.5);
        ellipse.setOuterShadowFormat(shadow);
        // The box spans 130..250 by 10..90, so the centre is (190, 50); the corner (132, 12) lies
        // outside the ellipse and must stay white.
        draw(b, ellipse, new RectF(130, 10, 250, 90));

        AutoShape line = shape(20, 0xFFFFFF, 0x008800, 2);
        // The box spans 270..390 by 10..90, so its centre (330, 50) lies on any line drawn from
        // corner to corner.
        line.getLineFormat().setEndArrowType(1);
        draw(b, line, new RectF(270, 10, 390, 90));

        AutoShape rounded = shape(2, 0xFFCC00, 0x884400, 2);
        // Rotation and dash style are drawn but never sampled; this shape only has to render
        // without error.
        rounded.getLineFormat().setDashStyle(6);
        rounded.setRotation(30);
        draw(b, rounded, new RectF(20, 120, 140, 180));

        // The fill is white, so any blue or red sampled in this box can only come from the
        // gradient.
        AutoShape gradient = shape(1, 0xFFFFFF, 0x000000, 1);
        GradientProperty gp = new GradientProperty();
        List<GradientColorElement> stops = new ArrayList<GradientColorElement>();
        // Stops at positions 0 and 1 put pure blue at the left edge and pure red at the right
        // edge.
        stops.add(new GradientColorElement(new MSOColor(new java.awt.Color(0x0000FF)), 0));
        stops.add(new GradientColorElement(new MSOColor(new java.awt.Color(0xFF0000)), 1));
        gp.setColorList(stops);
        gradient.getFillFormat().setGradientProperty(gp);
        // The gradient checks below depend on this fill type together with the colour list set
        // above.
        gradient.getFillFormat().setFillType(10);
        draw(b, gradient, new RectF(160, 120, 260, 200));

        GroupShape group = new GroupShape();
        // The group's own coordinates run 0..100 on each axis and it is drawn into a 100-pixel
        // box, so child units map one to one: c1 covers the top-left quarter and c2 the
        // bottom-right.
        group.setCoordinateSpace(new CoordinateSpace(0, 0, 100, 100));
        AutoShape c1 = shape(3, 0x00AA00, 0x000000, 1);
        c1.setBounds(new ChildBounds(new java.awt.Rectangle(0, 0, 50, 50)));
        AutoShape c2 = shape(1, 0xAA00AA, 0x000000, 1);
        c2.setBounds(new ChildBounds(new java.awt.Rectangle(50, 50, 50, 50)));
        group.addChild(c1);
        group.addChild(c2);
        group.getFillFormat();
        FillFormat none = new FillFormat();
        // The group has no fill and no line of its own, so only its children colour the box, and
        // the top-right quarter stays white.
        none.setFilled(false);
        group.setFillFormat(none);
        LineFormat noLine = new LineFormat();
        noLine.setStroked(false);
        group.setLineFormat(noLine);
        draw(b, group, new RectF(280, 120, 380, 220));

        // Setting the system property drawing.png to a path saves the rendered bitmap there as a
        // PNG for a look by eye; the checks do not depend on it.
        String out = System.getProperty("drawing.png");
        if (out != null) {
            try (FileOutputStream os = new FileOutputStream(new File(out))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }

        // inside the rectangle: its fill; on its edge: the line
        assertEquals(0xFF3366CC, b.getPixel(60, 45));
        // x 10 is the left edge of the box, where the black line of weight 3 is drawn.
        assertEquals(0xFF000000, b.getPixel(10, 45));
        // the ellipse's centre is filled, the box's corner is not
        assertEquals(0xFFCC3333, b.getPixel(190, 50));
        assertEquals(WHITE, b.getPixel(132, 12));
        // its shadow falls 5 pixels down and right, half black
        int shade = b.getPixel(245, 72);
        // (245, 72) falls outside the ellipse but inside its copy moved 5 pixels right and down.
        // Half black over white gives about 128 in each channel, with a tolerance of 3, and equal
        // red and blue show the shadow is grey.
        assertEquals(128, Color.red(shade), 3);
        assertEquals(Color.red(shade), Color.blue(shade));
        // the line runs corner to corner
        assertNotEquals(WHITE, b.getPixel(330, 50));
        // the gradient runs from blue on the left to red on the right
        int left = b.getPixel(163, 160), right = b.getPixel(257, 160);
        assertEquals(true, Color.blue(left) > Color.red(left));
        assertEquals(true, Color.red(right) > Color.blue(right));
        // the group's children lie in its quarters
        assertEquals(0xFF00AA00, b.getPixel(305, 145));
        assertEquals(0xFFAA00AA, b.getPixel(355, 195));
        assertEquals(WHITE, b.getPixel(355, 140));
    }

    /** a slide-like container: its theme's colours and its document's pictures */
    private static final class Container implements com.tf.drawing.ShapeContainer {
        /**
         * Holds the blip store for the test's picture; getLayoutModel hands this object out, and
         * it is the container's only link to the stored picture.
         */
        final com.tf.drawing.DggContainer document = new com.tf.drawing.DggContainer();

        public IShape getShape(int index, boolean includeGroup, boolean includeInvisible) {
            return null;
        }

        public IShape getShapeById(long id) {
            return null;
        }

        public com.tf.drawing.ShapeBounds findShapesIn(java.awt.Rectangle bounds) {
            return null;
        }

        public void addShape(IShape shape) {
            // addShape only links the shape back to this container and stores nothing, so getShape
            // and getShapeById still return null.
            shape.setContainer(this);
        }

        /**
         * Only the accent1 slot has a colour; any other index gives black, so a lookup of the
         * wrong slot would show up as black in the themed check.
         */
        public java.awt.Color getColor(int index) {
            // accent1 of the theme
            return index == com.tf.drawing.ColorSchemeKey.accent1.ordinal() ? new java.awt.Color(0x9BBB59) : java.awt.Color.BLACK;
        }

        public IShape getSelectedShape() {
            return null;
        }

        public com.tf.drawing.DggContainer getLayoutModel() {
            return document;
        }

        public com.tf.drawing.DrawingObject getStyleSheet() {
            return null;
        }

        public com.tf.drawing.SolverContainer getSolvers() {
            return null;
        }

        public long getNextShapeId() {
            return 0;
        }

        public com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults getDefaultDrawingModel() {
            return null;
        }
    }

    /** A slide's picture (cropped) and a shape in a theme colour. */
    @Test
    public void drawsPicturesAndThemeColours() throws Exception {
        // The picture is a 20×10 PNG with a red left half and a blue right half, stored in the
        // container's blip store and drawn cropped.
        Container slide = new Container();
        // a picture: left half red, right half blue
        Bitmap png = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        png.eraseColor(0xFFFF0000);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                png.setPixel(x, y, 0xFF0000FF);
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // addBlip returns the id the picture is stored under; the BlipFormat below refers to the
        // picture only through this id.
        int blipId = slide.document.getBlipStore().addBlip(
            new com.tf.common.imageutil.TFPicture(com.seltatec.io.RoBinary.create(bytes.toByteArray())));

        AutoShape picture = new AutoShape(75);
        // Each shape is added to the container before it is drawn, so its blip id, or its scheme
        // colour, resolves against this container.
        slide.addShape(picture);
        com.tf.drawing.BlipFormat blip = new com.tf.drawing.BlipFormat();
        blip.setIntProperty(com.tf.drawing.BlipFormat.BLIP_ID, blipId);
        // the left half is cropped away
        blip.setBounds(new com.tf.drawing.RatioBounds(0.5, 0, 0, 0));
        picture.setBlipFormat(blip);
        FillFormat noFill = new FillFormat();
        noFill.setFilled(false);
        // No fill and no line, so the assertions see only the picture's own pixels.
        picture.setFillFormat(noFill);
        LineFormat noLine = new LineFormat();
        noLine.setStroked(false);
        picture.setLineFormat(noLine);

        AutoShape themed = shape(3, 0, 0, 1);
        slide.addShape(themed);
        // The colour is a scheme key, not RGB, so the drawn 0x9BBB59 can only come from
        // Container.getColor.
        themed.getFillFormat().setColor(new MSOColor(com.tf.drawing.ColorSchemeKey.accent1));
        themed.getLineFormat().setStroked(false);

        Bitmap b = canvas(200, 100);
        draw(b, picture, new RectF(0, 0, 100, 100));
        draw(b, themed, new RectF(100, 0, 200, 100));

        // the whole picture area shows the kept (blue) half
        assertEquals(0xFF0000FF, b.getPixel(10, 50));
        // Blue at both x 10 and x 90 shows the kept half is stretched over the whole 100-pixel
        // box, with no red left on the left side.
        assertEquals(0xFF0000FF, b.getPixel(90, 50));
        assertEquals(0xFF9BBB59, b.getPixel(150, 50));
    }
}
