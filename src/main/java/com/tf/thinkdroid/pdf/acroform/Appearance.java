/*
 * Reads a widget's /AP dictionary and keeps its normal appearance wrapped as a PdfObject. write
 * puts out only the /N entry of that object again.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.render.IntRect;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A widget's appearance dictionary (/AP): its normal appearance (/N), a reference to a form
 * stream or a dictionary of states (/Yes, /Off ...), as object.
 */
class Appearance {
	final PDFDict dict;
	PdfObject object;

	Appearance(PDFDict dict) {
		this.dict = dict;
		if (dict != null) {
			// get keeps a reference as a reference when it is written again. Without a dictionary,
			// object stays null and write cannot be used.
			object = PdfObject.wrap(dict.get("/N"));
		}
	}

	/** Writes the dictionary again: "<</N ...>>"; the rectangle is the stream's, kept in it. */
	void write(DataOutputStream dos, IntRect rect) throws IOException {
		dos.writeBytes("<</N ");
		object.writeTo(dos, null);
		dos.writeBytes(">>");
	}
}
