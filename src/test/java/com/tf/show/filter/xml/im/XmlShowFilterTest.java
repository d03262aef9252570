package com.tf.show.filter.xml.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.BlipFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.RectangularBounds;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlShowFilterTest {

    /** A POI-made .pptx: two slides, shapes of every kind on the first. */
    @Test
    public void readsSlidesShapesAndText() throws Exception {
        ShowDoc doc = XmlShowFilter.read(new ByteArrayInputStream(SamplePresentation.bytes()), new ShowDoc());

        assertEquals(2, doc.getSlideCount());
        // 10in x 7.5in in twips
        assertEquals(14400, doc.getDocumentInfo()._paperSize.width);
        assertEquals(10800, doc.getDocumentInfo()._paperSize.height);

        Slide slide = doc.getSlide(0);
        assertEquals(9, slide.getShapeList().getShapeCount());

        IShape rect = slide.getShapeList().getShapeAt(0);
        // 1in = 1440 twips
        assertEquals(new java.awt.Rectangle(1440, 1440, 2880, 1800), ((RectangularBounds) rect.getBounds()).rect);
        assertEquals(0xFF4472C4, rect.getFillFormat().getColor().toColor(rect).getRGB());
        DefaultStyledDocument text = DocumentUtil.getDocument(rect);
        assertEquals("Hello\nWorld", DocumentUtil.getPlainText(text));
        assertEquals(2, text.getDefaultRootElement_2().getElementCount());
        // an empty paragraph, and a line break inside a paragraph (a vertical tab)
        DefaultStyledDocument ellipseText = DocumentUtil.getDocument(slide.getShapeList().getShapeAt(1));
        assertEquals("\nA\u000bB", DocumentUtil.getPlainText(ellipseText));
        assertEquals(2, ellipseText.getDefaultRootElement_2().getElementCount());
        // its outer shadow
        com.tf.drawing.OuterShadowFormat shadow = slide.getShapeList().getShapeAt(1).getOuterShadowFormat();
        assertEquals(0xFF808080, shadow.getColor().toColor(slide.getShapeList().getShapeAt(1)).getRGB());
        assertEquals(24f, AttributeUtil.getFontSize(text.getCharacterElement(0).getAttributes()), 0f);
        assertTrue(AttributeUtil.isBold(text.getCharacterElement(0).getAttributes()));

        IShape line = slide.getShapeList().getShapeAt(2);
        LineFormat lf = line.getLineFormat();
        assertTrue(lf.isStroked());
        assertEquals(3.0, lf.getDoubleProperty(LineFormat.WIDTH), 0.01);
        assertEquals(1, lf.getIntProperty(LineFormat.END_ARROW_TYPE));

        DefaultStyledDocument boxText = DocumentUtil.getDocument(slide.getShapeList().getShapeAt(3));
        assertEquals("A text box", DocumentUtil.getPlainText(boxText));
        int link = AttributeUtil.getHyperlinkId(boxText.getCharacterElement(0).getAttributes());
        assertEquals("https://example.com/",
            ((com.tf.show.doc.external.ExternalHyperlinkObject) doc.getExternalObject(link)).getUri().toString());
        // the striped rectangle: pattern fill (type 1) dkHorz (16 in the drawing part's order)
        com.tf.drawing.FillFormat stripes = slide.getShapeList().getShapeAt(8).getFillFormat();
        assertEquals(1, stripes.getIntProperty(com.tf.drawing.FillFormat.FILL_TYPE));
        assertEquals(16, stripes.getIntProperty(com.tf.drawing.FillFormat.FILL_PATTERN));
        assertEquals(2, ((GroupShape) slide.getShapeList().getShapeAt(4)).getChildCount());
        BlipFormat blip = slide.getShapeList().getShapeAt(5).getBlipFormat();
        assertNotNull(doc.getBlipStore());
        assertTrue(blip.getIntProperty(BlipFormat.BLIP_ID) > 0);

        // the second slide's title placeholder follows the layout's: its bounds; the master's title size
        IShape title = doc.getSlide(1).getShapeList().getShapeAt(0);
        DefaultStyledDocument titleText = DocumentUtil.getDocument(title);
        assertEquals("Second", DocumentUtil.getPlainText(titleText));
        assertNotNull(title.getBounds());
        com.tf.show.doc.Slide layout = doc.findParentSlide(doc.getSlide(1));
        assertTrue(layout.isLayout());
        assertEquals(com.tf.show.util.PlaceholderUtil.findMatchingPlaceholder(layout, title), title.getResolveParent());
        assertEquals(44f, AttributeUtil.getFontSize((com.tf.show.doc.text.AttributeSet2) titleText.getCharacterElement(0)), 0f);
        // the body placeholder's point has the bullet of the master's body style
        DefaultStyledDocument body = DocumentUtil.getDocument(doc.getSlide(1).getShapeList().getShapeAt(1));
        assertEquals("Point", DocumentUtil.getPlainText(body));
        assertTrue(AttributeUtil.hasBullet((com.tf.show.doc.text.AttributeSet2) body.getDefaultRootElement_2().getElement(0)));
        // its notes page's text
        assertEquals("Speak slowly", doc.getSlide(1).getNotesTitle());
        assertEquals(null, doc.getSlide(0).getNotesTitle());
    }

    /**
     * A .pptx as PowerPoint saves it: a placeholder whose index is past the signed int range
     * (4294967295), and a bold run followed by an italic one, which keep their own styles.
     */
    @Test
    public void readsLargePlaceholderIndexesAndRunsOfOtherStyles() throws Exception {
        java.io.ByteArrayOutputStream pptx = new java.io.ByteArrayOutputStream();
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow()) {
            org.apache.poi.xslf.usermodel.XSLFSlide slide = show.createSlide();
            org.apache.poi.xslf.usermodel.XSLFTextParagraph p = slide.createTextBox().getTextParagraphs().get(0);
            org.apache.poi.xslf.usermodel.XSLFTextRun bold = p.addNewTextRun();
            bold.setText("Bold");
            bold.setBold(true);
            org.apache.poi.xslf.usermodel.XSLFTextRun italic = p.addNewTextRun();
            italic.setText("Italic");
            italic.setItalic(true);
            show.write(pptx);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(pptx.toByteArray()));
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().equals("ppt/slides/slide1.xml")) {
                    bytes = new String(bytes, "UTF-8").replace("<p:nvPr/>",
                        "<p:nvPr><p:ph type=\"body\" sz=\"quarter\" idx=\"4294967295\"/></p:nvPr>").getBytes("UTF-8");
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write(bytes);
            }
        }
        ShowDoc doc = XmlShowFilter.read(new ByteArrayInputStream(out.toByteArray()), new ShowDoc());
        assertEquals(1, doc.getSlideCount());
        DefaultStyledDocument text = DocumentUtil.getDocument(doc.getSlide(0).getShapeList().getShapeAt(0));
        assertEquals("BoldItalic", DocumentUtil.getPlainText(text));
        assertTrue(AttributeUtil.isBold(text.getCharacterElement(0).getAttributes()));
        assertTrue(AttributeUtil.isItalic(text.getCharacterElement(5).getAttributes()));
        assertTrue(!AttributeUtil.isBold(text.getCharacterElement(5).getAttributes()));
    }

    /** A slide's transition: the first choice's effect and length where the file offers a fallback, a speed's length, a preset's name. */
    @Test
    public void readsTransitions() throws Exception {
        String p14 = "xmlns:p14=\"http://schemas.microsoft.com/office/powerpoint/2010/main\"";
        String mc = "xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\"";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(SamplePresentation.bytes()));
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
                byte[] bytes = in.readAllBytes();
                String part = new String(bytes, "UTF-8");
                if (e.getName().equals("ppt/slides/slide1.xml")) {
                    part = part.replace("</p:sld>", "<mc:AlternateContent " + mc + "><mc:Choice " + p14 + " Requires=\"p14\"><p:transition spd=\"slow\" p14:dur=\"1500\">"
                        + "<p14:vortex dir=\"r\"/></p:transition></mc:Choice><mc:Fallback><p:transition spd=\"slow\"><p:fade/></p:transition></mc:Fallback></mc:AlternateContent></p:sld>");
                } else if (e.getName().equals("ppt/slides/slide2.xml")) {
                    part = part.replace("</p:sld>", "<p:transition spd=\"med\"><p15:prstTrans xmlns:p15=\"http://schemas.microsoft.com/office/powerpoint/2012/main\" prst=\"pageCurlDouble\"/></p:transition></p:sld>");
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write(e.getName().startsWith("ppt/slides/") ? part.getBytes("UTF-8") : bytes);
            }
        }
        ShowDoc doc = XmlShowFilter.read(new ByteArrayInputStream(out.toByteArray()), new ShowDoc());
        assertEquals("vortex", doc.getSlide(0).getTransition().type);
        assertEquals(1500, doc.getSlide(0).getTransition().duration);
        assertEquals("pageCurlDouble", doc.getSlide(1).getTransition().type);
        assertEquals(750, doc.getSlide(1).getTransition().duration);
    }
}
