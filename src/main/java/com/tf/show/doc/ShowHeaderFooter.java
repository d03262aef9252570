/*
 * Plain flags for which header and footer placeholders a slide shows.
 */
package com.tf.show.doc;

import java.io.Serializable;

/**
 * Which of a slide's date, footer and slide number placeholders are shown, and whether the date
 * is today's or one the user typed.
 */
public class ShowHeaderFooter implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean dateVisible;
	/**
	 * Set independently of todayDateVisible; nothing here keeps the two date modes apart.
	 */
	public boolean userDateVisible;
	public boolean todayDateVisible;
	public boolean footerVisible;
	public boolean slideNumberVisible;
}
