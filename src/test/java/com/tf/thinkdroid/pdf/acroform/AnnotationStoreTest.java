/*
 * Checks the annotation and form model against annots.pdf opened through PdfDocumentRenderer:
 * reading its three page annotations, building the object and appearance stream text for a new
 * square, and writing an incremental update that a reopened copy reads back. Page 1 is drawn with
 * loadPageText before loadAnnotations in every test that reads annotations. Rectangles are in
 * units of a hundredth of a point, and a written Rect grows by the border width on each side:
 * IntRect(10000, 20000, 5000, 3000) with border 2 becomes Rect[98 198 152 232]. The save tests end
 * by checking the written bytes or their failure.
 */
package com.tf.thinkdroid.pdf.acroform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.pdf.PdfObject;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation;

import com.tf.thinkdroid.pdf.pdf.AnnotObjWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
		return open("src/test/resources/pdf/annots.pdf");
	}

	/**
	 * Every test opens through here with the same renderer settings and a fresh PageAnnotation;
	 * the save test alone closes its renderer.
	 */
	private static PdfDocumentRenderer open(String path) throws Exception {
		PdfDocumentRenderer doc = new PdfDocumentRenderer(4000000, 3, 500000, 2000000, false, new PageAnnotation());
		doc.open(path, null, null);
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
		// The form is read straight from object 7 0 through the page's resolver, whereas the later
		// tests take doc.acroForm.
		AcroForm form = AcroForm.fromDict((PDFDict) page.resolver.getObject(new IndirectRef(7, 0)));
		store.loadAnnotations(1, form);
		Vector<Annotation2> annots = store.getAnnotations(1, false);
		// Three annotations in file order: the note, the square, then the text field widget.
		assertEquals(3, annots.size());
		Annotation2 note = annots.elementAt(0);
		assertEquals(1, note.getType());
		assertEquals("Check this", note.contents);
		assertEquals("Ann", note.title);
		Annotation2 square = annots.elementAt(1);
		assertEquals(12, square.getType());
		IntRect r = square.getBounds();
		// In hundredths of a point, the square spans 100 to 300 across and 400 to 500 upward.
		assertEquals(10000, r.x);
		assertEquals(40000, r.y);
		assertEquals(20000, r.width);
		assertEquals(10000, r.height);
		assertEquals(3f, square.borderWidth, 0f);
		WidgetAnnotation widget = (WidgetAnnotation) annots.elementAt(2);
		assertNotNull(widget.fieldInfo);
		assertEquals("name", widget.fieldInfo.getFullName());
		assertEquals("Bob", widget.fieldValue());
		// 10 comes from the widget's /DA font size.
		assertEquals(10f, widget.fontSize(), 0f);
		// 0xFF0000FF is opaque blue in ARGB, the colour set in the /DA.
		assertEquals(0xFF0000FF, widget.textColor().toArgb());
		assertTrue(widget.isVisible());
	}

	/** Iterating the store walks the widgets of the page last loaded. */
	@Test
	public void iteratingTheStoreYieldsTheLoadedPagesWidgets() throws Exception {
		PdfDocumentRenderer doc = open();
		AnnotationStore.setEnabled(true);
		doc.loadPageText(1, null);
		AnnotationStore store = doc.annotationStore;
		store.loadAnnotations(1, doc.acroForm);
		// The widget is the third annotation, yet it comes first, so the note and square are not
		// returned by the iterator.
		java.util.Iterator<WidgetAnnotation> widgets = store.iterator();
		assertTrue(widgets.hasNext());
		assertEquals("name", widgets.next().fieldInfo.getFullName());
	}

	@Test
	public void aNewShapeIsWrittenAsAnAnnotationWithItsAppearanceStream() throws Exception {
		PdfDocumentRenderer doc = open();
		AnnotationStore store = new AnnotationStore(doc);
		Vector<IntRect> markups = new Vector<IntRect>();
		markups.addElement(new IntRect(10000, 20000, 5000, 3000));
		Annotation2 square = Annotation2.create(12, "Rectangle", "", markups, null, 1, 0xFFFF0000, 0, 0, 2f, store);
		// A newly created annotation is pending until assignRef gives it an object number.
		assertTrue(square.isPending());
		square.assignRef(new IndirectRef(20, 0), doc.getObject(1).resolver);
		// Both numbers must be set before the bytes are built: 20 heads the annotation object and
		// 21 is the appearance named in /AP.
		square.setRefs(new IndirectRef[] { new IndirectRef(21, 0) });
		String object = new String(square.getStreamBytes(), "ISO-8859-1");
		// Worked Rect: x 10000 is 100 points minus border 2 is 98; 10000 plus 5000 is 150 plus 2
		// is 152; y 200 and 230 widen to 198 and 232.
		assertTrue(object, object.startsWith("20 0 obj\n<</Type/Annot/Subtype/Square/Rect[98 198 152 232]"));
		// 0xFFFF0000 is red, written as components 1, 0, 0 with ten decimals each.
		assertTrue(object, object.contains("/C [1.0000000000 0.0000000000 0.0000000000]"));
		assertTrue(object, object.contains("/AP<</N 21 0 R>>"));
		String stream = new String(square.buildStream(0), "ISO-8859-1");
		// The appearance's BBox equals the annotation's Rect, and its content is Flate compressed.
		assertTrue(stream, stream.startsWith("21 0 obj\n<</Type/XObject/Subtype/Form/FormType 1/BBox[98 198 152 232]/Filter/FlateDecode"));
	}

	@Test
	public void aNewShapeIsWrittenInLatinDigitsOnAnArabicPhone() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		// The default locale is changed for the whole JVM, so the finally block puts the old one
		// back for the tests that follow.
		java.util.Locale.setDefault(new java.util.Locale("ar"));
		try {
			PdfDocumentRenderer doc = open();
			Vector<IntRect> markups = new Vector<IntRect>();
			markups.addElement(new IntRect(10000, 20000, 5000, 3000));
			Annotation2 square = Annotation2.create(12, "Rectangle", "", markups, null, 1, 0xFFFF0000, 0, 0, 2f, new AnnotationStore(doc));
			square.assignRef(new IndirectRef(20, 0), doc.getObject(1).resolver);
			square.setRefs(new IndirectRef[] { new IndirectRef(21, 0) });
			assertTrue(new String(square.getStreamBytes(), "ISO-8859-1").startsWith("20 0 obj\n<<"));
			assertTrue(new String(square.buildStream(0), "ISO-8859-1").startsWith("21 0 obj\n<<"));
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void aSavedFileHoldsTheNewAnnotationAndTheFieldsNewValue() throws Exception {
		File copy = File.createTempFile("annots", ".pdf");
		// Works on a temporary copy so that appending the update leaves the resource file
		// unchanged.
		Files.copy(new File("src/test/resources/pdf/annots.pdf").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PdfDocumentRenderer doc = open(copy.getPath());
		AnnotationStore.setEnabled(true);
		doc.loadPageText(1, null);
		AnnotationStore store = doc.annotationStore;
		store.loadAnnotations(1, doc.acroForm);
		Vector<IntRect> markups = new Vector<IntRect>();
		markups.addElement(new IntRect(20000, 10000, 6000, 4000));
		Annotation2 square = Annotation2.create(12, "Rectangle", "Me", markups, null, 1, 0xFF00FF00, 0, 0, 1f, store);
		// Adding to the page's vector makes the square the fourth annotation of page 1.
		store.getAnnotations(1, false).addElement(square);
		WidgetAnnotation widget = (WidgetAnnotation) store.getAnnotations(1, false).elementAt(2);
		widget.fieldInfo.value = widget.fieldInfo.new FieldValue("Alice");
		widget.fieldInfo.value.modified = true;
		// The new value, its modified flag and the store's dirty flag are set directly.
		store.dirty = true;
		// the writer makes the incremental update, which saving appends to the file
		File update = File.createTempFile("update", ".pdf");
		new AnnotObjWriter(doc, null).writeToFile(update, false);
		// The renderer is closed before the update is appended, so the reopened renderer reads the
		// grown file.
		doc.close();
		// APPEND places the update after the original bytes, as an incremental update needs.
		Files.write(copy.toPath(), Files.readAllBytes(update.toPath()), java.nio.file.StandardOpenOption.APPEND);

		PdfDocumentRenderer reopened = open(copy.getPath());
		reopened.loadPageText(1, null);
		AnnotationStore again = reopened.annotationStore;
		again.loadAnnotations(1, reopened.acroForm);
		Vector<Annotation2> annots = again.getAnnotations(1, false);
		// Three annotations from the file plus the added square.
		assertEquals(4, annots.size());
		Annotation2 added = annots.elementAt(3);
		assertEquals(12, added.getType());
		assertEquals("Rectangle", added.contents);
		// Border 1 widens the written Rect by one point, 100 units, so x 20000 reads back as
		// 19900.
		assertEquals(20000 - 100, added.getBounds().x);
		// The green colour survives the round trip unchanged.
		assertEquals(0xFF00FF00, added.getColor().toArgb());
		assertEquals("Alice", ((WidgetAnnotation) annots.elementAt(2)).fieldValue());
	}

	/** A write whose file can't be made fails, so that saving applies none of its entries. */
	@Test
	public void aWriteThatCannotMakeItsFileFails() throws Exception {
		PdfDocumentRenderer doc = open();
		AnnotationStore.setEnabled(true);
		doc.loadPageText(1, null);
		AnnotationStore store = doc.annotationStore;
		store.loadAnnotations(1, doc.acroForm);
		Vector<IntRect> markups = new Vector<IntRect>();
		markups.addElement(new IntRect(20000, 10000, 6000, 4000));
		store.getAnnotations(1, false).addElement(Annotation2.create(12, "Rectangle", "Me", markups, null, 1, 0xFF00FF00, 0, 0, 1f, store));
		store.dirty = true;
		File folder = File.createTempFile("gone", "");
		// Deleting the fresh temporary file leaves a path with nothing at it, so update.pdf's
		// parent folder does not exist.
		folder.delete();
		try {
			new AnnotObjWriter(doc, null).writeToFile(new File(folder, "update.pdf"), false);
			fail("the write reported success");
		} catch (RuntimeException e) {
			// The failure is expected as a RuntimeException whose cause is the
			// FileNotFoundException from creating the file.
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}
}
