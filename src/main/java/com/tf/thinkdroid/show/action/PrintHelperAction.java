/*
 * Renders the presentation for the system print framework through PdfPrintAction: the page count
 * is the slide count, draw paints one slide per page, and the orientation check compares each
 * slide's paper size with the page. It offers A4 landscape as the prepared size and reports that
 * it cannot export a PDF file.
 */
package com.tf.thinkdroid.show.action;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;

import com.tf.show.doc.Slide;
import com.tf.thinkdroid.common.action.PdfPrintAction;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import java.awt.Dimension;
import java.util.TreeSet;

/**
 * Prints the presentation through the system's print service: one page a slide, in the slides'
 * orientation, each slide fitted to its page.
 */
public final class PrintHelperAction extends PdfPrintAction {

	public PrintHelperAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	private ShowActivity show() {
		return (ShowActivity) getActivity();
	}

	private Slide slide(int pageNo) {
		return show().getDocumentState().getSession().accessor.getSlide(pageNo);
	}

	@Override
	public MediaSize getPreparedMediaSize() {
		// Landscape A4, as slides are usually wider than tall; isSameDirectionWithMedia still
		// checks each slide.
		return MediaSize.ISO_A4.asLandscape();
	}

	@Override
	public boolean canExportPdf() {
		return false;
	}

	@Override
	public void exportPdfFile(TreeSet<Integer> pagesSet, String exportPdfPath, CancellationSignal cancellationSignal) {
	}

	@Override
	public void draw(int pageNo, Canvas canvas, PrintAttributes attr) {
		// A page number with no slide leaves the page blank.
		Slide slide = slide(pageNo);
		if (slide == null) {
			return;
		}
		if (slide.empty) {
			// A slide not yet loaded is loaded before its paper size is read.
			slide.load();
		}
		Dimension size = slide.getPaperSize();
		// the slide in pixels of the screen (a twip is dpi / 1440 pixels), fitted to the page
		float width = com.tf.thinkdroid.show.ShowUtils.twipsToPixels(size.width);
		float height = com.tf.thinkdroid.show.ShowUtils.twipsToPixels(size.height);
		// Example: a 960 x 540 pixel slide on a 595 x 842 canvas gives min(0.62, 1.56) = 0.62, so
		// it fills the width.
		float scale = Math.min(canvas.getWidth() / width, canvas.getHeight() / height);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		// Centres the fitted slide; in the example x is 0 and y is (842 - 540 * 0.62) / 2, about
		// 254.
		canvas.translate((canvas.getWidth() - width * scale) / 2, (canvas.getHeight() - height * scale) / 2);
		canvas.scale(scale, scale);
		new SlideOverlay(show()).draw(canvas, slide, false);
		canvas.restore();
	}

	@Override
	public int getTotalPage(MediaSize mediasize) {
		// One page per slide, whatever the media size.
		return show().getDocumentState().getSession().accessor.getSlideCount();
	}

	@Override
	public boolean isSameDirectionWithMedia(int pageNo, boolean isPortrait) {
		Slide slide = slide(pageNo);
		if (slide == null) {
			// A missing slide reports a match.
			return true;
		}
		Dimension size = slide.getPaperSize();
		// A square slide counts as landscape, since portrait needs height above width.
		return (size.height > size.width) == isPortrait;
	}
}
