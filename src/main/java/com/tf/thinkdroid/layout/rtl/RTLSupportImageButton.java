/*
 * Image button that, when RtlUtils.isRtl reports right-to-left for its context, shows the bitmap
 * produced by RtlUtils' flip helpers in place of the image it is given. In a left-to-right context
 * both setters behave as ImageButton's own.
 */
package com.tf.thinkdroid.layout.rtl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.tf.thinkdroid.common.util.RtlUtils;

public class RTLSupportImageButton extends ImageButton {

	public RTLSupportImageButton(Context context) {
		super(context);
	}

	public RTLSupportImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RTLSupportImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageResource(int resId) {
		if(RtlUtils.isRtl(getContext())) {
			// This calls super.setImageBitmap rather than this class's override. That keeps the
			// result of loadFlippedBitmap from also going through flipBitmap.
			super.setImageBitmap(RtlUtils.loadFlippedBitmap(getResources(), resId));
		}else {
			super.setImageResource(resId);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		bitmap = RtlUtils.isRtl(getContext())? RtlUtils.flipBitmap(bitmap) : bitmap;
		super.setImageBitmap(bitmap);
	}
}
