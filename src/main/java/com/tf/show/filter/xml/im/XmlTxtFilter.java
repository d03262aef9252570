/*
 * Turns a .pptx package into plain text per slide. The whole package is first read into a ShowDoc.
 * Each slide then becomes one SimpleFilterItem carrying its id, its transition and the texts found
 * by walking its shape list. Groups are walked recursively and tables cell by cell. Any other
 * shape contributes its text document if it has a non-empty one.
 */
package com.tf.show.filter.xml.im;

import com.seltatec.io.BinarySource;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableCell;
import com.tf.show.doc.table.TableRow;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.extra.simple.SimpleFilterItem;
import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.SlideFilter;

import java.io.InputStream;

/**
 * The slide filter of .pptx packages: reads the package with the .pptx filter and gives each
 * slide's text, shape by shape (a group's shapes and a table's cells each on their own).
 */
public class XmlTxtFilter implements SlideFilter {

	@Override
	public SimpleFilterResult filter(BinarySource source) {
		try {
			InputStream in = source.getRoBinary().getInputStream();
			ShowDoc doc;
			try {
				// The stream is closed in the finally block, so it is released even when reading
				// throws.
				doc = XmlShowFilter.read(in, new ShowDoc());
			} finally {
				in.close();
			}
			SimpleFilterResult result = new SimpleFilterResult();
			for (int i = 0; i < doc.getSlideCount(); i++) {
				Slide slide = doc.getSlide(i);
				SimpleFilterItem item = new SimpleFilterItem(slide.slideId);
				item.transition = slide.getTransition();
				addTexts(item, slide.getShapeList());
				result.add(item);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void addTexts(SimpleFilterItem item, DrawingObject shapes) {
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			IShape shape = shapes.getShapeAt(i);
			if (shape instanceof GroupShape) {
				// Recursion reaches shapes nested at any depth of groups.
				addTexts(item, ((GroupShape) shape).getChildren());
			} else if (shape instanceof ShowTableShape) {
				for (TableRow row : ((ShowTableShape) shape).getTableRowList()) {
					for (TableCell cell : row.getTableCellList()) {
						addText(item, cell.getTextBody().doc);
					}
				}
			} else {
				addText(item, DocumentUtil.getDocument(shape));
			}
		}
	}

	private static void addText(SimpleFilterItem item, DefaultStyledDocument doc) {
		// Shapes without a document, or with an empty one, add no entry, so texts holds only
		// non-empty strings.
		if (doc != null && doc.getLength() > 0) {
			item.texts.add(DocumentUtil.getPlainText(doc));
		}
	}
}
