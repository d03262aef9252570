/*
 * Exports slides on a background thread. doInBackground reads its four parameters and builds the
 * list of positions. It then either writes a PDF through writePdf, or renders each slide to a
 * bitmap file through render and, for format 8, zips them. setFormat must be called before the
 * task runs, because the worker reads the field. Any Throwable is caught and returned as the
 * result, so callers tell failure by the result's type; progress carries the zero-based index of
 * the page or image just finished.
 */
package com.tf.thinkdroid.show.doc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import com.tf.show.doc.Slide;
import com.tf.thinkdroid.common.concurrent.BackgroundTask;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports slides (all, or the chosen positions) off the screen's thread: 32 a PDF file, a page a
 * slide; 16 a PNG image a slide in a folder (the result is their URIs); 8 those images in one
 * zip file; 1 a JPEG image a slide in a folder. The result is the output, or the Throwable that
 * stopped it. The parameters are the screen, the output path, the images' scale (null for the
 * screen's size) and the positions (null for all).
 */
public final class SlideExporter extends BackgroundTask<Object, Integer, Object> {

	/**
	 * 32 is the default; any value other than 32, 8 or 1 writes PNG images into the path folder,
	 * as 16 does.
	 */
	private int format = 32;

	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ShowActivity activity = (ShowActivity) params[0];
			String path = (String) params[1];
			// A null scale means 1, the slide's size in screen pixels.
			float scale = params[2] == null ? 1f : ((Float) params[2]).floatValue();
			Integer[] chosen = (Integer[]) params[3];
			DocumentAccessor doc = activity.getDocumentState().getSession().accessor;
			ArrayList<Integer> positions = new ArrayList<Integer>();
			// Chosen positions keep their given order and are not checked against the slide count.
			if (chosen == null) {
				for (int i = 0; i < doc.getSlideCount(); i++) {
					positions.add(Integer.valueOf(i));
				}
			} else {
				for (Integer i : chosen) {
					positions.add(i);
				}
			}
			SlideOverlay overlay = new SlideOverlay(activity);
			if (format == 32) {
				writePdf(doc, positions, overlay, new File(path));
				return new File(path);
			}
			// The zip format stages its images in the cache directory and writes the zip at path;
			// the image formats use path as the folder itself.
			File folder = format == 8 ? activity.getCacheDir() : new File(path);
			folder.mkdirs();
			ArrayList<Uri> uris = new ArrayList<Uri>();
			ArrayList<File> files = new ArrayList<File>();
			// Drops the last extension, so "deck.pptx" gives "deck" and the slide at position 2
			// becomes deck_3.png or deck_3.jpg.
			String base = new File(activity.getDocumentState().getFileName()).getName().replaceFirst("\\.[^.]*$", "");
			for (Integer position : positions) {
				// Checked only between images; returns null and leaves the files already written
				// in place.
				if (isCancelled()) {
					return null;
				}
				Bitmap image = render(doc.getSlide(position.intValue()), overlay, scale);
				boolean png = format != 1;
				File file = new File(folder, base + "_" + (position.intValue() + 1) + (png ? ".png" : ".jpg"));
				OutputStream out = new FileOutputStream(file);
				try {
					// Quality 90 affects only JPEG, because PNG is lossless and ignores it.
					image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					// Both run even when compress throws, so each slide's bitmap memory is freed
					// before the next one is rendered.
					out.close();
					image.recycle();
				}
				files.add(file);
				uris.add(Uri.fromFile(file));
				// Counts the files written, not the slide position: the third image reports 2
				// whatever slide it shows.
				publishProgress(Integer.valueOf(files.size() - 1));
			}
			if (format == 8) {
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
				try {
					for (File f : files) {
						zip.putNextEntry(new ZipEntry(f.getName()));
						// Each staged image is copied into its entry and then deleted, so only the
						// zip remains.
						java.nio.file.Files.copy(f.toPath(), zip);
						zip.closeEntry();
						f.delete();
					}
				} finally {
					zip.close();
				}
				return new File(path);
			}
			// Image formats other than 8 return the files' URIs in export order.
			return uris;
		} catch (Throwable t) {
			return t;
		}
	}

	/**
	 * Sizes the bitmap as the slide's pixel size times scale, at least 1x1, and scales the canvas
	 * by the same factor; e.g. scale 0.5 on a 1024x768-pixel slide gives a 512x384 image.
	 */
	private static Bitmap render(Slide slide, SlideOverlay overlay, float scale) {
		if (slide.empty) {
			slide.load();
		}
		Dimension size = slide.getPaperSize();
		int width = Math.max(1, Math.round(ShowUtils.twipsToPixels(size.width) * scale));
		int height = Math.max(1, Math.round(ShowUtils.twipsToPixels(size.height) * scale));
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.scale(scale, scale);
		overlay.draw(canvas, slide, false);
		return image;
	}

	/**
	 * Lays out pages as PrintTask does, size/20 points each, but numbers them 1 upward in list
	 * order rather than by slide position.
	 */
	private void writePdf(DocumentAccessor doc, ArrayList<Integer> positions, SlideOverlay overlay, File file) throws Exception {
		PdfDocument pdf = new PdfDocument();
		try {
			int page = 0;
			for (Integer position : positions) {
				Slide slide = doc.getSlide(position.intValue());
				if (slide.empty) {
					slide.load();
				}
				Dimension size = slide.getPaperSize();
				// a point is 20 twips
				PdfDocument.Page p = pdf.startPage(new PdfDocument.PageInfo.Builder(size.width / 20, size.height / 20,
					++page).create());
				Canvas canvas = p.getCanvas();
				canvas.scale(size.width / 20f / ShowUtils.twipsToPixels(size.width), size.height / 20f
					/ ShowUtils.twipsToPixels(size.height));
				overlay.draw(canvas, slide, false);
				pdf.finishPage(p);
				publishProgress(Integer.valueOf(page - 1));
			}
			// Missing folders are created only after every page is drawn, just before the file is
			// opened.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				pdf.writeTo(out);
			} finally {
				out.close();
			}
		} finally {
			pdf.close();
		}
	}
}
