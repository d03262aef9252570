package com.tf.thinkdroid.pdf.pdf;

/**
 * What a page takes from its dictionary and the page tree above it: its boxes (box is the crop
 * box, the part shown), resources and index.
 */
public final class PageInfo {
	public int index;
	PageBox box;
	PageBox mediaBox;
	PageBox cropBox;
	PageBox bleedBox;
	PageBox trimBox;
	PageBox artBox;
	PDFDict pageResources;
}
