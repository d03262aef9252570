/*
 * Builds PDF document and writer objects by reflection, calling a static create method on classes
 * looked up by name, so this code needs no compile-time link to those classes. Both factories go
 * through findMethod, print any failure and return null.
 */
package com.tf.thinkdroid.common.dex.pdf;

import com.tf.common.ClassLoaderHolder;
import com.tf.drawing.IShape;

import java.lang.reflect.Method;

public class PdfFactory {

	static Class<?>[] iShapeParams = { IShape.class };
	static Class<?>[] createDocumentParams = { float.class, float.class, float.class, float.class };
	static Class<?>[] createWriterParams = { PdfDocument.class, String.class };

	public static PdfDocument createDocument(float x, float y, float w, float h) {
		try {
			Method m = findMethod("com.lordedor.android.pdf.PdfDocument", "create", createDocumentParams);
			return (PdfDocument) m.invoke(null, 0.0F, 0.0F, w, h);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static PdfWriter createWriter(PdfDocument doc, String filePath) {
		try {
			Method m = findMethod("com.lordedor.android.pdf.PdfWriter", "create", createWriterParams);
			return (PdfWriter) m.invoke(null, doc, filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Any failure with this class's loader triggers a retry with ClassLoaderHolder's loader, whose
	 * own failures propagate to the caller. Returns null when this class has no loader.
	 */
	private static Method findMethod(String clz, String method, Class<?>[] params) throws ClassNotFoundException,
			NoSuchMethodException {
		Method m = null;
		ClassLoader cl = PdfFactory.class.getClassLoader();

		if (cl != null) {
			try {
				m = cl.loadClass(clz).getMethod(method, params);
			} catch (Exception e) {
				cl = ClassLoaderHolder.getClassLoader();
				if (cl != null) {
					m = cl.loadClass(clz).getMethod(method, params);
				}
			}
		}

		return m;
	}

}
