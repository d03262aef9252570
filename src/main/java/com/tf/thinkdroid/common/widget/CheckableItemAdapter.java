package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * <code>CheckableItemAdapter</code> delegates list items {@link View}s to the
 * Adapter specified at the construction.
 * 
 * <p/>
 * 
 * And also wraps its items {@link View}s with {@link CheckableItemView}.
 * 
 */
final class CheckableItemAdapter extends ListAdapterDelegate {

	/**
	 * Constructs a ItemAdapter which associates a specified
	 * Adapter object.
	 * 
	 * @param adapter  A delegated Adapter object.
	 */
	CheckableItemAdapter(final ListAdapter adapter) {
		super(adapter);
	}
	
	/**
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		
		// Child 0 is always the icon and child 1 the wrapped item. The old wrapped view is offered
		// for reuse only when the recycled view is a CheckableItemView.
		CheckableItemView view = null;
		View target = null;
		if (convertView instanceof CheckableItemView) {
			view = (CheckableItemView) convertView;
			target = view.getWrappedView();
		} else {
			view = new CheckableItemView(parent.getContext());
		}
		
		// The wrapper, not the list, is passed as parent.
		View delegated = super.getView(position, target, view);
		
		final int childCount = view.getChildCount();
		// The old wrapped view is removed first. If the delegate returns that same view, addView
		// would otherwise throw because it still has a parent.
		if (1 < childCount) {
			view.removeViews(1, childCount - 1);	// remove the wrapped view
		}
		
		view.addView(delegated);
		
		return view;
	}
	
	/**
	 * {@link CheckableItemView} is a wrapper class of {@link View} that is
	 * implemented by {@link ListAdapter}'s getView() method. 
	 * The purpose of the class is to implement {@link Checkable}.
	 *
	 */
	static final class CheckableItemView extends LinearLayout implements Checkable {
		
		/**
		 * Built once and shared by every item view.
		 */
		private static Drawable placeholderIcon;
		
		/**
		 * Icon View
		 */
		ImageView iconView;
		
		/**
		 * Constructs a CheckableItemView.
		 * 
		 * @param context  A Context object of the View.
		 */
		CheckableItemView(final Context context) {
			super(context);

			Drawable placeholderIcon = CheckableItemView.placeholderIcon;
			if (placeholderIcon == null) {
				final Picture picture = new Picture();
				// A 32x32 picture: three semi-transparent white 10px strokes at y 12, 15 and 18,
				// each with a semi-transparent black stroke 1px below.
				final Canvas canvas = picture.beginRecording(32, 32);
				final Paint paint = new Paint();
				final float[] _10_dash = { 11f, 12f, 21f, 12f, 11f, 15f, 21f, 15f, 11f, 18f, 21f, 18f };
				final float[] _13_dash = { 11f, 13f, 21f, 13f, 11f, 16f, 21f, 16f, 11f, 19f, 21f, 19f };
				paint.setStrokeWidth(1f);
				paint.setAntiAlias(false);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0x99FFFFFF);
				canvas.drawLines(_10_dash, paint);
				paint.setColor(0x99000000);
				canvas.drawLines(_13_dash, paint);

				picture.endRecording();
				CheckableItemView.placeholderIcon = placeholderIcon = new PictureDrawable(picture);
			}
			ImageView iconView = this.iconView;
			if (iconView == null) {
				iconView = new ImageView(getContext());
				
				LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// to center of width and height
				lp.gravity = Gravity.CENTER;
				
				// Index 0 keeps the icon first, which getWrappedView relies on.
				addView(iconView, 0, lp);
				this.iconView = iconView;
			}
			
			iconView.setImageDrawable(placeholderIcon);
		}
		
		/**
		 * Returns a wrapped View.
		 * 
		 * @return  A wrapped View.
		 */
		final View getWrappedView() {
			
			// Null when only the icon is present.
			final int childCount = getChildCount();
			return (1 < childCount) ? getChildAt(1) : null;
		}
		
		/**
		 * @see Checkable#isChecked() 
		 */
		@Override
		public final boolean isChecked() {
			
			final View wrappedView = getWrappedView();
			// A wrapped view that is not Checkable reports unchecked and ignores setChecked.
			if (wrappedView instanceof Checkable) {
				final Checkable checkable = (Checkable) wrappedView;
				return checkable.isChecked();
			} else {
				return false;
			}
		}
		
		/**
		 * @see Checkable#setChecked(boolean)
		 */
		@Override
		public final void setChecked(boolean checked) {
			
			final View wrappedView = getWrappedView();
			if (wrappedView instanceof Checkable) {
				final Checkable checkable = (Checkable) wrappedView;
				checkable.setChecked(checked);
			}
		}
		
		/**
		 * @see Checkable#toggle()
		 */
		@Override
		public final void toggle() {
			setChecked(!isChecked());
		}
	}
}
