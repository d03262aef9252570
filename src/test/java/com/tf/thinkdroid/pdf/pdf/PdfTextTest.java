/*
 * Opens links.pdf before each test and waits up to 20 s for the render thread to build page 1's
 * text layout. The tests then check word selection and copy, read-aloud extraction, link lookup,
 * and the layout's grouping into words, ranges and lines. Points are view pixels at one pixel a
 * point, y down, so page-space y sits at 792 - y; the first baseline falls at 92 and the second at
 * 132.
 */
package com.tf.thinkdroid.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.blocker.TextSelection;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import java.io.File;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The facade's text members over links.pdf's page 1 as the engine draws it (Helvetica 14: "Go to
 * page two" at 72 700, "Visit example.com for more" at 72 660; a go-to link over the first line,
 * a URI link over the second): selection and copy, read-aloud text, links, the text layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTextTest {
	private PdfDocumentRenderer renderer;

	@Before
	public void open() throws Exception {
		renderer = new PdfDocumentRenderer(8000000, 1, 500000, 0, true, new PageAnnotation());
		renderer.open(new File("src/test/resources/pdf/links.pdf").getPath(), null, null);
		renderer.requestPage(1, 72, 72, 612, 792, 100, 100, true, true);
		long end = System.currentTimeMillis() + 20000;
		// Text queries need the layout that getBlocker returns, so setup waits for it. A fresh
		// renderer for each test keeps selection state apart.
		while (renderer.textLayer.getBlocker(1) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	@After
	public void close() {
		renderer.close();
	}

	@Test
	public void selectsAWordAndCopiesItsText() {
		// a long press on "page" (x 72 + "Go to " ~ 110, y 792 - 700 - 5): the word is selected
		TextSelection selection = renderer.selectText(
				renderer.findTextQuery(new Point(115, 87), new Point(115, 87), false, false, true, false, 1), false, true, 1);
		BlockItem item = renderer.getBlockItem(selection, true, false, 1);
		assertEquals("page", item.text);
		assertEquals(1, item.elements.size());
		IntRect box = item.elements.get(0);
		// The box lies within x 100..150 and covers y 88..92, just above the first baseline at 92.
		assertTrue(box.x > 100 && box.x + box.width < 150 && box.y < 92 && box.y + box.height > 88);
		// as markups of a highlight: the page's own space, y up, in hundredths of a point
		IntRect markup = renderer.getSelectionBlock(selection, true, false, 1).elements.get(0);
		// Markups flip to y up from the box's bottom edge. For example, y 80 with height 16 gives
		// (792 - 96) * 100 = 69600, and the tolerance of 100 is one point.
		assertEquals(box.x * 100, markup.x, 100);
		assertEquals((792 - box.y - box.height) * 100, markup.y, 100);
	}

	@Test
	public void readsTheTextBetweenTwoPointsAloud() {
		// (60, 85) lies before the first line and (300, 128) lies within the second, so the span
		// covers both lines, joined by a newline.
		BlockItem read = renderer.extractText(
				renderer.findTextQuery(new Point(60, 85), new Point(300, 128), true, true, false, false, 1), true, false, 1);
		assertEquals("Go to page two\nVisit example.com for more", read.text);
	}

	@Test
	public void findsTheGoToAndTheUriLinkAtTheirPlaces() {
		Vector<BlockItem> links = renderer.findLinks(false, 1);
		assertEquals(2, links.size());
		BlockItem go = links.get(0);
		assertEquals(3, go.kind);
		assertTrue(go.destination instanceof GotoAction);
		IntRect r = go.elements.get(0);
		// The link rectangle converts to y down from its top edge, so 715 in page space gives 77.
		assertEquals(70, r.x);
		assertEquals(792 - 715, r.y);
		assertEquals(110, r.width);
		BlockItem uri = links.get(1);
		assertEquals(4, uri.kind);
		assertEquals("http://example.com/", uri.text);
		// The URI link's top edge at 675 gives 117, below the go-to link.
		assertEquals(792 - 675, uri.elements.get(0).y);
	}

	@Test
	public void groupsCharactersIntoWordsLinesAndRanges() {
		PageLayout layout = renderer.textLayer.getBlocker(1);
		// the word at a point, as its first and last character
		Point2 word = layout.getRangeAt(120, 127);
		assertEquals("example", layout.getText().substring(word.x, word.y + 1));
		// a range over the line break gives a box a line
		int start = layout.getText().indexOf("two");
		// start + 8 is the last of the nine characters of "two\nVisit". The span crosses a line
		// break, so one box per line gives two.
		BlockItem range = renderer.getRangeBlock(new Point2(start, start + 8), true, false, 1, true);
		assertEquals("two\nVisit", range.text);
		assertEquals(2, range.elements.size());
		assertEquals(2, PageLayout.findRects(layout.getChars(), start, start + 9, false).size());
		// the line at a point is one node; below the text there is none
		BlockNode line = renderer.blockAt(new Point(80, 127), false, 1);
		assertNotNull(line);
		// assertSame checks that two points on the same line return the very same node.
		assertSame(line, renderer.blockAt(new Point(200, 127), false, 1));
		assertNull(renderer.blockAt(new Point(80, 400), false, 1));
	}
}
