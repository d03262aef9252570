/*
 * Mirrors children horizontally when RtlUtils.isRtl reports right-to-left for the construction
 * context. Each child passes through addView, where a delegate picked once in the constructor
 * either adds it unchanged or first swaps its parent-edge rules, its LEFT_OF/RIGHT_OF anchors and
 * its left and right margins. The delegate is fixed for the layout's life, so a later change of
 * direction does not affect it.
 */
package com.tf.thinkdroid.layout.rtl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tf.thinkdroid.common.util.RtlUtils;

public class RTLSupportRelativeLayout extends RelativeLayout {

	private RelativeLayoutDelegate delegate = null;

	private interface RelativeLayoutDelegate {
		void addChildView(View child, int index, ViewGroup.LayoutParams params);
	}
	
	public RTLSupportRelativeLayout(Context context)
	{
		super(context);

		if (RtlUtils.isRtl(context)) {
			delegate = new RtlRelativeDelegate();
		} else {
			delegate = new LtrRelativeDelegate();
		}
	}
	

	public RTLSupportRelativeLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public RTLSupportRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);

		if (RtlUtils.isRtl(context)) {
			delegate = new RtlRelativeDelegate();
			
		} else {
			delegate = new LtrRelativeDelegate();
		}
	}
	
	private final class LtrRelativeDelegate implements RelativeLayoutDelegate {
		@Override
		public final void addChildView(View child, int index, ViewGroup.LayoutParams params) {
			RTLSupportRelativeLayout.super.addView(child, index, params);
		}
	}

	private final class RtlRelativeDelegate implements RelativeLayoutDelegate {

		@Override
		public final void addChildView(View child, int index, ViewGroup.LayoutParams params) {
			// A child added without params gets the layout's defaults here, so the instanceof
			// check below still applies to it.
			if(params == null) {
				params = generateDefaultLayoutParams();
			}

			if (params instanceof RelativeLayout.LayoutParams==true) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
				int[] rules = layoutParams.getRules();
				// A child pinned to one side only moves to the other side; -1 is RelativeLayout's
				// value for a verb rule that is set. When both sides are pinned, neither rule
				// changes.
				if (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0) {
					if(rules[RelativeLayout.ALIGN_PARENT_RIGHT] == 0) {
						rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
						rules[RelativeLayout.ALIGN_PARENT_RIGHT] = -1;
					}

				} else if (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
					if(rules[RelativeLayout.ALIGN_PARENT_LEFT] == 0) {
						rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
						rules[RelativeLayout.ALIGN_PARENT_LEFT] = -1;
					}
				}

				// Anchor ids trade places between the two verbs: LEFT_OF=A with RIGHT_OF=0 becomes
				// RIGHT_OF=A with LEFT_OF=0. When both are set, this first branch exchanges both
				// values.
				if (rules[RelativeLayout.LEFT_OF] != 0) {
					int topValue = rules[RelativeLayout.RIGHT_OF];
					rules[RelativeLayout.RIGHT_OF] = rules[RelativeLayout.LEFT_OF];
					rules[RelativeLayout.LEFT_OF] = topValue;
					
				} else if (rules[RelativeLayout.RIGHT_OF] != 0) {
					int topValue = rules[RelativeLayout.LEFT_OF];
					rules[RelativeLayout.LEFT_OF] = rules[RelativeLayout.RIGHT_OF];
					rules[RelativeLayout.RIGHT_OF] = topValue;
				}

				// for horizontal margin flip.
				int temp = layoutParams.leftMargin;
				// The passed params object is edited in place, so adding a second child with the
				// same object swaps everything back.
				layoutParams.leftMargin = layoutParams.rightMargin;
				layoutParams.rightMargin = temp;
			} 
			RTLSupportRelativeLayout.super.addView(child, index, params);
		}
	}
	
	/**
	 * ViewGroup's other addView overloads end in this three-argument form, so each child added
	 * from code or by inflation goes through the delegate.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		delegate.addChildView(child, index, params);
	}
}
