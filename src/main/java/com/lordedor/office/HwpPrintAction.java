/*
 * Supplies the print framework with HWP pages. The page count, orientation and drawing all come
 * from the engine behind the view, and each page is rendered into a white bitmap the size of the
 * print canvas. PDF export is turned off.
 */
package com.lordedor.office;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.print.PrintAttributes;

import java.util.TreeSet;

/**
 * Prints the open HWP document through the print framework: the engine draws each page into the
 * printed page.
 */
public class HwpPrintAction extends AbstractPrintAction {
	private final LordedorOfficeEngineView mEngineView;

	public HwpPrintAction(Context context, LordedorOfficeEngineView engineView) {
		super(context);
		mEngineView = engineView;
	}

	@Override
	protected boolean canExportPdf() {
		return false;
	}

	@Override
	protected void exportPdfFile(TreeSet<Integer> selectedPages, String pdfFile) {
	}

	@Override
	protected PrintAttributes.MediaSize getPreparedMediaSize() {
		// A4, turned to landscape when the first page is wider than it is tall.
		return isPortrait() ? PrintAttributes.MediaSize.ISO_A4 : PrintAttributes.MediaSize.ISO_A4.asLandscape();
	}

	@Override
	protected boolean isPortrait() {
		LordedorOfficeEngine engine = mEngineView.getEngine();
		// Without an engine, or for a square page, portrait is assumed.
		return engine == null || engine.getPageWidth(0) <= engine.getPageHeight(0);
	}

	@Override
	protected void draw(int pageIndex, Canvas canvas, PrintAttributes printAttributes) {
		LordedorOfficeEngine engine = mEngineView.getEngine();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// A missing engine or an empty canvas leaves the page blank.
		if (engine == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// White goes on first, so areas the engine leaves untouched print as white paper.
		bitmap.eraseColor(Color.WHITE);
		engine.drawPreviewPageBitmap(bitmap, pageIndex, 0, 0, width, height);
		canvas.drawBitmap(bitmap, 0, 0, null);
		bitmap.recycle();
	}

	@Override
	protected int getTotalPage(PrintAttributes.MediaSize size) {
		return mEngineView.getNumberOfPages();
	}

	@Override
	protected boolean isSameDirectionWithMedia(int index, boolean isMediaSizePortrait) {
		LordedorOfficeEngine engine = mEngineView.getEngine();
		if (engine == null) {
			return true;
		}
		// True when the page's direction matches the media's, with a square page counting as
		// portrait.
		return (engine.getPageWidth(index) <= engine.getPageHeight(index)) == isMediaSizePortrait;
	}
}
