package com.tf.thinkdroid.layout.rtl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tf.thinkdroid.common.util.RtlUtils;

/**
 * This layout flip children on runtime if RTL is activated. 
 * 
 * 1. When user add a child to a horizontal layout, it is placed in reverse order.<br>
 * 2. User can control padding-space only like LTR layout. 
 *      However left and right padding are swapped in RTL.<br>
 * 3. Left and right margins of children and horizontal gravity are swapped in RTL.<br>
 * 
 * @see LinearLayout
 */
public class RTLSupportLinearLayout extends LinearLayout {
	/**
	 * The LinearLayout constructor can call the overrides below before this initializer runs, and
	 * the initializer then resets the field to null. That is why every override and both
	 * constructors call updateDelegate. Once a constructor has set the field, it is not replaced.
	 */
	private LinearLayoutDelegate delegate = null;
	
	public RTLSupportLinearLayout(Context context) {
		super(context);
		updateDelegate(context);
	}

	public RTLSupportLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RTLSupportLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		updateDelegate(context);
	}

	private void updateDelegate(Context context) {
		if(delegate == null) {
			if(RtlUtils.isRtl(context)) {
				delegate = new RtlLinearDelegate();
			}else {
				delegate = new LtrLinearDelegate();
			}
		}
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		updateDelegate(getContext()); 
		// -1 means append, and the RTL delegate maps it to the front.
		delegate.addChildView(child, -1, params);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		updateDelegate(getContext());
		delegate.addChildView(child, index, params);
	}

	@Override
	public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		updateDelegate(getContext());
		delegate.applyPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	@Override
	public void setGravity(int gravity) {
		updateDelegate(getContext());
		delegate.applyGravity(gravity);
	}

	private interface LinearLayoutDelegate {
		void addChildView(View child, int index, ViewGroup.LayoutParams params);
		void applyPadding(int l, int t, int r, int b);
		void applyGravity (int gravity);
	}
	
	private final class LtrLinearDelegate implements LinearLayoutDelegate {
		@Override
		public final void addChildView(View child, int index, ViewGroup.LayoutParams params) {
			RTLSupportLinearLayout.super.addView(child, index, params);
		}

		@Override
		public final void applyPadding(int l,int t,int r,int b) {
			RTLSupportLinearLayout.super.setPadding(l,t,r,b);
		}

		@Override
		public final void applyGravity(int gravity) {
			RTLSupportLinearLayout.super.setGravity(gravity);
		}
	}
	
	private final class RtlLinearDelegate implements LinearLayoutDelegate {
		
		@Override
		public final void addChildView(View child, int index, ViewGroup.LayoutParams params) {
			if(getOrientation() == LinearLayout.HORIZONTAL) {
				// Horizontal children are inserted mirrored. -1 goes to index 0 and other indexes
				// count from the end, e.g. index 1 among 3 children becomes 2.
				index = index == -1 ? 0 : getChildCount() - index;
			}

			// Swaps the margins on the caller's params object itself, not on a copy.
			if(params instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
				int temp = layoutParams.leftMargin;
				layoutParams.leftMargin = layoutParams.rightMargin;
				layoutParams.rightMargin = temp;
			}
			
			child.setLayoutParams(params);
			RTLSupportLinearLayout.super.addView(child, index, params);
		}

		@Override
		public final void applyPadding(int l,int t,int r,int b) {
			// Only left and right are exchanged.
			RTLSupportLinearLayout.super.setPadding(r,t,l,b);
		}

		@Override
		public final void applyGravity(int gravity) {
			// LEFT and RIGHT are multi-bit masks, so one is cleared before the other is set. A
			// gravity with no horizontal part, such as TOP alone, gets RIGHT.
			if((gravity & Gravity.LEFT) == Gravity.LEFT) {
				gravity = gravity & (~Gravity.LEFT);
				gravity = gravity | Gravity.RIGHT;
			} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				gravity = gravity & (~Gravity.RIGHT); 
				gravity = gravity | Gravity.LEFT;
			} else if((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity = gravity | Gravity.RIGHT;
			}
			RTLSupportLinearLayout.super.setGravity(gravity);
		}
	}
}
