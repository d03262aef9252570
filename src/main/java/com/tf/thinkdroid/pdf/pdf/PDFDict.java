package com.tf.thinkdroid.pdf.pdf;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A dictionary object is an associative table containing pairs of objects,
 * known as the dictionary's entries. The first element of each entry is the
 * key and the second element is the value. Keys must be names.
 */
public class PDFDict extends Hashtable {
	
	private static final long serialVersionUID = 1L;
	public XRefTable xref;

	public PDFDict(XRefTable xref) {
		super(8);
		this.xref = xref;
	}
	
	public final void putNumeric(String key, PdfNumber num) {
		// numbers of type 14 are not stored
		if (key == null || num.type == 14) {
			return;
		}
		
		Number value;
		switch (num.type) {
			// REAL keeps the float and INT the int; any other type except 14 stores num.value
			// unchanged.
			case CharUtil.REAL:
				value = num.floatValue;
				break;
				
			case CharUtil.INT:
				value = num.intValue;
				break;
				
			default:
				put(key, num.value);
				return;
		}
		put(key, value);
	}
	
	public final void putObject(String key, Object obj) {
		// Hashtable throws on a null key or value, so such calls are ignored.
		if (key == null || obj == null) {
			return;
		}
		put(key, obj);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<<");
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
			sb.append(s);
			sb.append(' ');
			sb.append(get(s));
		}
		sb.append(">>");
		return sb.toString();
	}
	
	final boolean isType(String type) {
		return (get("/Type") == type);
	}
	
	/**
	 * Follows a single IndirectRef through xref. Other values come back unchanged, and a missing
	 * key gives null.
	 */
	public final Object getResolved(String name) {
		Object obj = get(name);
		if (obj instanceof IndirectRef) {
			obj = xref.getObject((IndirectRef) obj);
		}
		return obj;
	}
}
