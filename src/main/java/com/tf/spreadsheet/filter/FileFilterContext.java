/*
 * A mutable holder that a loader receives through setFileFilterContext before doFilter. Its public
 * fields are set directly, and a string-keyed map carries any further named values.
 */
package com.tf.spreadsheet.filter;

import com.seltatec.io.RoBinary;
import com.tf.io.FilePath;

import java.util.HashMap;
import java.util.Map;

/**
 * What a loader is given beside the book: the file, its bytes when they are already read, the
 * password, and named attributes such as the text import control.
 */
public class FileFilterContext {

	/** the file to read */
	public FilePath source;

	/** the bytes of the file, or null to read them from the session */
	public RoBinary bytes;

	/** the password of an encrypted file, or null */
	public String password;

	/**
	 * A later putAttribute with the same name replaces the earlier value. getAttribute answers
	 * null both for an absent name and for a stored null.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public FileFilterContext(FilePath source) {
		this.source = source;
	}

	public void putAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** @return the named attribute, or null */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

}
