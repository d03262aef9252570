/*
 * Image view that mirrors its content in a right-to-left context: both image setters route through
 * RtlUtils' flip helpers when RtlUtils.isRtl is true, and pass straight to ImageView otherwise.
 */
package com.tf.thinkdroid.layout.rtl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tf.thinkdroid.common.util.RtlUtils;

public class RTLSupportImageView extends ImageView {

	public RTLSupportImageView(Context context) {
		super(context);
	}

	public RTLSupportImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RTLSupportImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageResource(int resId) {
		if(RtlUtils.isRtl(getContext())) {
			// Going to super.setImageBitmap skips the override below. The loaded bitmap is
			// therefore handled by loadFlippedBitmap alone and is not passed through flipBitmap
			// again.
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
