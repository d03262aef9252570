package com.tf.thinkdroid.show;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.seltatec.io.BinarySource;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.util.PictureUtils;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.SlideFilter;
import com.tf.show.filter.xml.im.XmlShowFilter;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.AutoShape;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class PptImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Three slides made with POI's common API: a title, a bulleted text box, a filled rectangle; notes on the second. */
    private static byte[] make(SlideShow<?, ?> show) throws Exception {
        TextBox<?, ?> title = show.createSlide().createTextBox();
        title.setAnchor(new Rectangle2D.Double(72, 72, 432, 72));
        title.setText("Quarterly report");
        TextBox<?, ?> points = show.createSlide().createTextBox();
        points.setAnchor(new Rectangle2D.Double(72, 144, 360, 144));
        points.setText("First point\rSecond point");
        points.getTextParagraphs().forEach(p -> p.setBulletStyle('\u2022'));
        Slide<?, ?> third = show.createSlide();
        AutoShape<?, ?> box = third.createAutoShape();
        box.setShapeType(ShapeType.RECT);
        box.setAnchor(new Rectangle2D.Double(144, 144, 144, 72));
        box.setFillColor(new Color(0xC0, 0x30, 0x30));
        PictureShape<?, ?> picture = third.createPicture(show.addPicture(png(), PictureData.PictureType.PNG));
        picture.setAnchor(new Rectangle2D.Double(360, 216, 72, 72));
        show.getSlides().get(1).getNotes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        show.write(out);
        show.close();
        return out.toByteArray();
    }

    /** a 4x4 blue PNG */
    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2040C0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** S2: a .ppt imports into the same slides, text and shapes as its .pptx twin, and its first slide is drawn. */
    @Test
    public void pptImportsLikeItsPptxTwin() throws Exception {
        File ppt = tmp.newFile("deck.ppt");
        try (FileOutputStream f = new FileOutputStream(ppt)) {
            f.write(make(new HSLFSlideShow()));
        }
        ShowDocumentImporterTest.Screen screen = new ShowDocumentImporterTest.Screen();
        LoadResult r = screen.createDocumentImporter().importDocument(null, ppt.getAbsolutePath(), screen.getLoaderActions(), "deck.ppt", false, null);
        assertTrue(String.valueOf(r.error), r.success);
        ShowDoc doc = (ShowDoc) r.document;
        ShowDoc twin = XmlShowFilter.read(new ByteArrayInputStream(make(new XMLSlideShow())), new ShowDoc());

        assertEquals(twin.getSlideCount(), doc.getSlideCount());
        assertEquals(twin.getDocumentInfo()._paperSize, doc.getDocumentInfo()._paperSize);
        for (int i = 0; i < 3; i++) {
            IShape a = doc.getSlide(i).getShapeList().getShapeAt(0);
            IShape b = twin.getSlide(i).getShapeList().getShapeAt(0);
            assertEquals(((RectangularBounds) b.getBounds()).rect, ((RectangularBounds) a.getBounds()).rect);
        }
        assertEquals("Quarterly report", DocumentUtil.getPlainText(DocumentUtil.getDocument(doc.getSlide(0).getShapeList().getShapeAt(0))));
        assertEquals("First point\nSecond point", DocumentUtil.getPlainText(DocumentUtil.getDocument(doc.getSlide(1).getShapeList().getShapeAt(0))));
        IShape box = doc.getSlide(2).getShapeList().getShapeAt(0);
        assertEquals(0xFFC03030, box.getFillFormat().getForeColor().toColor(box).getRGB());
        // the picture: a picture frame with its blip, from the Pictures stream, as in the twin
        IShape picture = doc.getSlide(2).getShapeList().getShapeAt(1);
        IShape twinPicture = twin.getSlide(2).getShapeList().getShapeAt(1);
        assertEquals(twinPicture.getShapeType(), picture.getShapeType());
        assertEquals(((RectangularBounds) twinPicture.getBounds()).rect, ((RectangularBounds) picture.getBounds()).rect);
        TFPicture blip = (TFPicture) PictureUtils.getPicture(picture, picture.getBlipFormat().getIntProperty(BlipFormat.BLIP_ID));
        assertArrayEquals(png(), blip.binary.readAll());

        float px = ActivityReleaser.dpi;
        Bitmap b = Bitmap.createBitmap(Math.round(10 * px), Math.round(7.5f * px), Bitmap.Config.ARGB_8888);
        assertTrue(new SlideOverlay(RuntimeEnvironment.getApplication()).draw(new Canvas(b), doc.getSlide(2), false));
        // the rectangle (2in..4in, 2in..3in) red at its centre
        assertEquals(0xFFC03030, b.getPixel(Math.round(3 * px), Math.round(2.5f * px)));
        // the picture (5in..6in, 3in..4in) blue at its centre
        assertEquals(0xFF2040C0, b.getPixel(Math.round(5.5f * px), Math.round(3.5f * px)));

        // S15's data: the .ppt's text filter, which ShowFilterFactory loads by name, reads the directory the import kept
        BinarySource source = com.tf.common.framework.context.DocumentContext.get(doc).getSource();
        SlideFilter filter = (SlideFilter) Class.forName("com.tf.show.filter.binary.im.BinaryTxtFilter").getConstructor().newInstance();
        SimpleFilterResult text = filter.filter(source);
        assertEquals(3, text.slides.size());
        assertEquals("Quarterly report", text.slides.get(0).texts.get(0));
        assertEquals("First point\nSecond point", text.slides.get(1).texts.get(0));
    }
}
