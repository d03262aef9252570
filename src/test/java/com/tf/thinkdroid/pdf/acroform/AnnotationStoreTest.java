package com.tf.thinkdroid.pdf.acroform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.pdf.PdfObject;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation;

import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The annotation and form model over the document facade, with annots.pdf: a page with a note, a
 * square and a text field widget (its /DA blue Helvetica 10) in an AcroForm.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationStoreTest {

	private static PdfDocumentRenderer open() throws Exception {
		PdfDocumentRenderer doc = new PdfDocumentRenderer(4000000, 3, 500000, 2000000, false, new PageAnnotation());
		doc.open("src/test/resources/pdf/annots.pdf", null, null);
		return doc;
	}

	@Test
	public void readsThePageAnnotationsAndTheFormFieldsAppearance() throws Exception {
		PdfDocumentRenderer doc = open();
		AnnotationStore.setEnabled(true);
		AnnotationStore store = new AnnotationStore(doc);
		// drawing the page reads its annotation list, which the store's widgets are bound from
		assertEquals("Form page", doc.loadPageText(1, null).trim());
		PdfObject page = doc.getObject(1);
		AcroForm form = AcroForm.fromDict((PDFDict) page.resolver.getObject(new IndirectRef(7, 0)));
		store.loadAnnotations(1, form);
		Vector<Annotation2> annots = store.getAnnotations(1, false);
		assertEquals(3, annots.size());
		Annotation2 note = annots.elementAt(0);
		assertEquals(1, note.getType());
		assertEquals("Check this", note.contents);
		assertEquals("Ann", note.title);
		Annotation2 square = annots.elementAt(1);
		assertEquals(12, square.getType());
		IntRect r = square.getBounds();
		assertEquals(10000, r.x);
		assertEquals(40000, r.y);
		assertEquals(20000, r.width);
		assertEquals(10000, r.height);
		assertEquals(3f, square.borderWidth, 0f);
		WidgetAnnotation widget = (WidgetAnnotation) annots.elementAt(2);
		assertNotNull(widget.fieldInfo);
		assertEquals("name", widget.fieldInfo.getFullName());
		assertEquals("Bob", widget.fieldValue());
		assertEquals(10f, widget.fontSize(), 0f);
		assertEquals(0xFF0000FF, widget.textColor().toArgb());
		assertTrue(widget.isVisible());
	}

	@Test
	public void aNewShapeIsWrittenAsAnAnnotationWithItsAppearanceStream() throws Exception {
		PdfDocumentRenderer doc = open();
		AnnotationStore store = new AnnotationStore(doc);
		Vector<IntRect> markups = new Vector<IntRect>();
		markups.addElement(new IntRect(10000, 20000, 5000, 3000));
		Annotation2 square = Annotation2.create(12, "Rectangle", "", markups, null, 1, 0xFFFF0000, 0, 0, 2f, store);
		assertTrue(square.isPending());
		square.assignRef(new IndirectRef(20, 0), doc.getObject(1).resolver);
		square.setRefs(new IndirectRef[] { new IndirectRef(21, 0) });
		String object = new String(square.getStreamBytes(), "ISO-8859-1");
		assertTrue(object, object.startsWith("20 0 obj\n<</Type/Annot/Subtype/Square/Rect[98 198 152 232]"));
		assertTrue(object, object.contains("/C [1.0000000000 0.0000000000 0.0000000000]"));
		assertTrue(object, object.contains("/AP<</N 21 0 R>>"));
		String stream = new String(square.buildStream(0), "ISO-8859-1");
		assertTrue(stream, stream.startsWith("21 0 obj\n<</Type/XObject/Subtype/Form/FormType 1/BBox[98 198 152 232]/Filter/FlateDecode"));
	}
}
