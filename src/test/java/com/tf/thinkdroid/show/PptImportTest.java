/*
 * Checks that a binary .ppt goes through the viewer's importer into the same model as the matching
 * .pptx read directly by XmlShowFilter. make builds one deck through POI's shared slide-show
 * interfaces, so the HSLF and XSLF copies hold the same content, and addNotes adds the .ppt notes
 * records by hand. The single test imports both copies and compares slide counts, shape bounds,
 * styled runs as printed by runs(), notes, fill colour and picture bytes. It then draws slide 3 of
 * each into a bitmap of 10 by 7.5 inches at ActivityReleaser.dpi and samples pixels at known shape
 * centres. Last, it runs the binary text filter over the source the import left in the document's
 * context.
 */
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
import com.tf.drawing.MSOColor;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.doc.text.Element2;
import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.SlideFilter;
import com.tf.show.filter.xml.im.XmlShowFilter;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import org.apache.poi.hslf.record.HSLFEscherClientDataRecord;
import org.apache.poi.hslf.record.Notes;
import org.apache.poi.hslf.record.RoundTripHFPlaceholder12;
import org.apache.poi.hslf.record.PositionDependentRecord;
import org.apache.poi.hslf.record.SlideListWithText;
import org.apache.poi.hslf.record.SlidePersistAtom;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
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
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class PptImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three slides made with POI's common API: a title (styled runs), a bulleted text box, a filled
     * rectangle and a picture; a green square and a pale background on the master; notes on the second.
     */
    private static byte[] make(SlideShow<?, ?> show) throws Exception {
        // The square goes on the master, so it shows in the drawing of slide 3 without being one
        // of its shapes; its anchor of 648,468 pt with 72 pt to the inch spans 9..10 in by
        // 6.5..7.5 in, whose centre (9.5 in, 7 in) the pixel check reads.
        AutoShape<?, ?> mark = show.getSlideMasters().get(0).createAutoShape();
        mark.setShapeType(ShapeType.RECT);
        mark.setAnchor(new Rectangle2D.Double(648, 468, 72, 72));
        mark.setFillColor(new Color(0x20, 0xA0, 0x40));
        Color pale = new Color(0xFF, 0xF0, 0xC0);
        // Each format sets the master background through its own classes; both end with the same
        // colour, which the pixel check at (0.5 in, 7 in) expects on both drawings.
        if (show instanceof XMLSlideShow) {
            ((XMLSlideShow) show).getSlideMasters().get(0).getBackground().setFillColor(pale);
        } else {
            ((HSLFSlideShow) show).getSlideMasters().get(0).getBackground().getFill().setForegroundColor(pale);
        }
        // The first slide is made here through format-specific calls because they supply the title
        // placeholder: the TITLE_ONLY layout's placeholder 0 for .pptx, addTitle for .ppt. The
        // test later reads this title as shape 0 of slide 0.
        TextShape<?, ?> title = show instanceof XMLSlideShow
            ? ((XMLSlideShow) show).createSlide(((XMLSlideShow) show).getSlideMasters().get(0).getLayout(SlideLayout.TITLE_ONLY)).getPlaceholder(0)
            : ((HSLFSlideShow) show).createSlide().addTitle();
        if (title instanceof HSLFTextBox) {
            // POI gives its RoundTripHFPlaceholder12 atom a length of 8 for its one byte
            ((HSLFEscherClientDataRecord) ((HSLFTextBox) title).getSpContainer().getChildById((short) 0xF011)).removeChild(RoundTripHFPlaceholder12.class);
        }
        title.setAnchor(new Rectangle2D.Double(72, 72, 432, 72));
        // setText leaves one run holding "Quarterly " with its trailing space; runs() trims each
        // run, so the expected line shows "Quarterly", while the plain text reads "Quarterly
        // report".
        title.setText("Quarterly ");
        // Bold and colour go on the run setText made, but its size stays unset, unlike the 28 pt
        // of the second run.
        TextRun bold = title.getTextParagraphs().get(0).getTextRuns().get(0);
        bold.setBold(true);
        bold.setFontColor(new Color(0x20, 0x60, 0xA0));
        // With false, appendText adds a run to the same paragraph, so the title stays one
        // paragraph of two runs and runs() prints one line; bold is cleared and italic set, so
        // runs() prints "i" and no "b" for it.
        TextRun italic = title.appendText("report", false);
        italic.setBold(false);
        italic.setItalic(true);
        italic.setFontColor(new Color(0x40, 0x40, 0x40));
        italic.setFontSize(28.0);
        // runs() prints the value of AttributeUtil.getAlignment right after the bullet mark; for
        // this right alignment and no bullet the expected line starts "-2".
        title.getTextParagraphs().get(0).setTextAlign(TextParagraph.TextAlign.RIGHT);
        // This is slide index 1, the slide addNotes looks up to attach the notes.
        TextBox<?, ?> points = show.createSlide().createTextBox();
        points.setAnchor(new Rectangle2D.Double(72, 144, 360, 144));
        // The "\r" splits the text into two paragraphs, which the plain-text check reads back
        // joined by "\n"; the bullet is then set on both.
        points.setText("First point\rSecond point");
        points.getTextParagraphs().forEach(p -> p.setBulletStyle('\u2022'));
        // On the third slide the rectangle is shape 0 and the picture shape 1, the indexes the
        // test reads; the 144,144,144,72 pt anchor spans 2..4 in by 2..3 in.
        Slide<?, ?> third = show.createSlide();
        AutoShape<?, ?> box = third.createAutoShape();
        box.setShapeType(ShapeType.RECT);
        box.setAnchor(new Rectangle2D.Double(144, 144, 144, 72));
        box.setFillColor(new Color(0xC0, 0x30, 0x30));
        // The picture's bytes come from png(); the test later compares the imported blip with the
        // bytes of a new png() call.
        PictureShape<?, ?> picture = third.createPicture(show.addPicture(png(), PictureData.PictureType.PNG));
        picture.setAnchor(new Rectangle2D.Double(360, 216, 72, 72));
        // Notes are added only after all three slides exist, because addNotes reaches slide index
        // 1.
        addNotes(show, "Speak slowly");
        // The bytes are taken after write and close, and the returned array no longer depends on
        // the closed show.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        show.write(out);
        show.close();
        return out.toByteArray();
    }

    /**
     * Notes on the second slide. POI writes no .ppt notes: there they are a Notes container (its
     * NotesAtom, a drawing whose text box holds the text) added as a persist object, an entry in
     * the notes list and the slide's SlideAtom pointing at it.
     */
    private static void addNotes(SlideShow<?, ?> show, String text) throws Exception {
        // For .pptx, POI gives the slide a notes slide whose BODY placeholders take the text;
        // every BODY placeholder found gets it.
        if (show instanceof XMLSlideShow) {
            XMLSlideShow x = (XMLSlideShow) show;
            for (XSLFTextShape body : x.getNotesSlide(x.getSlides().get(1)).getPlaceholders()) {
                if (body.getTextType() == Placeholder.BODY) {
                    body.setText(text);
                }
            }
            return;
        }
        HSLFSlideShow h = (HSLFSlideShow) show;
        // One id ties the notes to the slide: it becomes the list entry's slide identifier and the
        // value of slide 1's SlideAtom notes ID.
        int notesId = 0x200;
        // The records are nested with PptTimingTest.rec, whose later arguments become a record's
        // body one after another. The text goes in as UTF-16LE at two bytes a character, so the 12
        // characters of "Speak slowly" give a 24-byte body.
        byte[] box = PptTimingTest.rec(15, 0, 0xF004, PptTimingTest.rec(2, 202, 0xF00A, PptTimingTest.ints(0x0C01, 0xA00)),
            PptTimingTest.rec(15, 0, 0xF00D, PptTimingTest.rec(0, 0, 0x0F9F, PptTimingTest.ints(2)),
                PptTimingTest.rec(0, 0, 0x0FA0, text.getBytes(StandardCharsets.UTF_16LE))));
        byte[] drawing = PptTimingTest.rec(15, 0, 0x040C, PptTimingTest.rec(15, 0, 0xF002, PptTimingTest.rec(15, 0, 0xF003, box)));
        // The outer container holds the atom and then the drawing, in that order.
        // createRecordForType parses these bytes into a POI record, and the cast fails if the type
        // does not give a Notes.
        byte[] bytes = PptTimingTest.rec(15, 0, 0x03F0, PptTimingTest.rec(1, 0, 0x03F1, PptTimingTest.ints(257, 0)), drawing);
        Notes notes = (Notes) org.apache.poi.hslf.record.Record.createRecordForType(0x03F0, bytes, 0, bytes.length);
        // addPersistentObject is not public, so reflection reaches it; it stores the Notes and
        // returns the reference id that the list entry records.
        Method add = HSLFSlideShow.class.getDeclaredMethod("addPersistentObject", PositionDependentRecord.class);
        add.setAccessible(true);
        SlidePersistAtom entry = new SlidePersistAtom();
        entry.setRefID((Integer) add.invoke(h, notes));
        entry.setSlideIdentifier(notesId);
        // A new notes list with its single entry is added to the document record beside the
        // slides' own list.
        SlideListWithText list = new SlideListWithText();
        list.setInstance(SlideListWithText.NOTES);
        list.addSlidePersistAtom(entry);
        h.getDocumentRecord().addSlideListWithText(list);
        h.getSlides().get(1).getSlideRecord().getSlideAtom().setNotesID(notesId);
    }

    /** a shape's text: each paragraph its bullet and alignment, each run its text, bold, italic, size and colour */
    private static String runs(IShape shape) throws Exception {
        // Output is one line per paragraph: the bullet character, or '-' when there is none, then
        // the alignment value, then " [text b i size #argb]" for each run with visible text.
        DefaultStyledDocument d = DocumentUtil.getDocument(shape);
        StringBuilder b = new StringBuilder();
        Element2 root = d.getDefaultRootElement_2();
        for (int p = 0; p < root.getElementCount(); p++) {
            Element2 paragraph = root.getElement(p);
            AttributeSet2 pa = (AttributeSet2) paragraph;
            b.append(AttributeUtil.hasBullet(pa) ? AttributeUtil.getBulletChar(pa) : '-').append(AttributeUtil.getAlignment(pa));
            for (int r = 0; r < paragraph.getElementCount(); r++) {
                AttributeSet2 a = (AttributeSet2) paragraph.getElement(r);
                // The run's end offset is clamped to the document length so the range handed to
                // getText stays inside it; trim drops line breaks and the title's trailing space.
                String text = d.getText(paragraph.getElement(r).getStartOffset(), Math.min(d.getLength(), paragraph.getElement(r).getEndOffset()) - paragraph.getElement(r).getStartOffset()).trim();
                Object color = a.getAttribute(AttributeUtil.FONT_COLOR);
                // Runs that are empty after trimming, such as a bare paragraph break, are left
                // out, so only visible text is listed.
                if (!text.isEmpty()) {
                    // The colour is resolved against the shape, and getRGB includes alpha, so an
                    // opaque 0x2060A0 prints as "#ff2060a0"; toHexString writes lower case and
                    // does not pad leading zeros.
                    b.append(" [").append(text).append(AttributeUtil.isBold(a) ? " b" : "").append(AttributeUtil.isItalic(a) ? " i" : "")
                        .append(' ').append(AttributeUtil.getFontSize(a))
                        .append(color instanceof MSOColor ? " #" + Integer.toHexString(((MSOColor) color).toColor(shape).getRGB()) : "").append(']');
                }
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** a 4x4 blue PNG */
    private static byte[] png() {
        // All 16 pixels are set to one opaque colour; PNG ignores the quality of 100. The test
        // compares two calls byte for byte, so it relies on the same bitmap encoding to the same
        // bytes each time.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2040C0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * S2: a .ppt imports into the same slides, shapes, styled text, master shapes and notes as its
     * .pptx twin, and its slides are drawn.
     */
    @Test
    public void pptImportsLikeItsPptxTwin() throws Exception {
        // The importer takes a path, so the .ppt bytes go to a temporary file first.
        File ppt = tmp.newFile("deck.ppt");
        try (FileOutputStream f = new FileOutputStream(ppt)) {
            f.write(make(new HSLFSlideShow()));
        }
        ShowDocumentImporterTest.Screen screen = new ShowDocumentImporterTest.Screen();
        // The call uses the same Screen as ShowDocumentImporterTest, with the file name
        // "deck.ppt". On failure the assertion message prints r.error.
        LoadResult r = screen.createDocumentImporter().importDocument(null, ppt.getAbsolutePath(), screen.getLoaderActions(), "deck.ppt", false, null);
        assertTrue(String.valueOf(r.error), r.success);
        ShowDoc doc = (ShowDoc) r.document;
        // The twin does not go through the importer: XmlShowFilter reads the XSLF bytes straight
        // into a new ShowDoc.
        ShowDoc twin = XmlShowFilter.read(new ByteArrayInputStream(make(new XMLSlideShow())), new ShowDoc());

        assertEquals(twin.getSlideCount(), doc.getSlideCount());
        assertEquals(twin.getDocumentInfo()._paperSize, doc.getDocumentInfo()._paperSize);
        // Shape 0 of each slide is compared: the title, the bulleted text box and the red
        // rectangle.
        for (int i = 0; i < 3; i++) {
            IShape a = doc.getSlide(i).getShapeList().getShapeAt(0);
            IShape b = twin.getSlide(i).getShapeList().getShapeAt(0);
            assertEquals(((RectangularBounds) b.getBounds()).rect, ((RectangularBounds) a.getBounds()).rect);
        }
        assertEquals("Quarterly report", DocumentUtil.getPlainText(DocumentUtil.getDocument(doc.getSlide(0).getShapeList().getShapeAt(0))));
        assertEquals("First point\nSecond point", DocumentUtil.getPlainText(DocumentUtil.getDocument(doc.getSlide(1).getShapeList().getShapeAt(0))));
        // the runs: their own styles, what they leave unset from the master's title style or the default text styles
        assertEquals("-2 [Quarterly b 44.0 #ff2060a0] [report i 28.0 #ff404040]\n", runs(doc.getSlide(0).getShapeList().getShapeAt(0)));
        // Slides 0 and 1 must print the same runs in both formats, so bullets and alignment are
        // checked against the twin and not only against the fixed line for the title.
        for (int i = 0; i < 2; i++) {
            assertEquals(runs(twin.getSlide(i).getShapeList().getShapeAt(0)), runs(doc.getSlide(i).getShapeList().getShapeAt(0)));
        }
        assertEquals("Speak slowly", doc.getSlide(1).getNotesBody());
        assertEquals(twin.getSlide(1).getNotesBody(), doc.getSlide(1).getNotesBody());
        IShape box = doc.getSlide(2).getShapeList().getShapeAt(0);
        // 0xFFC03030 is the rectangle's fill from make with full alpha, resolved against the
        // shape.
        assertEquals(0xFFC03030, box.getFillFormat().getForeColor().toColor(box).getRGB());
        // the picture: a picture frame with its blip, from the Pictures stream, as in the twin
        IShape picture = doc.getSlide(2).getShapeList().getShapeAt(1);
        IShape twinPicture = twin.getSlide(2).getShapeList().getShapeAt(1);
        assertEquals(twinPicture.getShapeType(), picture.getShapeType());
        assertEquals(((RectangularBounds) twinPicture.getBounds()).rect, ((RectangularBounds) picture.getBounds()).rect);
        // The blip format's BLIP_ID property selects the picture, and its binary is read whole and
        // compared with new png() bytes.
        TFPicture blip = (TFPicture) PictureUtils.getPicture(picture, picture.getBlipFormat().getIntProperty(BlipFormat.BLIP_ID));
        assertArrayEquals(png(), blip.binary.readAll());

        // The bitmap measures 10 by 7.5 inches at px pixels an inch, so each inch position in the
        // checks below becomes pixels by multiplying by px.
        float px = ActivityReleaser.dpi;
        Bitmap b = Bitmap.createBitmap(Math.round(10 * px), Math.round(7.5f * px), Bitmap.Config.ARGB_8888);
        assertTrue(new SlideOverlay(RuntimeEnvironment.getApplication()).draw(new Canvas(b), doc.getSlide(2), false));
        // the rectangle (2in..4in, 2in..3in) red at its centre
        assertEquals(0xFFC03030, b.getPixel(Math.round(3 * px), Math.round(2.5f * px)));
        // the picture (5in..6in, 3in..4in) blue at its centre
        assertEquals(0xFF2040C0, b.getPixel(Math.round(5.5f * px), Math.round(3.5f * px)));
        // the master's square (9in..10in, 6.5in..7.5in) green on its background, as on the twin's slide
        assertEquals(0xFF20A040, b.getPixel(Math.round(9.5f * px), Math.round(7 * px)));
        // The point (0.5 in, 7 in) lies outside every shape, so the master background shows there.
        assertEquals(0xFFFFF0C0, b.getPixel(Math.round(0.5f * px), Math.round(7 * px)));
        // The twin's slide 3 is drawn onto the same bitmap, and the same two pixels must come out
        // the same.
        assertTrue(new SlideOverlay(RuntimeEnvironment.getApplication()).draw(new Canvas(b), twin.getSlide(2), false));
        assertEquals(0xFF20A040, b.getPixel(Math.round(9.5f * px), Math.round(7 * px)));
        assertEquals(0xFFFFF0C0, b.getPixel(Math.round(0.5f * px), Math.round(7 * px)));

        // S15's data: the .ppt's text filter, which ShowFilterFactory loads by name, reads the directory the import kept
        BinarySource source = com.tf.common.framework.context.DocumentContext.get(doc).getSource();
        SlideFilter filter = (SlideFilter) Class.forName("com.tf.show.filter.binary.im.BinaryTxtFilter").getConstructor().newInstance();
        SimpleFilterResult text = filter.filter(source);
        // The filter sees all three slides; the first text of slides 0 and 1 must match the plain
        // texts checked above.
        assertEquals(3, text.slides.size());
        assertEquals("Quarterly report", text.slides.get(0).texts.get(0));
        assertEquals("First point\nSecond point", text.slides.get(1).texts.get(0));
    }
}
