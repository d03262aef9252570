/*
 * A holder for one page render: the bitmap, which callers null-check, and its hyperlinks. The
 * no-argument constructor leaves both null.
 */
package com.tf.thinkdroid.common.service;

import android.graphics.Bitmap;

import com.samsung.android.sdk.office.aidl.SofficeHyperlink;

public final class PageExtract
{
	public Bitmap bitmap;
	public SofficeHyperlink[] hyperlinks;

	public PageExtract()
	{
		this.bitmap = null;
		this.hyperlinks = null;
	}

	public PageExtract(Bitmap bitmap, SofficeHyperlink[] hyperlinks)
	{
		this.bitmap = bitmap;
		this.hyperlinks = hyperlinks;
	}
}
