/*
 * Holds the choices for splitting each line of an imported text at delimiters, on top of the tab
 * and comma options of TextImportInfo.
 */
package com.tf.cvcalc.filter.txt;

/**
 * Settings of a text import whose values are split by delimiters.
 */
public class TextImportDelimitInfo extends TextImportInfo {

	public boolean isSemicolonChecked = false;

	public boolean isSpaceChecked = false;

	/** another delimiter, given by getEtcStr, is used */
	public boolean isEtcChecked = false;

	/** consecutive delimiters count as one */
	public boolean isAsOneChecked = false;

	/** the text qualifier, or null for none */
	public String selectedTextFixCombo = "\""; //$NON-NLS-1$

	private String etcStr = null;

	/**
	 * @return the other delimiter when it is chosen, else null
	 */
	public String getEtcStr() {
		// isEtcChecked false, a null delimiter and an empty one all give null, so callers test one
		// value only.
		return isEtcChecked && etcStr != null && etcStr.length() > 0 ? etcStr : null;
	}

	/** Sets the other delimiter, used when isEtcChecked is set. */
	public void setEtcStr(String etcStr) {
		this.etcStr = etcStr;
	}
}
