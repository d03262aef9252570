/*
 * Reads a small VML document into shapes and renders them. A SAX driver pushes each element's
 * qualified name onto a stack shared with VmlShapeParser, then calls the parser. A listener
 * collects every shape passed to endShape. The test checks bounds and line format, then draws each
 * shape into an Android bitmap under Robolectric native graphics and samples pixels. When the
 * drawing.png system property is set, the bitmap is also saved as a PNG there.
 */
package com.tf.drawing.openxml.vml.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.ShapeBounds;
import com.tf.thinkdroid.drawing.view.DrawingViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

/**
 * A VML drawing (as a sheet's legacy drawing part holds it) read into shapes and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class VmlShapeParserTest {

    /**
     * A shapetype definition followed by three shapes: a blue rectangle with a 2pt black stroke, a
     * red oval with stroking off, and a custom triangle path with a dashed stroke child; only
     * three shapes are expected to reach endShape.
     */
    private static final String VML = "<xml xmlns:v='urn:schemas-microsoft-com:vml' xmlns:o='urn:schemas-microsoft-com:office:office'>"
        + "<v:shapetype id='_x0000_t202' coordsize='21600,21600' o:spt='202' path='m,l,21600r21600,l21600,xe'/>"
        + "<v:rect style='position:absolute;left:15pt;top:15pt;width:90pt;height:60pt' fillcolor='#3366cc' strokecolor='black' strokeweight='2pt'/>"
        + "<v:oval style='position:absolute;left:120pt;top:15pt;width:90pt;height:60pt' fillcolor='red' stroked='f'/>"
        + "<v:shape style='position:absolute;left:15pt;top:90pt;width:90pt;height:60pt' fillcolor='#00aa00' coordsize='21600,21600'"
        + " path='m10800,l21600,21600,,21600xe'><v:stroke dashstyle='dash'/></v:shape>"
        + "</xml>";

    @Test
    public void readsShapesAndDrawsThem() throws Exception {
        final List<IShape> shapes = new ArrayList<IShape>();
        // Reports no pictures (addBlip gives -1), ignores shape and textbox starts, and wraps each
        // given rectangle in plain RectangularBounds.
        VmlShapeListener listener = new VmlShapeListener() {
            public int addBlip(String relId) {
                return -1;
            }

            public int addBlip(TFPicture picture) {
                return -1;
            }

            public void startShape(IShape shape, int type) {
            }

            public void endShape(IShape shape) {
                shapes.add(shape);
            }

            public void addTextbox() {
            }

            public ShapeBounds createBounds(Rectangle rect, GroupShape groupShape) {
                return new RectangularBounds(rect);
            }
        };
        // The parser shares this stack; the name is pushed before start and popped after end, so
        // during both calls the current element is on top.
        final Stack<String> context = new Stack<String>();
        final VmlShapeParser parser = new VmlShapeParser(listener, context);
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        f.newSAXParser().parse(new InputSource(new StringReader(VML)), new DefaultHandler() {
            @Override
            public void startElement(String uri, String local, String q, Attributes atts) throws SAXException {
                context.push(q);
                parser.start(uri, local, atts);
            }

            @Override
            public void endElement(String uri, String local, String q) {
                parser.end(uri, local);
                context.pop();
            }
        });

        assertEquals(3, shapes.size());
        // 15pt is 300 twips
        assertEquals(new Rectangle(300, 300, 1800, 1200), shapes.get(0).getBounds().getRect(shapes.get(0)));
        // The stroke child's dashstyle 'dash' is expected to become dash style 6 on the third
        // shape.
        assertEquals(6, shapes.get(2).getLineFormat().getIntProperty(LineFormat.DASH_STYLE));

        // Clearing to opaque white makes unpainted pixels read 0xFFFFFFFF, which the last pixel
        // check relies on.
        Bitmap b = Bitmap.createBitmap(300, 220, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        Canvas canvas = new Canvas(b);
        for (IShape shape : shapes) {
            // twips to pixels: 15 a pixel
            Rectangle r = shape.getBounds().getRect(shape);
            // At 15 twips a pixel, the rectangle's 300..2100 by 300..1500 twips become 20..140 by
            // 20..100 pixels.
            new DrawingViewHost(shape).draw(canvas, new Rect(0, 0, 300, 220),
                new RectF(r.x / 15f, r.y / 15f, (r.x + r.width) / 15f, (r.y + r.height) / 15f), 1f);
        }
        String out = System.getProperty("drawing.png");
        if (out != null) {
            try (FileOutputStream os = new FileOutputStream(new File(out))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        assertEquals(0xFF3366CC, b.getPixel(80, 60));
        // x = 20 is the rectangle's left edge, covered by the 2pt (40 twips, about 2.7 px) black
        // stroke.
        assertEquals(0xFF000000, b.getPixel(20, 60));
        // The oval spans 2400..4200 twips, that is 160..280 px across and 20..100 px down, so
        // (220,60) is near its centre.
        assertEquals(0xFFFF0000, b.getPixel(220, 60));
        // the triangle's point is at the top middle, its base at the bottom
        assertEquals(0xFF00AA00, b.getPixel(80, 190));
        // At y = 130 the left side is at about x = 72.5, so (25,130) stays background white.
        assertEquals(0xFFFFFFFF, b.getPixel(25, 130));
        // stroked='f' must switch the oval's stroke off.
        assertTrue(shapes.get(1).getLineFormat().isStroked() == false);
    }
}
