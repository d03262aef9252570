/*
 * Builds one sample .pptx in memory with Apache POI, for the tests to parse and draw. It covers
 * auto shapes with text, a shadow, an arrowed connector, a text box with a hyperlink, a group, a
 * picture, a gradient, a freeform and a pattern fill, plus a layout-based second slide with notes.
 * bytes assembles and serialises the show, png supplies the picture's bytes and write saves a
 * fresh sample to a file. The shadow and the pattern are added as DOM elements under each shape's
 * spPr, and the gradient through the generated XML beans.
 */
package com.tf.show.filter.xml.im;

import android.graphics.Bitmap;

import org.apache.poi.sl.usermodel.LineDecoration;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFConnectorShape;
import org.apache.poi.xslf.usermodel.XSLFFreeformShape;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a small .pptx with Apache POI: a first slide with a rectangle holding two paragraphs, an ellipse with a shadow
 * holding an empty paragraph and one with a line break, an
 * ellipse, an arrow line, a text box, a group of two shapes and a picture; a second slide of the
 * title and content layout with its title and a point, and
 * notes.
 */
public final class SamplePresentation {

    public static byte[] bytes() throws IOException {
        // All coordinates are in points, 72 to the inch; try-with-resources closes the show only
        // after it has been written to the byte array.
        try (XMLSlideShow show = new XMLSlideShow()) {
            XSLFSlide slide = show.createSlide();

            XSLFAutoShape rect = slide.createAutoShape();
            rect.setShapeType(ShapeType.RECT);
            rect.setAnchor(new Rectangle2D.Double(72, 72, 144, 90));
            rect.setFillColor(new Color(0x44, 0x72, 0xC4));
            rect.setLineColor(Color.BLACK);
            // clearText empties the text body, so the two paragraphs added next are the only ones.
            rect.clearText();
            XSLFTextParagraph p1 = rect.addNewTextParagraph();
            XSLFTextRun r1 = p1.addNewTextRun();
            r1.setText("Hello");
            r1.setFontSize(24.0);
            r1.setBold(true);
            r1.setFontColor(Color.WHITE);
            // The second paragraph's run keeps the default size and weight; only its colour is
            // set.
            XSLFTextRun r2 = rect.addNewTextParagraph().addNewTextRun();
            r2.setText("World");
            r2.setFontColor(Color.YELLOW);

            XSLFAutoShape ellipse = slide.createAutoShape();
            ellipse.setShapeType(ShapeType.ELLIPSE);
            ellipse.setAnchor(new Rectangle2D.Double(288, 72, 144, 108));
            ellipse.setFillColor(new Color(0x70, 0xAD, 0x47));
            ellipse.setLineColor(new Color(0x38, 0x57, 0x23));
            // Fill and line are set first, so spPr already holds them when the effect list is
            // appended after them, at its end.
            ellipse.setLineWidth(2);
            // a grey outer shadow, 6pt down and right (the effect element written as DOM)
            org.w3c.dom.Node ellipsePr = ((org.openxmlformats.schemas.presentationml.x2006.main.CTShape) ellipse.getXmlObject())
                .getSpPr().getDomNode();
            String dml = "http://schemas.openxmlformats.org/drawingml/2006/main";
            org.w3c.dom.Element effects = ellipsePr.getOwnerDocument().createElementNS(dml, "a:effectLst");
            org.w3c.dom.Element shadow = ellipsePr.getOwnerDocument().createElementNS(dml, "a:outerShdw");
            // dist is in EMUs, 12700 to the point, and dir is in 60000ths of a degree: 107763 is
            // about 8.49 pt at 45°, which is 6 pt across and 6 pt down.
            shadow.setAttribute("dist", "107763");
            shadow.setAttribute("dir", "2700000");
            org.w3c.dom.Element shadowColor = ellipsePr.getOwnerDocument().createElementNS(dml, "a:srgbClr");
            shadowColor.setAttribute("val", "808080");
            shadow.appendChild(shadowColor);
            effects.appendChild(shadow);
            ellipsePr.appendChild(effects);
            // an empty paragraph, then one with a line break inside
            ellipse.clearText();
            // An empty paragraph, then one whose two runs are split by a line break inside the
            // same paragraph.
            ellipse.addNewTextParagraph();
            XSLFTextParagraph p2 = ellipse.addNewTextParagraph();
            p2.addNewTextRun().setText("A");
            p2.addLineBreak();
            p2.addNewTextRun().setText("B");

            XSLFConnectorShape line = slide.createConnector();
            // The connector runs across its anchor, from (72, 216) to (288, 288), with a triangle
            // at its tail end.
            line.setAnchor(new Rectangle2D.Double(72, 216, 216, 72));
            line.setLineColor(new Color(0xC0, 0x00, 0x00));
            line.setLineWidth(3);
            line.setLineTailDecoration(LineDecoration.DecorationShape.TRIANGLE);

            XSLFTextBox box = slide.createTextBox();
            box.setAnchor(new Rectangle2D.Double(360, 216, 216, 36));
            box.setText("A text box");
            box.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(20.0);
            // The hyperlink sits on the box's single run, the one whose size was just set to 20
            // pt.
            box.getTextParagraphs().get(0).getTextRuns().get(0).createHyperlink().setAddress("https://example.com/");

            XSLFGroupShape group = slide.createGroup();
            group.setAnchor(new Rectangle2D.Double(72, 324, 216, 108));
            // The interior anchor has the group's own size, so child coordinates map one to one:
            // g2's x of 108 lands at 72 + 108 = 180 pt on the slide.
            group.setInteriorAnchor(new Rectangle2D.Double(0, 0, 216, 108));
            XSLFAutoShape g1 = group.createAutoShape();
            g1.setShapeType(ShapeType.TRIANGLE);
            g1.setAnchor(new Rectangle2D.Double(0, 0, 108, 108));
            g1.setFillColor(Color.ORANGE);
            XSLFAutoShape g2 = group.createAutoShape();
            g2.setShapeType(ShapeType.DIAMOND);
            g2.setAnchor(new Rectangle2D.Double(108, 0, 108, 108));
            g2.setFillColor(Color.MAGENTA);

            // The PNG is added to the package once, and the picture shape refers to it through its
            // data.
            XSLFPictureData data = show.addPicture(png(), PictureData.PictureType.PNG);
            slide.createPicture(data).setAnchor(new Rectangle2D.Double(360, 288, 144, 144));

            // a slide of the title and content layout: its placeholders take their places and text
            // styles from the layout and the master
            // a rectangle filled with a gradient from red (left) to blue (right)
            XSLFAutoShape gradient = slide.createAutoShape();
            gradient.setShapeType(ShapeType.RECT);
            gradient.setAnchor(new Rectangle2D.Double(576, 288, 72, 144));
            org.openxmlformats.schemas.drawingml.x2006.main.CTGradientFillProperties gradFill =
                ((org.openxmlformats.schemas.presentationml.x2006.main.CTShape) gradient.getXmlObject()).getSpPr().addNewGradFill();
            org.openxmlformats.schemas.drawingml.x2006.main.CTGradientStop s0 = gradFill.addNewGsLst().addNewGs();
            // Stop positions are in thousandths of a percent, 0 and 100000 being the two ends, and
            // a linear angle of 0 runs left to right; the colours are RGB byte triples.
            s0.setPos(0);
            s0.addNewSrgbClr().setVal(new byte[] { (byte) 0xFF, 0, 0 });
            org.openxmlformats.schemas.drawingml.x2006.main.CTGradientStop s1 = gradFill.getGsLst().addNewGs();
            s1.setPos(100000);
            s1.addNewSrgbClr().setVal(new byte[] { 0, 0, (byte) 0xFF });
            gradFill.addNewLin().setAng(0);

            // a shape of its own geometry: a triangle pointing down
            XSLFFreeformShape freeform = slide.createFreeform();
            // Path coordinates are slide points: the triangle spans 648..720 across and 72..144
            // down, with its tip at the bottom centre.
            java.awt.geom.Path2D.Double triangle = new java.awt.geom.Path2D.Double();
            triangle.moveTo(648, 72);
            triangle.lineTo(720, 72);
            triangle.lineTo(684, 144);
            triangle.closePath();
            freeform.setPath(triangle);
            freeform.setFillColor(new Color(0x00, 0xB0, 0xF0));

            // a rectangle filled with a pattern of dark horizontal stripes, black on white
            XSLFAutoShape striped = slide.createAutoShape();
            striped.setShapeType(ShapeType.RECT);
            striped.setAnchor(new Rectangle2D.Double(648, 360, 72, 72));
            // (the pattern schema type is not in POI's schema subset: the element is written as DOM)
            org.w3c.dom.Node spPr = ((org.openxmlformats.schemas.presentationml.x2006.main.CTShape) striped.getXmlObject())
                .getSpPr().getDomNode();
            String a = "http://schemas.openxmlformats.org/drawingml/2006/main";
            org.w3c.dom.Document dom = spPr.getOwnerDocument();
            org.w3c.dom.Element patt = dom.createElementNS(a, "a:pattFill");
            // A preset pattern whose foreground and background colours follow as child elements.
            patt.setAttribute("prst", "dkHorz");
            for (String[] c : new String[][] { { "a:fgClr", "000000" }, { "a:bgClr", "FFFFFF" } }) {
                org.w3c.dom.Element clr = dom.createElementNS(a, c[0]);
                org.w3c.dom.Element rgb = dom.createElementNS(a, "a:srgbClr");
                rgb.setAttribute("val", c[1]);
                clr.appendChild(rgb);
                patt.appendChild(clr);
            }
            // The pattern goes right after spPr's first child; when spPr has no child, or only
            // one, the reference is null and insertBefore appends it instead.
            spPr.insertBefore(patt, spPr.getFirstChild() == null ? null : spPr.getFirstChild().getNextSibling());

            // The second slide takes the first master's title and content layout, so placeholder 0
            // is its title and placeholder 1 its body.
            XSLFSlide second = show.createSlide(show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT));
            second.getPlaceholder(0).setText("Second");
            second.getPlaceholder(1).setText("Point");
            // getNotesSlide makes the notes slide for the second slide; only its body placeholder
            // gets text, and the other placeholders stay as the notes layout made them.
            for (org.apache.poi.xslf.usermodel.XSLFTextShape notes : show.getNotesSlide(second).getPlaceholders()) {
                if (notes.getTextType() == org.apache.poi.sl.usermodel.Placeholder.BODY) {
                    notes.setText("Speak slowly");
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            show.write(out);
            return out.toByteArray();
        }
    }

    /** a 40x40 picture: a blue square with a red top half */
    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // eraseColor fills the whole picture blue, then the top 20 rows are painted red one pixel
        // at a time.
        b.eraseColor(0xFF2050C0);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                b.setPixel(x, y, 0xFFE03020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For PNG the quality argument is ignored, since the format is lossless.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes the sample to a file (for a look with the start command). */
    public static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each call builds a fresh sample through bytes, and the file is handed back to the
            // caller.
            out.write(bytes());
        }
        return file;
    }
}
